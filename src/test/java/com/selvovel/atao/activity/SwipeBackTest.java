/*
 * Robolectric tests of the swipe-back gesture on SettingActivity, driven by synthetic touch events
 * through dispatchTouchEvent. They check that a drag starting away from the left edge does
 * nothing, that a short edge drag vibrates without closing, and that a long edge drag finishes the
 * screen. They also check that a plain tap at the edge still reaches the toolbar's back arrow
 * without vibrating.
 */
package com.selvovel.atao.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.weibo.atao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

    /**
     * Sends a down, one move and an up at y 200, 50 ms apart, so the whole distance arrives in a
     * single move step.
     */
    private static void drag(SettingActivity screen, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void dragFromTheLeftEdgeVibratesAndCloses() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);

        // Starting at x 150 must neither vibrate nor close the screen.
        drag(screen, 150, 300);
        assertFalse(shadowOf(vibrator).isVibrating());
        // A 35-pixel drag from x 5 to 40 vibrates once with the {0, 20} pattern but is too short
        // to close the screen.
        drag(screen, 5, 40);
        assertFalse(screen.isFinishing());
        assertArrayEquals(new long[]{0, 20}, shadowOf(vibrator).getPattern());

        // The same start pulled 245 pixels, to x 250, is far enough to finish the screen.
        drag(screen, 5, 250);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTapAtTheLeftEdgeReachesTheBackArrow() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View toolbar = screen.findViewById(R.id.setting_toolbar);
        int[] at = new int[2];
        toolbar.getLocationInWindow(at);
        // Aims at the toolbar's vertical middle, so the tap at x 5 lands on the back arrow inside
        // the edge zone.
        float y = at[1] + toolbar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
        // The click that follows the up event is posted, so the main looper is idled before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertFalse(shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
