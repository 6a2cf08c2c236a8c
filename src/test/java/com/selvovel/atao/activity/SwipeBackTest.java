package com.selvovel.atao.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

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

        drag(screen, 150, 300);
        assertFalse(shadowOf(vibrator).isVibrating());
        drag(screen, 5, 40);
        assertFalse(screen.isFinishing());
        assertArrayEquals(new long[]{0, 20}, shadowOf(vibrator).getPattern());

        drag(screen, 5, 250);
        assertTrue(screen.isFinishing());
    }
}
