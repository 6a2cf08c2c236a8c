/* Replacement of the Weibo SDK's FriendshipsAPI, written from the app's calls: following and followers. */
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.OpenApiBase;

public class FriendshipsAPI extends OpenApiBase {

    public FriendshipsAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void friends(long uid, int count, int cursor, boolean trim_status, RequestListener listener) {
        get("friendships/friends", listener, "uid", uid, "count", count, "cursor", cursor, "trim_status", trim_status);
    }

    public void followers(long uid, int count, int cursor, boolean trim_status, RequestListener listener) {
        get("friendships/followers", listener, "uid", uid, "count", count, "cursor", cursor,
                "trim_status", trim_status);
    }

    public void create(long uid, String screen_name, RequestListener listener) {
        post("friendships/create", listener, "uid", uid, "screen_name", screen_name);
    }

    public void destroy(long uid, String screen_name, RequestListener listener) {
        post("friendships/destroy", listener, "uid", uid, "screen_name", screen_name);
    }
}
