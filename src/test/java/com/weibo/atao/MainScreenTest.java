/*
 * Robolectric tests of MainActivity's side pane and menu, the sign-in screen LoginActivityManage,
 * the emotion cache, the back key and the about screen SettingActivity. Sign-in goes through
 * loginAs, which presses the login button and answers the name dialog; the stored token is then
 * read back with AccessTokenKeeper. Screens opened by clicks are checked by popping started
 * intents from the Robolectric shadow through next and open. Several tests call api.stop part way,
 * after which network calls are expected to fail, so what a screen still shows has to come from
 * its own cache.
 */
package com.weibo.atao;

import static com.weibo.atao.ApiTestSupport.started;
import static com.weibo.atao.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.selvovel.atao.activity.FriendsActivity;
import com.selvovel.atao.activity.LoginActivityManage;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.activity.SearchFriendActivity;
import com.selvovel.atao.activity.SendWeiboActivity;
import com.selvovel.atao.activity.SettingActivity;
import com.selvovel.atao.activity.ShouCangActivity;
import com.selvovel.atao.activity.ToCommentsActivity;
import com.selvovel.atao.activity.ToMeActivity;
import com.selvovel.atao.activity.UserActivity;
import com.selvovel.atao.activity.WebActivity;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final ApiTestSupport api = new ApiTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Clicks login, types the name into the view of the latest AlertDialog and presses its
     * positive button; the result arrives later, so callers wait for the finish or the toast.
     */
    private static LoginActivityManage loginAs(LoginActivityManage login, String name) {
        login.findViewById(R.id.login_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return login;
    }

    @Test
    public void signInStoresTheTokenAndRebuildsTheMainScreen() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A signed-out MainActivity starts the login screen during setup, and started picks up
        // that screen.
        final LoginActivityManage login = loginAs(started(first, LoginActivityManage.class), "alice");
        waitFor(login::isFinishing);
        // A successful sign-in finishes both the login screen and the MainActivity that opened it,
        // and the login screen starts a fresh MainActivity with a four-page pager.
        assertTrue(first.isFinishing());
        assertTrue(AccessTokenKeeper.readAccessToken(context).isSessionValid());
        MainActivity main = started(login, MainActivity.class);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());

        // From the pane's account entry the same screen signs in as another account.
        main.findViewById(R.id.manage_setting).performClick();
        // Signing in again as bob finishes the current main screen and replaces the stored uid
        // with bob's, looked up through users/show.
        final LoginActivityManage again = loginAs(started(main, LoginActivityManage.class), "bob");
        waitFor(again::isFinishing);
        assertTrue(main.isFinishing());
        assertEquals(api.call(api.token("bob"), "users/show", "screen_name", "bob").getString("id"),
                AccessTokenKeeper.readAccessToken(context).getUid());
    }

    @Test
    public void cancelledOrFailedSignInShowsAToastAndStays() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivityManage login = started(main, LoginActivityManage.class);
        login.findViewById(R.id.login_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button cancels with a toast and leaves the login screen open for the next
        // try.
        waitFor(() -> "取消登录".equals(ShadowToast.getTextOfLatestToast()));

        // After stop the same sign-in is expected to fail: it shows 登录失败, the screen stays open
        // and no valid token is stored.
        api.stop();
        final LoginActivityManage failing = loginAs(login, "carol");
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failing.isFinishing());
        assertFalse(AccessTokenKeeper.readAccessToken(context).isSessionValid());
    }

    @Test
    public void paneShowsTheAccountsCountsAndTheCacheBeforeTheNetworkAnswers() throws Exception {
        String bob = api.signIn(context, "bob");
        api.call(bob, "statuses/update", "status", "hello");
        // carol follows bob while bob follows no one, giving the counts 微博 1, 关注 0 and 粉丝 1, each
        // label split from its number by a newline.
        api.call(api.token("carol"), "friendships/create", "screen_name", "bob");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView name = (TextView) main.findViewById(R.id.manage_name);
        waitFor(() -> "bob".contentEquals(name.getText()));
        assertEquals("微博\n1", ((TextView) main.findViewById(R.id.manage_weibo)).getText().toString());
        assertEquals("关注\n0", ((TextView) main.findViewById(R.id.manage_guanzhu)).getText().toString());
        assertEquals("粉丝\n1", ((TextView) main.findViewById(R.id.manage_fensi)).getText().toString());

        api.stop();
        // No waitFor here: with the server stopped, the name and fan count are on screen as soon
        // as setup returns, so they come from what the first screen cached.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("bob", ((TextView) next.findViewById(R.id.manage_name)).getText().toString());
        assertEquals("粉丝\n1", ((TextView) next.findViewById(R.id.manage_fensi)).getText().toString());
    }

    @Test
    public void emotionsLoadOnceAndComeFromTheCacheAfterwards() throws Exception {
        api.signIn(context, "dora");
        // Clearing the list on MyApplication makes MainActivity fetch emotions; the wait ends when
        // the list is set again.
        MyApplication.getmApplication().setEs(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> MyApplication.getmApplication().getEs() != null);
        assertEquals("[哈哈]", MyApplication.getmApplication().getEs().get(0).phrase);

        MyApplication.getmApplication().setEs(null);
        // Cleared again and with the server stopped, the new screen still fills the list during
        // setup, from the stored copy of the earlier fetch, which holds 6 entries.
        api.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(MyApplication.getmApplication().getEs());
        assertEquals(6, MyApplication.getmApplication().getEs().size());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both presses happen without moving the clock, so the second falls inside the two-second
        // window.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("连续按两次退出", ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        // The second press calls System.exit; this manager turns the exit into a SecurityException
        // carrying the status so the test process survives, and it allows every other permission
        // so nothing else fails.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second press did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restoring the previous manager keeps later tests from throwing on exit.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void paneAndMenuOpenTheirScreensOrTheLoginWithoutAUser() throws Exception {
        MainActivity signedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The login screen that the signed-out main screen starts on its own is popped first, so
        // the next intent checked comes from the click.
        started(signedOut, LoginActivityManage.class);
        // Without a user, the pane's statuses entry leads to the login screen instead of its list.
        signedOut.findViewById(R.id.manage_weibo).performClick();
        assertEquals(LoginActivityManage.class.getName(), next(signedOut).getComponent().getClassName());

        api.signIn(context, "erin");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The name appearing shows that the pane has loaded erin's account before its entries are
        // clicked.
        waitFor(() -> "erin".contentEquals(((TextView) main.findViewById(R.id.manage_name)).getText()));
        // Paired extras choose the mode: "shoucang" is false for the user's statuses and true for
        // favourites, and "friends" is true for following and false for followers; each default is
        // the opposite value, so a missing extra fails.
        assertFalse(open(main, R.id.manage_weibo, ShouCangActivity.class).getBooleanExtra("shoucang", true));
        assertTrue(open(main, R.id.manage_mesoucang, ShouCangActivity.class).getBooleanExtra("shoucang", false));
        assertTrue(open(main, R.id.manage_guanzhu, FriendsActivity.class).getBooleanExtra("friends", false));
        assertFalse(open(main, R.id.manage_fensi, FriendsActivity.class).getBooleanExtra("friends", true));
        open(main, R.id.manage_atme, ToMeActivity.class);
        open(main, R.id.manage_mecomment, ToCommentsActivity.class);
        open(main, R.id.manage_aoubt, SettingActivity.class);
        open(main, R.id.manage_setting, LoginActivityManage.class);
        assertEquals("erin", open(main, R.id.manage_icon, UserActivity.class).getStringExtra("nick"));
        // The compose button starts SendWeiboActivity with action 0, beside the values 1, 2 and 4
        // seen in the other tests.
        assertEquals(0, open(main, R.id.addButton, SendWeiboActivity.class).getIntExtra("action", -1));

        assertTrue(shadowOf(main).clickMenuItem(R.id.maction_search));
        assertEquals(SearchFriendActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_hotweibo));
        Intent web = next(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("murl").endsWith("containerid=102803"));
        // Each click so far was matched to one intent, so none is left queued.
        assertNull(next(main));
    }

    /**
     * Pops the next started intent from the activity's shadow queue; null once the queue is empty.
     */
    private static Intent next(MainActivity main) {
        Intent i = shadowOf(main).getNextStartedActivity();
        return i;
    }

    /**
     * Clicks a view and asserts that the next started intent targets the given class; with no
     * intent, the call on null fails the test.
     */
    private static Intent open(MainActivity main, int id, Class<?> screen) {
        main.findViewById(id).performClick();
        Intent i = next(main);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void aboutHasItsTitleAndItsArrowCloses() {
        SettingActivity about = Robolectric.buildActivity(SettingActivity.class).setup().get();
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) about.findViewById(R.id.setting_toolbar);
        assertEquals("关于", toolbar.getTitle().toString());
        // The toolbar's navigation arrow is an ImageButton child, so clicking each such child
        // presses it; the press is expected to finish the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(about.isFinishing());
    }
}
