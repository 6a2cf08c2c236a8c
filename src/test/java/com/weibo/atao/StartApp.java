/*
 * Drives the launch by hand. Each activity is built through Robolectric from the intent the
 * previous one started, while the main looper's clock and real sleeps let the server's answers
 * arrive and be posted back. The last activity reached is drawn into a bitmap under native
 * graphics and written as a PNG.
 */
package com.weibo.atao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README): Robolectric as the host starts the replacement API server and the manifest's
 * launcher, follows each screen that starts the next as Android would, and saves a picture of the
 * screen shown to target/screen.png. With -Dstart.account=NAME it signs in as NAME first and opens
 * the profile pane. Run only by name, not among the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiTestSupport api = new ApiTestSupport();
        // This is not a @Rule here, so the server is started and stopped explicitly; it must be
        // running before sign-in.
        api.start();
        Context context = RuntimeEnvironment.getApplication();
        String account = System.getProperty("start.account");
        if (account != null) {
            api.signIn(context, account);
        }
        // The launcher intent is resolved from the manifest for this package.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity top = start(launch);
        // Three rounds. Each moves the main looper's clock one second so delayed starts fire,
        // sleeps half a second of real time for work on other threads, then runs whatever that
        // work posted to the main thread.
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every started intent. Because top is replaced each time, a chain such as
            // welcome, then main, then login is followed within one round.
            for (Intent next; (next = shadowOf(top).getNextStartedActivity()) != null; ) {
                top = start(next);
            }
        }
        if (account != null) {
            // Clicks each ImageButton child of the toolbar, then advances one second so the pane's
            // posted work runs before the picture is taken.
            Toolbar toolbar = (Toolbar) top.findViewById(R.id.toolbar);
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        View root = top.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the qualifiers fix at 400 by 640
        // dp on an xhdpi screen.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        root.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Shown: " + top.getClass().getName() + "; picture: " + file.getAbsolutePath());
        api.stop();
    }

    /**
     * The intent must name an explicit component. asSubclass throws ClassCastException if that
     * class is not an Activity, and setup() takes the activity through create, start and resume.
     */
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
