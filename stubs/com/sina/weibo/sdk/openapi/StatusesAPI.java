/* Replacement of the Weibo SDK's StatusesAPI, written from the app's calls: the friends timeline. */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI extends OpenApiBase {

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void friendsTimeline(long since_id, long max_id, int count, int page, boolean base_app,
            int featureType, boolean trim_user, RequestListener listener) {
        get("statuses/friends_timeline", listener, "since_id", since_id, "max_id", max_id, "count", count,
                "page", page, "base_app", base_app, "feature", featureType, "trim_user", trim_user);
    }
}
