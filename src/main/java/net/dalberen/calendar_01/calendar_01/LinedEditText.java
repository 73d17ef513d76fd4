package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText {
    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
