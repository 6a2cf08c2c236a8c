/*
 * Drives WeiboAction calls that the API server from ApiTestSupport must refuse, and checks that
 * each one ends in the app's failure toast. The refused cases are a token the server rejects, a
 * delete of another account's status, a delete of a comment id never created, and a post over 140
 * characters.
 */
package com.weibo.atao;

import static com.weibo.atao.ApiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selvovel.atao.Tools.WeiboAction;
import com.selvovel.atao.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the server refuses reaches the app's error paths. */
@RunWith(RobolectricTestRunner.class)
public class RefusalsTest {
    @Rule
    public final ApiTestSupport api = new ApiTestSupport();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anUnknownTokenAnotherAccountsStatusAndAMissingOneAreRefused() throws Exception {
        String bo = api.token("bo");
        long status = api.call(bo, "statuses/update", "status", "原文").getLong("id");
        // A bare token object holding the string "unknown"; the favorite attempt on bo's status
        // must end in the 收藏失败 toast.
        Oauth2AccessToken stranger = new Oauth2AccessToken();
        stranger.setToken("unknown");
        WeiboAction.addFavorites(context, "YOUR_APP_KEY", stranger, status);
        waitFor(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        // Asking the server directly with the same string returns invalid_access_token, so the
        // toast follows a real refusal.
        assertEquals("invalid_access_token", api.call("unknown", "favorites").getString("error"));

        api.signIn(context, "amy");
        Oauth2AccessToken amy = AccessTokenKeeper.readAccessToken(context);
        // Amy signs in and tries to delete bo's status, which must end in the 删除微博失败 toast.
        WeiboAction.deleteWeibo(context, "YOUR_APP_KEY", amy, status);
        waitFor(() -> "删除微博失败".equals(ShadowToast.getTextOfLatestToast()));
        // bo's timeline still counts one status, so the refused delete removed nothing.
        assertEquals(1, api.call(bo, "statuses/user_timeline").getInt("total_number"));

        // No comment is created in this test, so id 123456 names none and the delete must fail.
        WeiboAction.deletecommentWeibo(context, "YOUR_APP_KEY", amy, 123456);
        waitFor(() -> "删除评论失败".equals(ShadowToast.getTextOfLatestToast()));
        // new char[141] is 141 NUL characters, and replace turns them into 141 copies of 长, one
        // past 140. The call goes straight to WeiboAction, not through the composer's own length
        // check.
        WeiboAction.addWeibo(context, "YOUR_APP_KEY", amy, new String(new char[141]).replace('\0', '长'), null, null);
        waitFor(() -> "发布微博失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
