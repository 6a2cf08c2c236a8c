package com.selvovel.atao.mode;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SlidingPaneLayout that opens only from a drag at the left edge while closed, and leaves every
 * other horizontal drag to the ViewPager in its content.
 */
public class PagerEnabledSlidingPaneLayout extends SlidingPaneLayout {
    private final float edgeSize;
    private boolean fromEdge;

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeSize = 24 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            fromEdge = ev.getX() < edgeSize;
        }
        if (!isOpen() && !fromEdge) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
