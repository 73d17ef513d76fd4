/*
 * Compares the height the layout is offered with the tallest seen at the current width and turns
 * the gap into a keyboard shown or hidden callback. The state lives in this instance. A change
 * that happens while no listener is set is recorded but not reported again later.
 */
package net.dalberen.calendar_01.calendar_01;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Layout that tells its listener when the soft keyboard shows or hides. The window resizes for
 * the keyboard (adjustResize), so the keyboard is taken as shown while the layout is more than
 * 100 dp lower than the tallest height seen at the same width. The report comes in onMeasure,
 * before the children are measured, so views the listener hides or shows take effect in the same
 * pass. Only changes are reported.
 */
public class DetectableSoftKeyLayout extends LinearLayout {
    public interface OnSoftKeyShownListener {
        void onSoftKeyShown(boolean isShown);
    }

    private OnSoftKeyShownListener listener;
    private int seen_width = -1;
    private int max_height = 0;
    private boolean shown = false;

    public DetectableSoftKeyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnSoftKeyShownListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a height with a limit reflects the space the window gives; an unspecified height
        // (as inside a scroll view) is left out of the check.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // A new width (rotation) starts the tallest height over.
            if (width != seen_width) {
                seen_width = width;
                max_height = 0;
            }
            max_height = Math.max(max_height, height);
            // Worked example at density 2: with a tallest height of 1800 px and 1500 px now, the
            // 300 px gap exceeds the 200 px threshold, so the keyboard counts as shown.
            boolean now_shown = max_height - height > 100 * getResources().getDisplayMetrics().density;
            if (now_shown != shown) {
                shown = now_shown;
                if (listener != null) {
                    listener.onSoftKeyShown(shown);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
