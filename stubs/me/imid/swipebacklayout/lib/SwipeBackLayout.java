/*
 * Small replacement of the SwipeBackLayout library's layout: a drag that starts at the left edge
 * and moves past the touch slop moves the screen's content with the finger and, released past the
 * threshold, finishes the activity; a tap at the edge still reaches the view under it. Its
 * listeners hear the edge touch, the crossing of the threshold and each move.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    private static final float THRESHOLD = 0.3f;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private final float edgeSize;
    private final int touchSlop;
    private Activity activity;
    private View content;
    private float downX;
    private boolean edgeDown;
    private boolean dragging;
    private boolean overThreshold;

    public SwipeBackLayout(Context context) {
        super(context);
        edgeSize = 20 * context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** Moves the window's content into this layout. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            edgeDown = downX < edgeSize;
            dragging = false;
        }
        return startDrag(ev);
    }

    /** Starts a drag once a move from an edge touch passes the touch slop. */
    private boolean startDrag(MotionEvent ev) {
        if (edgeDown && !dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getX() - downX > touchSlop) {
            dragging = true;
            overThreshold = false;
            for (SwipeListener l : listeners) {
                l.onEdgeTouch(EDGE_LEFT);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!startDrag(ev)) {
            return edgeDown;
        }
        float percent = Math.max(0, ev.getX() - downX) / getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(percent * getWidth());
                notifyState(STATE_DRAGGING, percent);
                if (!overThreshold && percent >= THRESHOLD) {
                    overThreshold = true;
                    for (SwipeListener l : listeners) {
                        l.onScrollOverThreshold();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (percent >= THRESHOLD && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    content.setTranslationX(getWidth());
                    notifyState(STATE_SETTLING, 1);
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                } else {
                    content.setTranslationX(0);
                }
                notifyState(STATE_IDLE, content.getTranslationX() / getWidth());
                break;
        }
        return true;
    }

    private void notifyState(int state, float percent) {
        for (SwipeListener l : listeners) {
            l.onScrollStateChange(state, percent);
        }
    }
}
