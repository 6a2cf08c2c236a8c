/* Replacement of the Weibo SDK's FavoritesAPI, written from the app's calls: the favourites endpoints. */
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.OpenApiBase;

public class FavoritesAPI extends OpenApiBase {

    public FavoritesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void favorites(int count, int page, RequestListener listener) {
        get("favorites", listener, "count", count, "page", page);
    }

    public void create(long id, RequestListener listener) {
        post("favorites/create", listener, "id", id);
    }

    public void destroy(long id, RequestListener listener) {
        post("favorites/destroy", listener, "id", id);
    }
}
