/*
 * End-to-end Robolectric tests of the comment screens against the local API server that
 * ApiTestSupport starts for each test. setUp signs amy in and stores her token as the app would,
 * gets a token for bo, makes amy follow bo and has bo post "原文", so amy's timeline holds that
 * status. The tests then drive the screens through their views and idle the main looper while
 * requests answer on other threads. They check the results both in the lists and by asking the
 * server directly through api.call.
 */
package com.weibo.atao;

import static com.weibo.atao.ApiTestSupport.choose;
import static com.weibo.atao.ApiTestSupport.count;
import static com.weibo.atao.ApiTestSupport.list;
import static com.weibo.atao.ApiTestSupport.refresh;
import static com.weibo.atao.ApiTestSupport.row;
import static com.weibo.atao.ApiTestSupport.scrollToEnd;
import static com.weibo.atao.ApiTestSupport.text;
import static com.weibo.atao.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selvovel.atao.activity.CommentsActivity;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.activity.SendWeiboActivity;
import com.selvovel.atao.activity.ToCommentsActivity;
import com.selvovel.atao.activity.ToMeActivity;
import com.selvovel.atao.Tools.WeiboAction;
import com.selvovel.atao.adapter.ToMeAapter;
import com.selvovel.atao.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.openapi.models.Status;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * The rule starts a new server before each test and stops it afterwards, so accounts, statuses
     * and comments never carry over between tests.
     */
    @Rule
    public final ApiTestSupport api = new ApiTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tokens of the signed-in account amy and of bo, and the id of bo's status that the tests
     * comment on.
     */
    private String me;
    private String bo;
    private String original;

    @Before
    public void setUp() throws Exception {
        me = api.signIn(context, "amy");
        bo = api.token("bo");
        // Following bo puts his status into amy's friends timeline, which the feed and the
        // friends_timeline reads below depend on.
        api.call(me, "friendships/create", "screen_name", "bo");
        original = api.call(bo, "statuses/update", "status", "原文").getString("id");
    }

    /** Opens the comments screen the way a tap on the feed's first row does. */
    private CommentsActivity openFromFeed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen's first fragment holds the feed, and its list fills only after the
        // timeline request answers, hence the wait.
        final RecyclerView feed = list(main.getSupportFragmentManager().getFragments().get(0).getView());
        waitFor(() -> count(feed) > 0);
        // Row 0 is bo's status, the only one in amy's timeline, so the click opens its comments.
        row(feed, 0).performClick();
        return ApiTestSupport.started(main, CommentsActivity.class);
    }

    /**
     * Opens the composer with an action code and reply name, as the comment menus do. The tests
     * below use 1 for commenting and 3 for replying, and the 转发 menu entry sends 2.
     */
    private SendWeiboActivity composer(int action, String name) {
        Intent intent = new Intent(context, SendWeiboActivity.class).putExtra("action", action).putExtra("name", name);
        return Robolectric.buildActivity(SendWeiboActivity.class, intent).setup().get();
    }

    /**
     * Fills in the text and the box, then taps send; as the composer tests show, the box turns a
     * comment or reply into a repost.
     */
    private static void send(SendWeiboActivity composer, String text, boolean box) {
        ((EditText) composer.findViewById(R.id.sendweibo_edit)).setText(text);
        ((CheckBox) composer.findViewById(R.id.sendweibo_box)).setChecked(box);
        composer.findViewById(R.id.sendbtn).performClick();
    }

    /**
     * Asks the server, as amy, for a list endpoint's total_number, without going through the app's
     * views.
     */
    private int total(String endpoint, String... params) throws Exception {
        return api.call(me, endpoint, params).getInt("total_number");
    }

    /** The mentions screen's pages: its statuses, then its comments. */
    private static View[] pages(ToMeActivity screen) {
        // The pager's child order is not assumed: the page whose list uses ToMeAapter is taken as
        // the statuses page, and the other as the comments page.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.tomeactivity_viewpager);
        boolean first = list(pager.getChildAt(0)).getAdapter() instanceof ToMeAapter;
        return new View[]{pager.getChildAt(first ? 0 : 1), pager.getChildAt(first ? 1 : 0)};
    }

    @Test
    public void theCommentsScreenShowsTheStatusItsCountAndPagesOfComments() throws Exception {
        // 25 comments fill more than one page. The first load shows the status row, the count row
        // and 20 comments, 1 + 1 + 20 = 22 rows.
        for (int i = 1; i <= 25; i++) {
            api.call(bo, "comments/create", "id", original, "comment", "评论" + i);
        }
        CommentsActivity screen = openFromFeed();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.comments_content);
        waitFor(() -> count(list) == 22);
        assertEquals("原文", text(row(list, 0), R.id.weibo_context));
        assertEquals("评论数   25", text(row(list, 1), R.id.comments_cout));
        // Newest first, so row 2 holds the last comment, 评论25.
        assertEquals("评论25", text(row(list, 2), R.id.comments_context));
        // Reaching the end loads the next page, adding the remaining 5 comments for 27 rows, with
        // the oldest, 评论1, at row 26.
        scrollToEnd(list);
        waitFor(() -> count(list) == 27);
        assertEquals("评论1", text(row(list, 26), R.id.comments_context));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.comments_swipeRefresh);
        // A pull reloads only the first page, so the count drops back to 22.
        ApiTestSupport.pull(swipe);
        waitFor(() -> count(list) == 22);
    }

    @Test
    public void theStatusRowKeepsItsStatusAfterTheForwardedOneOpens() throws Exception {
        // amy's repost of bo's status goes into the shared application status, which a
        // CommentsActivity built without extras shows in its first row.
        MyApplication.getmApplication().setStatus(Status.parse(
                api.call(me, "statuses/repost", "id", original, "status", "转一下").toString()));
        CommentsActivity screen = Robolectric.buildActivity(CommentsActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.comments_content);
        // Tapping the forwarded part opens a second CommentsActivity. After it finishes and the
        // first screen refreshes, row 0 must still show the repost "转一下", not the original.
        row(list, 0).findViewById(R.id.weibo_other).performClick();
        ApiTestSupport.started(screen, CommentsActivity.class).finish();
        ApiTestSupport.pull((SwipeRefreshLayout) screen.findViewById(R.id.comments_swipeRefresh));
        assertEquals("转一下", text(row(list, 0), R.id.weibo_context));
    }

    @Test
    public void aReplyToACommentIsSentAndTheCommentStays() throws Exception {
        long cid = api.call(bo, "comments/create", "id", original, "comment", "沙发").getLong("id");
        // Calls replycommentWeibo directly with bo's comment id and the status id. Success shows
        // only as a toast, so the test waits for that toast before reading the comments from the
        // server.
        WeiboAction.replycommentWeibo(context, "YOUR_APP_KEY", AccessTokenKeeper.readAccessToken(context), cid,
                Long.parseLong(original), "回复沙发");
        waitFor(() -> "回复评论成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray comments = api.call(me, "comments/show", "id", original).getJSONArray("comments");
        // The reply is a new comment listed before the one it answers, which stays in place.
        assertEquals(2, comments.length());
        assertEquals("回复沙发", comments.getJSONObject(0).getString("text"));
        assertEquals("沙发", comments.getJSONObject(1).getString("text"));
    }

    @Test
    public void aCommentsMenuRepostsRepliesToItsAuthorOrCopies() throws Exception {
        api.call(bo, "comments/create", "id", original, "comment", "沙发");
        CommentsActivity screen = openFromFeed();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.comments_content);
        // Three rows: the status, the count row and bo's single comment.
        waitFor(() -> count(list) == 3);
        View more = row(list, 2).findViewById(R.id.coments_more);
        // 转发 starts the composer with action 2.
        choose(more, "转发");
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("action", -1));
        // 回复 starts it with action 3 and the comment author's name, and leaves the commented
        // status as the shared current status.
        choose(more, "回复");
        Intent reply = shadowOf(screen).getNextStartedActivity();
        assertEquals(3, reply.getIntExtra("action", -1));
        assertEquals("bo", reply.getStringExtra("name"));
        assertEquals(original, MyApplication.getmApplication().getStatus().id);
        // 复制 puts the comment text on the clipboard.
        choose(more, "复制");
        assertEquals("沙发", ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void commentingPostsACommentOrWithTheBoxARepost() throws Exception {
        // The composer takes the status to act on from the application state, so bo's status from
        // amy's timeline is placed there first.
        MyApplication.getmApplication().setStatus(Status.parse(api.call(me, "statuses/friends_timeline")
                .getJSONArray("statuses").getJSONObject(0).toString()));
        // Empty text is refused with a toast, and the composer stays open.
        SendWeiboActivity empty = composer(1, null);
        send(empty, "", false);
        assertEquals("输入内容为空", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        // Without the box the text becomes a comment on original. With the box, a repost carrying
        // the typed text appears in amy's own timeline instead.
        send(composer(1, null), "写得好", false);
        waitFor(() -> total("comments/show", "id", original) == 1);
        send(composer(1, null), "转给大家", true);
        waitFor(() -> total("statuses/user_timeline") == 1);
        assertEquals("转给大家", api.call(me, "statuses/user_timeline").getJSONArray("statuses")
                .getJSONObject(0).getString("text"));
    }

    @Test
    public void replyingCommentsWithTheAuthorsNameOrWithTheBoxReposts() throws Exception {
        MyApplication.getmApplication().setStatus(Status.parse(api.call(me, "statuses/friends_timeline")
                .getJSONArray("statuses").getJSONObject(0).toString()));
        // Action 3 with name bo prefixes the text with "@bo ", both for the comment and, with the
        // box, for the repost.
        SendWeiboActivity reply = composer(3, "bo");
        send(reply, "谢谢", false);
        // The composer finishes as soon as send is tapped, before the request has answered.
        assertTrue(reply.isFinishing());
        waitFor(() -> total("comments/show", "id", original) == 1);
        assertEquals("@bo 谢谢", api.call(me, "comments/show", "id", original).getJSONArray("comments")
                .getJSONObject(0).getString("text"));
        send(composer(3, "bo"), "同意", true);
        waitFor(() -> total("statuses/user_timeline") == 1);
        assertEquals("@bo 同意", api.call(me, "statuses/user_timeline").getJSONArray("statuses")
                .getJSONObject(0).getString("text"));
    }

    @Test
    public void mentionsListStatusesAndCommentsThatNameMe() throws Exception {
        // 21 mentioning statuses are one more than a first page of 20, so the end-of-list load
        // adds exactly one row.
        for (int i = 1; i <= 21; i++) {
            api.call(bo, "statuses/update", "status", "你好 @amy " + i);
        }
        api.call(bo, "comments/create", "id", original, "comment", "@amy 看这里");
        // Only a comment that names @amy is a mention, so 没有点名 must not appear in the list.
        api.call(bo, "comments/create", "id", original, "comment", "没有点名");
        ToMeActivity screen = Robolectric.buildActivity(ToMeActivity.class).setup().get();
        View statusesPage = pages(screen)[0];
        View commentsPage = pages(screen)[1];
        final RecyclerView statuses = list(statusesPage);
        final RecyclerView comments = list(commentsPage);
        // Both pages start loading when the screen opens.
        waitFor(() -> count(statuses) == 20 && count(comments) == 1);
        assertEquals("bo", text(row(statuses, 0), R.id.weibo_name));
        scrollToEnd(statuses);
        waitFor(() -> count(statuses) == 21);
        // Refreshing takes the statuses page back to its first 20 rows.
        refresh(statusesPage);
        waitFor(() -> count(statuses) == 20);
        // A mention made after the first load appears only after the comments page is refreshed,
        // bringing it to 2 rows.
        api.call(bo, "comments/create", "id", original, "comment", "再次 @amy");
        refresh(commentsPage);
        waitFor(() -> count(comments) == 2);

        // In row 1's menu, 查看微博 opens CommentsActivity with the commented status as the shared
        // status, and 回复 opens a composer replying to bo with action 3.
        View more = row(comments, 1).findViewById(R.id.tcoments_more);
        choose(more, "查看微博");
        assertEquals(CommentsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(original, MyApplication.getmApplication().getStatus().id);
        choose(more, "回复");
        Intent reply = shadowOf(screen).getNextStartedActivity();
        assertEquals(3, reply.getIntExtra("action", -1));
        assertEquals("bo", reply.getStringExtra("name"));
    }

    @Test
    public void myCommentsOpenTheirStatusItsAuthorOrAreDeleted() throws Exception {
        api.call(me, "comments/create", "id", original, "comment", "我的评论");
        ToCommentsActivity screen = Robolectric.buildActivity(ToCommentsActivity.class).setup().get();
        // The list sits inside the tocomment_weibo page, which holds the shared list layout.
        final RecyclerView list = list(screen.findViewById(R.id.tocomment_weibo));
        waitFor(() -> count(list) == 1);
        View row = row(list, 0);
        assertEquals("我的评论", text(row, R.id.tcomments_context));
        View more = row.findViewById(R.id.tcoments_more);
        // 查看微博 sets the shared status to the commented one, whose text is 原文.
        choose(more, "查看微博");
        assertEquals(CommentsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("原文", MyApplication.getmApplication().getStatus().text);
        // 查看博主 starts a screen with the status author's name as the nick extra.
        choose(more, "查看博主");
        assertEquals("bo", shadowOf(screen).getNextStartedActivity().getStringExtra("nick"));
        // 删除评论 deletes the comment on the server and then shows a toast; afterwards comments/by_me
        // is empty.
        choose(more, "删除评论");
        waitFor(() -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray left = api.call(me, "comments/by_me").getJSONArray("comments");
        assertEquals(0, left.length());
    }

    @Test
    public void commentsOnADeletedStatusShowItAsDeleted() throws Exception {
        api.call(me, "comments/create", "id", original, "comment", "我的评论");
        api.call(bo, "comments/create", "id", original, "comment", "@amy 看这里");
        // The status is deleted after both comments exist. The comments remain, and both comment
        // lists show the deleted-status text in place of the status.
        api.call(bo, "statuses/destroy", "id", original);
        ToCommentsActivity mine = Robolectric.buildActivity(ToCommentsActivity.class).setup().get();
        final RecyclerView list = list(mine.findViewById(R.id.tocomment_weibo));
        waitFor(() -> count(list) == 1);
        assertEquals("此微博已被作者删除。", text(row(list, 0), R.id.tweibo_context));
        choose(row(list, 0).findViewById(R.id.tcoments_more), "查看博主");
        // With no author left to open, 查看博主 starts nothing.
        assertNull(shadowOf(mine).getNextStartedActivity());
        ToMeActivity mentions = Robolectric.buildActivity(ToMeActivity.class).setup().get();
        // Only bo's @amy comment is a mention, so the mentions page's comments list has one row.
        final RecyclerView comments = list(pages(mentions)[1]);
        waitFor(() -> count(comments) == 1);
        assertEquals("此微博已被作者删除。", text(row(comments, 0), R.id.tweibo_context));
    }

    @Test
    public void aRefreshThatFindsNothingLeavesNoRowShown() throws Exception {
        String mention = api.call(bo, "statuses/update", "status", "你好 @amy").getString("id");
        String comment = api.call(me, "comments/create", "id", original, "comment", "我的评论").getString("id");
        ToMeActivity mentions = Robolectric.buildActivity(ToMeActivity.class).setup().get();
        final RecyclerView statuses = list(pages(mentions)[0]);
        ToCommentsActivity mine = Robolectric.buildActivity(ToCommentsActivity.class).setup().get();
        final RecyclerView list = list(mine.findViewById(R.id.tocomment_weibo));
        // Counts laid-out children rather than adapter items, because the test is about which rows
        // are shown.
        waitFor(() -> statuses.getChildCount() == 1 && list.getChildCount() == 1);
        api.call(bo, "statuses/destroy", "id", mention);
        api.call(me, "comments/destroy", "cid", comment);
        for (View page : new View[]{pages(mentions)[0], mine.findViewById(R.id.tocomment_weibo)}) {
            final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.videos_swipeRefresh);
            // Refreshing is switched on by hand, so the wait below can tell when the refresh has
            // ended, whether or not it found anything.
            swipe.setRefreshing(true);
            refresh(page);
            waitFor(() -> !swipe.isRefreshing());
        }
        // Both items were deleted on the server, so the refresh got empty lists, and no stale row
        // may remain on screen.
        assertEquals(0, statuses.getChildCount());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void withAnExpiredTokenTheCommentScreensStopLoading() throws Exception {
        // With an expired stored token, no comment screen starts its loading indicator, and a pull
        // on the comments screen switches the indicator off.
        ApiTestSupport.expireToken(context);
        ToCommentsActivity mine = Robolectric.buildActivity(ToCommentsActivity.class).setup().get();
        // Checked straight after setup, without idling or waiting.
        assertFalse(((SwipeRefreshLayout) mine.findViewById(R.id.videos_swipeRefresh)).isRefreshing());
        ToMeActivity mentions = Robolectric.buildActivity(ToMeActivity.class).setup().get();
        for (View page : pages(mentions)) {
            assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.videos_swipeRefresh)).isRefreshing());
        }
        CommentsActivity screen = Robolectric.buildActivity(CommentsActivity.class).setup().get();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.comments_swipeRefresh);
        assertFalse(swipe.isRefreshing());
        swipe.setRefreshing(true);
        ApiTestSupport.pull(swipe);
        // Checked without waiting, so the pull must clear the indicator before it returns.
        assertFalse(swipe.isRefreshing());
    }
}
