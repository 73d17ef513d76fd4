/*
 * Draws ruled lines under the text of an EditText before the text itself is drawn.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field ruled like a notebook: a line under every text line, down to the bottom of the
 * field. The lines take the text colour at low alpha, so they show on every theme whatever
 * background the form sets.
 */
public class LinedEditText extends EditText {
    private final Rect rect = new Rect();
    private final Paint paint = new Paint();

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int line_height = getLineHeight();
        if (getLayout() != null && line_height > 0) {
            // Keeps the RGB of the text colour and sets its alpha to 0x40 out of 0xFF, about a
            // quarter.
            paint.setColor((getCurrentTextColor() & 0x00FFFFFF) | 0x40000000);
            // Baseline of the first line; rect gets that line's left and right edges, which set
            // the rule width.
            int baseline = getLineBounds(0, rect);
            // Lines past the text fill the visible part, scrolled or not.
            int count = Math.max(getLineCount(), (getScrollY() + getHeight()) / line_height + 1);
            for (int i = 0; i < count; i++) {
                canvas.drawLine(rect.left, baseline + 2, rect.right, baseline + 2, paint);
                baseline += line_height;
            }
        }
        // Called after the lines, so the text is painted on top of them.
        super.onDraw(canvas);
    }
}
