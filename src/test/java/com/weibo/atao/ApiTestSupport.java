package com.weibo.atao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvovel.atao.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import weiboapi.WeiboApiServer;

/**
 * Starts the replacement API server around each test (as a rule) and lets the test act on it as
 * other clients.
 */
public class ApiTestSupport extends ExternalResource {
    public WeiboApiServer server;

    public void start() throws Exception {
        server = WeiboApiServer.start(0);
        System.setProperty("weibo.api", server.apiAddress());
    }

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Stops the server; the app's requests fail from then on. */
    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Posts to an endpoint as the holder of token; name, value pairs; returns the body. */
    public JSONObject call(String token, String endpoint, String... params) throws Exception {
        StringBuilder form = new StringBuilder("access_token=" + token);
        for (int i = 0; i < params.length; i += 2) {
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.apiAddress() + endpoint + ".json").openConnection();
        c.setDoOutput(true);
        OutputStream os = c.getOutputStream();
        os.write(form.toString().getBytes("UTF-8"));
        os.close();
        boolean ok = c.getResponseCode() == 200;
        InputStream in = ok ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        String body = out.toString("UTF-8");
        return new JSONObject(body.startsWith("[") ? "{\"list\":" + body + "}" : body);
    }

    /** Signs the account in at the server (creating it) and returns its token. */
    public String token(String name) throws Exception {
        return call("", "oauth2/access_token", "username", name).getString("access_token");
    }

    /** Signs the account in and stores its token as the app's login does. */
    public String signIn(Context context, String name) throws Exception {
        JSONObject o = call("", "oauth2/access_token", "username", name);
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.setUid(o.getString("uid"));
        t.setToken(o.getString("access_token"));
        t.setExpiresTime(System.currentTimeMillis() + o.getLong("expires_in") * 1000);
        AccessTokenKeeper.writeAccessToken(context, t);
        return t.getToken();
    }

    /** Lets the stored token expire, as a session does after its time. */
    public static void expireToken(Context context) {
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(context);
        token.setExpiresTime(1);
        AccessTokenKeeper.writeAccessToken(context, token);
    }

    /** Runs the main looper until the condition holds, while requests answer on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The screen that from started last, of the given class, created and shown as Android would. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The list of a page that holds the shared list layout. */
    public static RecyclerView list(View page) {
        return (RecyclerView) page.findViewById(R.id.weibo_listview);
    }

    /** Pulls the page's list down, as the user's refresh gesture would. */
    public static void refresh(View page) throws Exception {
        pull((SwipeRefreshLayout) page.findViewById(R.id.videos_swipeRefresh));
    }

    /** Pulls a refresh layout down, as the user's gesture would. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** Scrolls the list to its last row and lets it come to rest. */
    public static void scrollToEnd(RecyclerView list) throws Exception {
        layOut(list);
        Field f = RecyclerView.class.getDeclaredField("mScrollListener");
        f.setAccessible(true);
        ((RecyclerView.OnScrollListener) f.get(list)).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Lays the list out tall enough to show every row. */
    private static void layOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
    }

    /** The view of the list's row at position, laid out. */
    public static View row(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the popup menu of the anchor and chooses the entry with that title. */
    public static void choose(View anchor, String title) {
        anchor.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.contentEquals(((MenuItem) items.getAdapter().getItem(i)).getTitle())) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }
}
