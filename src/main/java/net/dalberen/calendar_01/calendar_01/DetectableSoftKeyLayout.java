package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DetectableSoftKeyLayout extends LinearLayout {
    public interface OnSoftKeyShownListener {
        void onSoftKeyShown(boolean isShown);
    }

    private OnSoftKeyShownListener listener;

    public DetectableSoftKeyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnSoftKeyShownListener listener) {
        this.listener = listener;
    }
}
