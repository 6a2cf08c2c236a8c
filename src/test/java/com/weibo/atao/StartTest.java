/*
 * Checks the launch hand-off with no sign-in. The welcome activity, given one second of
 * main-looper time, starts MainActivity and finishes, and MainActivity at once starts the login
 * screen.
 */
package com.weibo.atao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selvovel.atao.activity.LoginActivityManage;
import com.selvovel.atao.activity.WellcomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherHandsOverToMainWhichAsksForLogin() {
        Activity welcome = Robolectric.buildActivity(WellcomActivity.class).setup().get();
        // One second of looper time is enough for the welcome's delayed start to fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Built from the welcome's own intent, as Android would deliver it.
        Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent login = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(LoginActivityManage.class.getName(), login.getComponent().getClassName());
    }
}
