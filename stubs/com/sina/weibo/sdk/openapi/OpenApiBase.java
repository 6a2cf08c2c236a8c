/* Replacement of the Weibo SDK's base of the API classes: keeps the token and sends requests. */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboRequest;

public abstract class OpenApiBase {

    protected final Oauth2AccessToken mAccessToken;

    /**
     * The context and app key are ignored and only the token is kept, whereas the Weibo SDK's API
     * base keeps all three.
     */
    public OpenApiBase(Context context, String appKey, Oauth2AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    protected void get(String endpoint, RequestListener listener, Object... params) {
        send("GET", endpoint, listener, params);
    }

    protected void post(String endpoint, RequestListener listener, Object... params) {
        send("POST", endpoint, listener, params);
    }

    private void send(String method, String endpoint, RequestListener listener, Object[] params) {
        Object[] all = new Object[params.length + 2];
        all[0] = "access_token";
        all[1] = mAccessToken == null ? null : mAccessToken.getToken();
        System.arraycopy(params, 0, all, 2, params.length);
        WeiboRequest.send(method, endpoint, listener, all);
    }
}
