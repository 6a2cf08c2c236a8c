/* Replacement of the Weibo SDK's PlaceAPI, written from the app's calls: the place timeline. */
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.OpenApiBase;

public class PlaceAPI extends OpenApiBase {

    public PlaceAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void friendsTimeline(long since_id, long max_id, int count, int page, boolean only_attentions,
            RequestListener listener) {
        get("place/friends_timeline", listener, "since_id", since_id, "max_id", max_id, "count", count,
                "page", page, "only_attentions", only_attentions);
    }
}
