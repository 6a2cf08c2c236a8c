/*
 * Exercises the main screen's feeds and the composer against the API server, signed in as amy, who
 * follows bo, so bo's statuses reach amy's home feed. page() switches MainActivity's ViewPager and
 * finds a page's fragment by class; feed() and shown() wait for and read its list. composer(),
 * send() and postWithPicture() drive SendWeiboActivity, including a picture returned through the
 * system picker. The tests cover paging and the offline cache, answers arriving after the screen
 * is destroyed, the music, video and footprint tabs, text checks when posting, the picture viewer,
 * the row menu, reposting and topic suggestions.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.activity.PhotosActivity;
import com.selvovel.atao.activity.SendWeiboActivity;
import com.selvovel.atao.fragment.Foost;
import com.selvovel.atao.fragment.Music;
import com.selvovel.atao.fragment.Video;
import com.selvovel.atao.fragment.WeiBo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class StatusesTest {
    @Rule
    public final ApiTestSupport api = new ApiTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Tokens of the two accounts: amy is signed into the app, while bo only posts through
     * api.call.
     */
    private String me;
    private String bo;

    @Before
    public void setUp() throws Exception {
        me = api.signIn(context, "amy");
        bo = api.token("bo");
        // amy follows bo so that bo's statuses show in the home feed the tests read.
        api.call(me, "friendships/create", "screen_name", "bo");
    }

    /** The view of the main screen's page that the fragment of that class shows. */
    private static View page(MainActivity main, Class<? extends Fragment> type, int index) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(index);
        // Idling lets the pager create and attach the fragment of the chosen page before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by class, not by position, because the manager also holds
        // neighbouring pages; with Fragment.class any fragment matches.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static RecyclerView feed(MainActivity main) throws Exception {
        // Waits for at least one row on the WeiBo page at index 0.
        final RecyclerView list = list(page(main, WeiBo.class, 0));
        waitFor(() -> count(list) > 0);
        return list;
    }

    /** The list's first row as the activity lays out its window; fails when none shows there. */
    private static View shown(RecyclerView list) {
        // Idles first so pending layout passes place the rows; getGlobalVisibleRect returns false
        // for a row outside the window or with no size.
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.getChildAt(0);
        assertTrue("no row shows", first != null && first.getGlobalVisibleRect(new Rect()));
        return first;
    }

    private SendWeiboActivity composer(Intent intent) {
        return Robolectric.buildActivity(SendWeiboActivity.class, intent).setup().get();
    }

    private static void send(SendWeiboActivity composer) {
        composer.findViewById(R.id.sendbtn).performClick();
    }

    @Test
    public void feedsPageRefreshAndShowTheirCacheWhenLoadingFails() throws Exception {
        // 25 statuses, more than the 20 the first load shows, so paging is needed for the rest.
        for (int i = 1; i <= 25; i++) {
            api.call(bo, "statuses/update", "status", "第" + i + "条");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View page = page(main, WeiBo.class, 0);
        final RecyclerView list = list(page);
        waitFor(() -> count(list) == 20);
        // Newest first: bo's last status, 第25条, is the top row and must be visible.
        assertEquals("第25条", text(shown(list), R.id.weibo_context));
        // Scrolling to the end loads the other 5, putting the oldest, 第1条, at position 24.
        scrollToEnd(list);
        waitFor(() -> count(list) == 25);
        assertEquals("第1条", text(row(list, 24), R.id.weibo_context));
        // A refresh replaces the list with the first 20 instead of adding to it.
        refresh(page);
        waitFor(() -> count(list) == 20);

        // With the server stopped, a new main screen fills the page from the cache with 20 rows,
        // as many as the last load, and shows the 加载失败 toast for the failed request.
        api.stop();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView cached = list(page(offline, WeiBo.class, 0));
        waitFor(() -> count(cached) == 20);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answersThatArriveAfterTheMainScreenClosedAreDropped() throws Exception {
        // Collects the refresh layouts of every page so their spinners can be checked after the
        // screen is gone.
        final java.util.Set<SwipeRefreshLayout> loading = new java.util.HashSet<>();
        // The screen is created, each of its four pages visited and the screen destroyed while
        // this thread holds api.server's monitor, so any server work that locks the same object
        // waits until after the destroy.
        synchronized (api.server) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            for (int i = 0; i < 4; i++) {
                // Fragment.class matches any page; the call here only switches to page i and
                // idles.
                page(main.get(), Fragment.class, i);
                for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
                    if (f.getView() != null) {
                        // Each page's layout uses the id videos_swipeRefresh. The set drops
                        // repeats from pages visited more than once, leaving one entry per page.
                        loading.add((SwipeRefreshLayout) f.getView().findViewById(R.id.videos_swipeRefresh));
                    }
                }
            }
            main.pause().stop().destroy();
        }
        assertEquals(4, loading.size());
        // Passes once no layout is still refreshing after the answers arrive for the destroyed
        // screen.
        waitFor(() -> {
            for (SwipeRefreshLayout swipe : loading) {
                if (swipe.isRefreshing()) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void musicVideoAndFootprintTabsShowTheirOwnStatuses() throws Exception {
        // Five statuses: a music link and a video link from bo, a place status each from bo and
        // amy, and amy's plain one; the home feed holds all five.
        api.call(bo, "statuses/update", "status", "好歌 http://music.example.com/a");
        api.call(bo, "statuses/update", "status", "好片 http://video.example.com/b");
        api.call(bo, "statuses/update", "status", "在这里", "lat", "39.9", "long", "116.4");
        api.call(me, "statuses/update", "status", "没有链接");
        api.call(me, "statuses/update", "status", "我在这", "lat", "31.2", "long", "121.5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView all = list(page(main, WeiBo.class, 0));
        waitFor(() -> count(all) == 5);
        final RecyclerView music = list(page(main, Music.class, 1));
        // The music tab and, below, the video tab each show one row, the status with the matching
        // link.
        waitFor(() -> count(music) == 1);
        assertTrue(text(row(music, 0), R.id.weibo_context).startsWith("好歌"));
        final RecyclerView video = list(page(main, Video.class, 2));
        waitFor(() -> count(video) == 1);
        assertTrue(text(row(video, 0), R.id.weibo_context).startsWith("好片"));
        final RecyclerView foot = list(page(main, Foost.class, 3));
        // The footprint tab holds the two place statuses, newest first: amy's 我在这 at row 0 and
        // bo's 在这里 at row 1, whose text has 位置 followed by latitude and longitude appended.
        waitFor(() -> count(foot) == 2);
        assertEquals("在这里位置 39.9,116.4", text(row(foot, 1), R.id.weibo_context));
        // A refresh asks the same set as the first load: the own place status stays.
        api.call(bo, "statuses/update", "status", "又在这里", "lat", "39.9", "long", "116.4");
        refresh(page(main, Foost.class, 3));
        waitFor(() -> count(foot) == 3);
        // After the refresh the rows run bo's new 又在这里, amy's 我在这, then bo's 在这里.
        assertEquals("我在这位置 31.2,121.5", text(row(foot, 1), R.id.weibo_context));
    }

    /** Composes text with a picture picked through the system picker, sends it and waits. */
    private void postWithPicture(Intent intent, String text) throws Exception {
        SendWeiboActivity withPicture = composer(intent);
        ((CheckBox) withPicture.findViewById(R.id.sendweibo_addimage)).setChecked(true);
        Intent pick = shadowOf(withPicture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("pick", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        // The Base64 text is decoded and written as the picked picture's bytes.
        out.write(android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0));
        out.close();
        // Delivers RESULT_OK with the file's Uri, as the picker would.
        shadowOf(withPicture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The box stays checked after the picture arrives.
        assertTrue(((CheckBox) withPicture.findViewById(R.id.sendweibo_addimage)).isChecked());
        ((EditText) withPicture.findViewById(R.id.sendweibo_edit)).setText(text);
        send(withPicture);
        // Clearing old toasts means an earlier 发布微博成功, such as the one from the text post, cannot
        // end the wait.
        ShadowToast.reset();
        waitFor(() -> "发布微博成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void postingChecksTheTextAndSendsItWithOrWithoutAPicture() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until manage_name shows amy before using the add button.
        waitFor(() -> "amy".contentEquals(((TextView) main.findViewById(R.id.manage_name)).getText()));
        main.findViewById(R.id.addButton).performClick();
        // The same intent opens all three composers below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SendWeiboActivity empty = composer(intent);
        send(empty);
        // Empty text gives the 输入内容为空 toast and leaves the composer open.
        assertEquals("输入内容为空", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        EditText edit = (EditText) empty.findViewById(R.id.sendweibo_edit);
        edit.setText("好");
        // The counter shows what remains of 140: one character typed gives 139, followed by X.
        assertEquals("139X", text(empty.getWindow().getDecorView(), R.id.sendweibo_cout));
        // 141 copies of 长 mark the counter as selected, and sending gives the 最多可以输入140个字 toast
        // with the composer still open.
        edit.setText(new String(new char[141]).replace('\0', '长'));
        assertTrue(empty.findViewById(R.id.sendweibo_cout).isSelected());
        send(empty);
        assertEquals("最多可以输入140个字", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        final SendWeiboActivity text = composer(intent);
        ((EditText) text.findViewById(R.id.sendweibo_edit)).setText("今天天气好");
        send(text);
        // Valid text closes the composer at once; the success toast follows when the server
        // answers.
        assertTrue(text.isFinishing());
        waitFor(() -> "发布微博成功".equals(ShadowToast.getTextOfLatestToast()));

        postWithPicture(intent, "看图");

        // A fresh screen lists both posts newest first. The picture post has a visible grid with
        // one picture, and the text post's grid is GONE.
        RecyclerView list = feed(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(2, count(list));
        View row = row(list, 0);
        assertEquals("看图", text(row, R.id.weibo_context));
        GridView grid = (GridView) row.findViewById(R.id.gridViewlistview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.gridViewlistview).getVisibility());
    }

    @Test
    public void aPictureInTheGridOpensTheViewerAtIt() throws Exception {
        // The composer intent is built directly with action 0 instead of through the add button.
        postWithPicture(new Intent(context, SendWeiboActivity.class).putExtra("action", 0), "一张图");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) row(feed(main), 0).findViewById(R.id.gridViewlistview);
        // Clicking grid item 0 starts the viewer with index 0.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(0, open.getIntExtra("index", -1));
        PhotosActivity viewer = Robolectric.buildActivity(PhotosActivity.class, open).setup().get();
        WebView web = (WebView) viewer.findViewById(R.id.photos_web);
        assertEquals("file:///android_asset/photo/index.html", shadowOf(web).getLastLoadedUrl());
        // The bundled page exists and its first byte is not zero.
        assertTrue(context.getAssets().open("photo/index.html").read() > 0);
        // The page's bridge, registered as mAndroid, is called by method name because its type is
        // not used here; getData gives JSON whose urls[0].image must be a large-size address.
        Object bridge = shadowOf(web).getJavascriptInterface("mAndroid");
        String large = new JSONObject((String) call(bridge, "getData")).getJSONArray("urls").getJSONObject(0)
                .getString("image");
        assertTrue(large, large.contains("/pic/large/"));
        // getPosition matches the tapped index, and colseForAndroid finishes the viewer once the
        // looper runs.
        assertEquals(0, call(bridge, "getPosition"));
        call(bridge, "colseForAndroid");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
    }

    /**
     * Invokes a public no-argument method by name; an exception thrown inside it arrives wrapped
     * in InvocationTargetException.
     */
    private static Object call(Object target, String method) throws Exception {
        Method m = target.getClass().getMethod(method);
        return m.invoke(target);
    }

    @Test
    public void aRowsMenuCopiesAndOpensTheComposerToCommentOrRepost() throws Exception {
        api.call(bo, "statuses/update", "status", "原文");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = feed(main);
        View more = row(list, 0).findViewById(R.id.weibo_more);
        // choose() picks the menu item by its title; 复制 copies the status text to the clipboard.
        choose(more, "复制");
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("原文", clip.getText().toString());
        // 评论 starts the composer with action 1 and leaves the status in MyApplication for it to
        // read.
        choose(more, "评论");
        Intent comment = shadowOf(main).getNextStartedActivity();
        assertEquals(1, comment.getIntExtra("action", -1));
        assertEquals("原文", MyApplication.getmApplication().getStatus().text);
        // 转发 starts SendWeiboActivity with action 2.
        choose(more, "转发");
        Intent repost = shadowOf(main).getNextStartedActivity();
        assertEquals(SendWeiboActivity.class.getName(), repost.getComponent().getClassName());
        assertEquals(2, repost.getIntExtra("action", -1));
    }

    /** Chooses 转发 in the menu of the feed's row at position and opens the composer it starts. */
    private SendWeiboActivity repost(int position) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(row(feed(main), position).findViewById(R.id.weibo_more), "转发");
        return composer(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void repostingWithOrWithoutCommentAndARepostOfARepost() throws Exception {
        api.call(bo, "statuses/update", "status", "原文");
        // A plain repost of bo's status, the only row; the quoted status is visible in the
        // composer.
        SendWeiboActivity plain = repost(0);
        assertEquals(View.VISIBLE, plain.findViewById(R.id.sendweibo_weibo).getVisibility());
        send(plain);
        // Polls amy's own timeline until the repost is counted.
        waitFor(() -> api.call(me, "statuses/user_timeline").getInt("total_number") == 1);

        // Amy's repost is now row 0 and bo's original row 1, so position 1 reposts the original
        // again.
        SendWeiboActivity withComment = repost(1);
        ((CheckBox) withComment.findViewById(R.id.sendweibo_box)).setChecked(true);
        ((EditText) withComment.findViewById(R.id.sendweibo_edit)).setText("说得好");
        send(withComment);
        waitFor(() -> api.call(me, "statuses/user_timeline").getInt("total_number") == 2);
        JSONArray mine = api.call(me, "statuses/user_timeline").getJSONArray("statuses");
        // The timeline is newest first: index 1 is the plain repost, which was given the text
        // 转发微博, and index 0 is the one with 说得好.
        assertEquals("转发微博", mine.getJSONObject(1).getString("text"));
        assertEquals("说得好", mine.getJSONObject(0).getString("text"));
        String original = mine.getJSONObject(0).getJSONObject("retweeted_status").getString("id");
        assertEquals(1, api.call(me, "comments/show", "id", original).getInt("total_number"));

        // Reposting amy's repost prefills //@amy with her text, while the name and content show
        // bo's root status.
        View again = repost(0).getWindow().getDecorView();
        assertEquals("//@amy 说得好", text(again, R.id.sendweibo_edit));
        assertEquals("@bo", text(again, R.id.sendweibo_name));
        assertEquals("原文", text(again, R.id.sendweibo_content));
    }

    @Test
    public void aTopicSuggestionPrefillsTheComposerAndPosts() throws Exception {
        // Action 4 with suggestion 春天 prefills the text as #春天#, and appended text is sent after
        // it.
        Intent topic = new Intent(context, SendWeiboActivity.class).putExtra("action", 4).putExtra("suggestion", "春天");
        SendWeiboActivity composer = composer(topic);
        EditText edit = (EditText) composer.findViewById(R.id.sendweibo_edit);
        assertEquals("#春天#", edit.getText().toString());
        edit.append("来了");
        send(composer);
        waitFor(() -> api.call(me, "statuses/user_timeline").getInt("total_number") == 1);
        assertEquals("#春天#来了", api.call(me, "statuses/user_timeline").getJSONArray("statuses")
                .getJSONObject(0).getString("text"));
    }
}
