/*
 * Checks how status text turns into clickable spans and how the web screen treats addresses,
 * signed in as amy. span() finds the single MyURLSpan over a substring, and clicking it starts a
 * screen whose intent is read through shadowOf. The tests cover name, topic, link and emotion
 * spans in the feed, the place carried by a topic inside a quoted status on three screens, the
 * emotion pictures in the assets, and WebActivity's short-link expansion, direct loads and back
 * key.
 */
package com.weibo.atao;

import static com.weibo.atao.ApiTestSupport.list;
import static com.weibo.atao.ApiTestSupport.refresh;
import static com.weibo.atao.ApiTestSupport.row;
import static com.weibo.atao.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvovel.atao.activity.CommentsActivity;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.activity.ShouCangActivity;
import com.selvovel.atao.activity.ToCommentsActivity;
import com.selvovel.atao.activity.UserActivity;
import com.selvovel.atao.activity.WebActivity;
import com.selvovel.atao.mode.MyURLSpan;
import com.sina.weibo.sdk.openapi.models.StatusList;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextAndWebTest {
    @Rule
    public final ApiTestSupport api = new ApiTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();
    private String me;

    @Before
    public void setUp() throws Exception {
        me = api.signIn(context, "amy");
    }

    private static MyURLSpan span(Spanned text, String covering) {
        // indexOf gives the substring's start; exactly one span must lie over it, with the
        // substring as the failure message.
        int at = text.toString().indexOf(covering);
        MyURLSpan[] spans = text.getSpans(at, at + covering.length(), MyURLSpan.class);
        assertEquals(covering, 1, spans.length);
        return spans[0];
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void namesTopicsLinksAndEmotionsInAStatusBecomeSpans() throws Exception {
        api.call(me, "statuses/update", "status", "@bo 说 #春游# 见 http://example.com/a [哈哈][不知道]");
        // Clearing the app's emotion set makes the screen load it again, and the wait covers both
        // the row and the set.
        MyApplication.getmApplication().setEs(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first fragment is the feed page.
        View page = main.getSupportFragmentManager().getFragments().get(0).getView();
        final RecyclerView feed = list(page);
        waitFor(() -> feed.getAdapter().getItemCount() == 1 && MyApplication.getmApplication().getEs() != null);
        // The refresh rebinds the row now that emotions exist, so its text is built with them.
        refresh(page);
        waitFor(() -> feed.getAdapter().getItemCount() == 1);
        TextView content = (TextView) row(feed, 0).findViewById(R.id.weibo_context);
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) content.getText();

        // Tapping @bo starts UserActivity with the name, without its @, as the nick extra.
        span(text, "@bo").onClick(content);
        Intent user = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("bo", user.getStringExtra("nick"));

        // A topic opens WebActivity with isfoot true and an empty murl, since this status has no
        // place.
        span(text, "#春游#").onClick(content);
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), topic.getComponent().getClassName());
        assertTrue(topic.getBooleanExtra("isfoot", false));
        assertEquals("", topic.getStringExtra("murl"));

        // The server replaced the link with a short one, which runs from http up to the space
        // before [哈哈].
        String link = text.toString().substring(text.toString().indexOf("http"), text.toString().indexOf(" ["));
        String base = api.server.apiAddress();
        // Short links start with the API address minus its last two characters, followed by s/.
        assertTrue(link, link.startsWith(base.substring(0, base.length() - 2) + "s/"));
        // Tapping the link hands it on unchanged as murl, with isfoot false.
        span(text, link).onClick(content);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(link, web.getStringExtra("murl"));
        assertFalse(web.getBooleanExtra("isfoot", false));

        // [哈哈] is four characters and [不知道] five, so each range covers its whole code.
        int known = text.toString().indexOf("[哈哈]");
        ImageSpan[] emotion = text.getSpans(known, known + 4, ImageSpan.class);
        assertEquals(1, emotion.length);
        // A known code gets an ImageSpan at least as tall as the text, while an unknown one stays
        // plain text.
        assertTrue(emotion[0].getDrawable().getBounds().height() >= content.getTextSize());
        int unknown = text.toString().indexOf("[不知道]");
        assertEquals(0, text.getSpans(unknown, unknown + 5, ImageSpan.class).length);
    }

    /** The address that a tap on the text's #春游# hands to the web screen. */
    private static String topicAddress(Activity screen, View row, int id) {
        TextView text = (TextView) row.findViewById(id);
        span((Spanned) text.getText(), "#春游#").onClick(text);
        return shadowOf(screen).getNextStartedActivity().getStringExtra("murl");
    }

    @Test
    public void aTopicInAQuotedStatusCarriesThatStatusPlace() throws Exception {
        // bo posts a topic with a place; amy reposts it and comments on it, so the same original
        // is quoted on three screens.
        String bo = api.token("bo");
        String original = api.call(bo, "statuses/update", "status", "#春游# 出发", "lat", "39.9", "long", "116.4")
                .getString("id");
        api.call(me, "statuses/repost", "id", original, "status", "同去");
        api.call(me, "comments/create", "id", original, "comment", "好");
        // Each topic tap below must pass the place text of bo's quoted status as murl.
        String place = "位置 39.9,116.4";

        ShouCangActivity mine = Robolectric.buildActivity(ShouCangActivity.class).setup().get();
        final RecyclerView statuses = list(mine.findViewById(R.id.shouchang_weibo));
        waitFor(() -> statuses.getAdapter().getItemCount() == 1);
        assertEquals(place, topicAddress(mine, row(statuses, 0), R.id.oweibo_context));

        ToCommentsActivity comments = Robolectric.buildActivity(ToCommentsActivity.class).setup().get();
        final RecyclerView mineComments = list(comments.findViewById(R.id.tocomment_weibo));
        waitFor(() -> mineComments.getAdapter().getItemCount() == 1);
        assertEquals(place, topicAddress(comments, row(mineComments, 0), R.id.tweibo_context));

        // CommentsActivity takes its status from MyApplication: amy's repost, the newest in her
        // timeline.
        MyApplication.getmApplication().setStatus(StatusList.parse(api.call(me, "statuses/user_timeline").toString())
                .statusList.get(0));
        CommentsActivity repost = Robolectric.buildActivity(CommentsActivity.class).setup().get();
        // Read without waiting; row 0 there holds the quoted status.
        RecyclerView rows = (RecyclerView) repost.findViewById(R.id.comments_content);
        assertEquals(place, topicAddress(repost, row(rows, 0), R.id.oweibo_context));
    }

    @Test
    public void everyEmotionTheServerListsHasItsPictureInTheAssets() throws Exception {
        // Each listed emotion's url must end in a file name that exists in the assets and decodes
        // as a bitmap. A missing file makes open throw, and an undecodable one gives null.
        JSONArray emotions = api.call(me, "emotions").getJSONArray("list");
        assertTrue(emotions.length() > 0);
        for (int i = 0; i < emotions.length(); i++) {
            String url = emotions.getJSONObject(i).getString("url");
            assertNotNull(url, BitmapFactory.decodeStream(context.getAssets().open(url.substring(url.lastIndexOf('/') + 1))));
        }
    }

    private WebActivity open(String url, boolean isfoot) {
        Intent intent = new Intent(context, WebActivity.class).putExtra("murl", url).putExtra("isfoot", isfoot);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void theWebScreenExpandsShortLinksAndLoadsOtherAddressesAsGiven() throws Exception {
        // The server returns the text with the link shortened; shortLink runs from http to the
        // end.
        String text = api.call(me, "statuses/update", "status", "看 http://example.com/long/page").getString("text");
        String shortLink = text.substring(text.indexOf("http"));

        final WebActivity expanded = open(shortLink, false);
        final WebView web = (WebView) expanded.findViewById(R.id.web);
        // The loading dialog shows while the short link is expanded.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> "http://example.com/long/page".equals(shadowOf(web).getLastLoadedUrl()));
        // The test fires onPageFinished itself, after which the dialog is gone and the web view is
        // visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.com/long/page");
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, web.getVisibility());

        // An address that is not a short link is loaded as given.
        final WebActivity given = open("http://example.com/not/short", false);
        final WebView givenWeb = (WebView) given.findViewById(R.id.web);
        waitFor(() -> "http://example.com/not/short".equals(shadowOf(givenWeb).getLastLoadedUrl()));

        // With isfoot true the address is loaded right after setup, with no wait, and the back key
        // finishes the screen.
        WebActivity place = open("http://example.com/place", true);
        assertEquals("http://example.com/place", shadowOf((WebView) place.findViewById(R.id.web)).getLastLoadedUrl());
        place.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(place.isFinishing());
    }
}
