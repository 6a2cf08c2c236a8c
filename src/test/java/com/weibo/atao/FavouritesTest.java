/*
 * Robolectric tests of the list screen ShouCangActivity and of the main feed's row menu, run
 * against the API reached through the ApiTestSupport rule. Each test seeds statuses and favourites
 * through api.call with amy's or bo's token, builds a screen and waits until its RecyclerView
 * holds an exact row count. It then acts through a row's menu, a pull or a raw touch. Results are
 * checked on the server with further api.call requests, or through toasts, the clipboard, started
 * intents and the status held by MyApplication.
 */
package com.weibo.atao;

import static com.weibo.atao.ApiTestSupport.choose;
import static com.weibo.atao.ApiTestSupport.count;
import static com.weibo.atao.ApiTestSupport.list;
import static com.weibo.atao.ApiTestSupport.pull;
import static com.weibo.atao.ApiTestSupport.refresh;
import static com.weibo.atao.ApiTestSupport.row;
import static com.weibo.atao.ApiTestSupport.scrollToEnd;
import static com.weibo.atao.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.selvovel.atao.activity.CommentsActivity;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.activity.SendWeiboActivity;
import com.selvovel.atao.activity.ShouCangActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    @Rule
    public final ApiTestSupport api = new ApiTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by setUp: me is amy's token from signIn, after which the app under test acts as amy; bo
     * is only a token for api.call, used to post statuses amy will see.
     */
    private String me;
    private String bo;

    @Before
    public void setUp() throws Exception {
        me = api.signIn(context, "amy");
        bo = api.token("bo");
        // The follow lets bo's statuses show in amy's home feed, where
        // aRowsMenuFavouritesTheStatus waits for one row.
        api.call(me, "friendships/create", "screen_name", "bo");
    }

    /**
     * Counts amy's favourites from the server's total_number, independent of what the screen
     * shows.
     */
    private int favourites() throws Exception {
        return api.call(me, "favorites").getInt("total_number");
    }

    /**
     * The boolean extra "shoucang" picks the list: true shows amy's favourites and false her own
     * statuses, as the tests below use it; setup() takes the activity through create, start and
     * resume.
     */
    private ShouCangActivity open(boolean favourites) {
        Intent intent = new Intent(context, ShouCangActivity.class).putExtra("shoucang", favourites);
        return Robolectric.buildActivity(ShouCangActivity.class, intent).setup().get();
    }

    /** The list of the screen once it holds n rows. */
    private static RecyclerView loaded(ShouCangActivity screen, final int n) throws Exception {
        final RecyclerView list = list(screen.findViewById(R.id.shouchang_weibo));
        // The check is equality, not at least n: with 21 items, waiting for 20 confirms that the
        // first page stopped at 20.
        waitFor(() -> count(list) == n);
        return list;
    }

    @Test
    public void aRowsMenuFavouritesTheStatus() throws Exception {
        api.call(bo, "statuses/update", "status", "值得收藏");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = list(main.getSupportFragmentManager().getFragments().get(0).getView());
        waitFor(() -> count(feed) == 1);
        choose(row(feed, 0).findViewById(R.id.weibo_more), "收藏");
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("值得收藏", api.call(me, "favorites").getJSONArray("favorites").getJSONObject(0)
                .getJSONObject("status").getString("text"));
    }

    @Test
    public void myFavouritesPageRefreshAndRemoveOne() throws Exception {
        // 21 items are one more than a page of 20, so the 21st only arrives after scrolling to the
        // end, and a refresh drops back to the first 20.
        for (int i = 1; i <= 21; i++) {
            api.call(me, "favorites/create", "id", api.call(bo, "statuses/update", "status", "收藏" + i).getString("id"));
        }
        ShouCangActivity screen = open(true);
        final RecyclerView list = loaded(screen, 20);
        scrollToEnd(list);
        waitFor(() -> count(list) == 21);
        refresh(screen.findViewById(R.id.shouchang_weibo));
        waitFor(() -> count(list) == 20);
        // The list is newest first: 收藏21 was favourited last, so it tops the refreshed page, and
        // removing it leaves 21 - 1 = 20 at the server.
        assertEquals("收藏21", ((TextView) row(list, 0).findViewById(R.id.weibo_context)).getText().toString());
        choose(row(list, 0).findViewById(R.id.weibo_more), "取消收藏");
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, favourites());
    }

    @Test
    public void aTapAfterPullingAnEmptiedListFindsNoRow() throws Exception {
        api.call(me, "favorites/create", "id", api.call(bo, "statuses/update", "status", "最后一条").getString("id"));
        ShouCangActivity screen = open(true);
        RecyclerView list = loaded(screen, 1);
        // The row's window position is saved before the row is removed, so the later tap lands
        // where the row used to be.
        int[] at = new int[2];
        list.getChildAt(0).findViewById(R.id.weibo_context).getLocationInWindow(at);
        choose(list.getChildAt(0).findViewById(R.id.weibo_more), "取消收藏");
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.videos_swipeRefresh);
        // Setting refreshing first lets the wait below pass only once the screen itself ends the
        // refresh after the pull.
        swipe.setRefreshing(true);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());

        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, 10 px inside the old row, make a tap; idling the main
        // looper runs any click it posts, and an empty started-activity queue shows the emptied
        // list has no row there.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aFavouriteWhoseStatusWasDeletedShowsAsDeleted() throws Exception {
        String id = api.call(bo, "statuses/update", "status", "很快就删").getString("id");
        api.call(me, "favorites/create", "id", id);
        // The status is deleted after amy favourites it, so the favourite still exists but points
        // to a destroyed status.
        api.call(bo, "statuses/destroy", "id", id);
        ShouCangActivity screen = open(true);
        RecyclerView list = loaded(screen, 1);
        assertEquals("此微博已被作者删除。", ((TextView) row(list, 0).findViewById(R.id.weibo_context)).getText().toString());
        row(list, 0).performClick();
        CommentsActivity comments = ApiTestSupport.started(screen, CommentsActivity.class);
        android.view.View more = row((RecyclerView) comments.findViewById(R.id.comments_content), 0).findViewById(R.id.weibo_more);
        // In the comments screen the row's menu still takes an unfollow, and reposting carries the
        // deleted-status text into the composer.
        choose(more, "取消关注");
        choose(more, "转发");
        SendWeiboActivity composer = ApiTestSupport.started(comments, SendWeiboActivity.class);
        assertEquals("此微博已被作者删除。", ((TextView) composer.findViewById(R.id.sendweibo_content)).getText().toString());
    }

    @Test
    public void withAnExpiredTokenAPullEndsAtOnce() throws Exception {
        // No wait follows the pull: with the token expired, the refresh is already off when pull
        // returns.
        ApiTestSupport.expireToken(context);
        ShouCangActivity screen = open(true);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.videos_swipeRefresh);
        swipe.setRefreshing(true);
        pull(swipe);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void myStatusesPageAndTheirMenuCommentsRepostsFavouritesCopiesAndDeletes() throws Exception {
        for (int i = 1; i <= 21; i++) {
            api.call(me, "statuses/update", "status", "我的" + i);
        }
        ShouCangActivity screen = open(false);
        final RecyclerView list = loaded(screen, 20);
        scrollToEnd(list);
        waitFor(() -> count(list) == 21);
        refresh(screen.findViewById(R.id.shouchang_weibo));
        waitFor(() -> count(list) == 20);

        android.view.View more = row(list, 0).findViewById(R.id.weibo_more);
        choose(more, "评论");
        // Comment and repost start an activity with action 1 and 2, and repost also puts the row's
        // status, 我的21, on MyApplication.
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("action", -1));
        choose(more, "转发");
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("action", -1));
        assertEquals("我的21", MyApplication.getmApplication().getStatus().text);
        choose(more, "收藏");
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // amy had no favourites before, so favouriting her own status makes exactly 1; deleting
        // one of her 21 statuses leaves 20.
        assertEquals(1, favourites());
        choose(more, "复制");
        assertEquals("我的21", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        choose(more, "删除");
        waitFor(() -> "删除微博成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(20, api.call(me, "statuses/user_timeline").getInt("total_number"));
    }

    @Test
    public void aTapOpensTheStatusOrTheOriginalOfARepost() throws Exception {
        String original = api.call(bo, "statuses/update", "status", "原文").getString("id");
        String repost = api.call(me, "statuses/repost", "id", original, "status", "转一下").getString("id");
        api.call(me, "favorites/create", "id", repost);
        // amy's only favourite and only status are both the repost, so each mode lists that one
        // row.
        for (boolean favourites : new boolean[]{true, false}) {
            ShouCangActivity screen = open(favourites);
            RecyclerView list = loaded(screen, 1);
            row(list, 0).performClick();
            assertEquals(CommentsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertEquals("转一下", MyApplication.getmApplication().getStatus().text);
            // A tap on the row opens the repost itself, while a tap on its weibo_other view
            // switches MyApplication's status to the original.
            row(list, 0).findViewById(R.id.weibo_other).performClick();
            // This intent is only popped from the queue; the check is on the status set when it
            // was started.
            shadowOf(screen).getNextStartedActivity();
            assertEquals("原文", MyApplication.getmApplication().getStatus().text);
        }
    }
}
