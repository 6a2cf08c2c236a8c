/* Replacement of the Weibo SDK's ShortUrlAPI, written from the app's calls: short link expansion. */
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.OpenApiBase;

public class ShortUrlAPI extends OpenApiBase {

    public ShortUrlAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void expand(String[] url_short, RequestListener listener) {
        get("short_url/expand", listener, "url_short", url_short);
    }
}
