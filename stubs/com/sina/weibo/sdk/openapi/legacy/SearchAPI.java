/* Replacement of the Weibo SDK's SearchAPI, written from the app's calls: search suggestions. */
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.OpenApiBase;

public class SearchAPI extends OpenApiBase {

    public SearchAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void users(String q, int count, RequestListener listener) {
        get("search/suggestions/users", listener, "q", q, "count", count);
    }

    public void statuses(String q, int count, RequestListener listener) {
        get("search/suggestions/statuses", listener, "q", q, "count", count);
    }
}
