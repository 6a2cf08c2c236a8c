/*
 * Unit tests, run under Robolectric, of the pieces the screens rely on. They cover
 * AccessTokenKeeper's round trip and expiry, LongUrl's fall-back to the short address, and both
 * JsonParse list parsers on normal and error bodies. Each test uses the real application context,
 * so a value written with writeAccessToken is what the next readAccessToken returns.
 */
package com.selvovel.atao.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selvovel.atao.Tools.JsonParse;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules that the screens rest on: the stored token, short links and user lists. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a token from the three fields AccessTokenKeeper stores.
     */
    private static Oauth2AccessToken token(String uid, String value, long expires) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.setUid(uid);
        t.setToken(value);
        t.setExpiresTime(expires);
        return t;
    }

    @Test
    public void theStoredTokenIsNeverNullAndValidOnlyUntilItExpires() {
        // Robolectric gives each test fresh preferences, so nothing is stored yet and the read
        // gives the empty, invalid token.
        Oauth2AccessToken none = AccessTokenKeeper.readAccessToken(context);
        assertNotNull(none);
        assertFalse(none.isSessionValid());
        assertEquals("", none.getUid());

        AccessTokenKeeper.writeAccessToken(context, token("1001", "abc", System.currentTimeMillis() + 60000));
        Oauth2AccessToken stored = AccessTokenKeeper.readAccessToken(context);
        assertTrue(stored.isSessionValid());
        assertEquals("1001", stored.getUid());
        assertEquals("abc", stored.getToken());

        // Only the expiry changes, now 1 ms in the past, and the same uid and token read back as
        // invalid.
        AccessTokenKeeper.writeAccessToken(context, token("1001", "abc", System.currentTimeMillis() - 1));
        assertFalse(AccessTokenKeeper.readAccessToken(context).isSessionValid());
    }

    @Test
    public void aShortLinkExpandsToItsLongAddressOrStaysAsItWas() {
        // result true with a non-empty url_long picks the long address.
        assertEquals("http://example.com/long", LongUrl.parse(
                "{\"urls\":[{\"url_short\":\"http://s/1\",\"url_long\":\"http://example.com/long\",\"type\":0,\"result\":true}]}")
                .getUrl_long());
        // result false falls back to url_short.
        assertEquals("http://s/1", LongUrl.parse(
                "{\"urls\":[{\"url_short\":\"http://s/1\",\"url_long\":\"\",\"type\":0,\"result\":false}]}").getUrl_long());
        // "not json" throws inside parse, which leaves both fields empty, so the result is "".
        assertEquals("", LongUrl.parse("not json").getUrl_long());
    }

    @Test
    public void userListsParseBothSearchFormsAndNeverFailTheFollowingList() {
        ArrayList<User> users = JsonParse.userListPare("{\"users\":[{\"id\":7,\"name\":\"bo\",\"screen_name\":\"bo\"}]}");
        // The numeric id 7 comes back from User.parse as the string "7".
        assertEquals("7", users.get(0).id);
        // An error body has no users array, so the list is empty rather than null.
        assertEquals(0, JsonParse.userListPare("{\"error\":\"x\"}").size());

        // One entry of each search form in a single array. The first is read as a user whose uid 7
        // becomes id "7". The second is read as a topic suggestion with avatar_hd set to "".
        ArrayList<User> found = JsonParse.searchUserListPare(
                "[{\"screen_name\":\"bo\",\"followers_count\":3,\"uid\":7},{\"suggestion\":\"春游\",\"count\":2}]");
        assertEquals("bo", found.get(0).screen_name);
        assertEquals(3, found.get(0).followers_count);
        assertEquals("7", found.get(0).id);
        assertNull(found.get(0).suggestion);
        assertEquals("春游", found.get(1).suggestion);
        assertEquals(2, found.get(1).count);
        assertEquals("", found.get(1).avatar_hd);
        // An object body is not an array, so searchUserListPare gives null.
        assertNull(JsonParse.searchUserListPare("{\"error\":\"x\"}"));
    }
}
