/* Replacement of the Weibo SDK's legacy StatusesAPI, written from the app's calls: statuses and emotions. */
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.OpenApiBase;

public class StatusesAPI extends OpenApiBase {

    public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void emotions(String type, String language, RequestListener listener) {
        get("emotions", listener, "type", type, "language", language);
    }

    public void userTimeline(long uid, long since_id, long max_id, int count, int page, boolean base_app,
            int featureType, boolean trim_user, RequestListener listener) {
        get("statuses/user_timeline", listener, "uid", uid, "since_id", since_id, "max_id", max_id, "count", count,
                "page", page, "base_app", base_app, "feature", featureType, "trim_user", trim_user);
    }

    public void userTimeline(String screen_name, long since_id, long max_id, int count, int page,
            boolean base_app, int featureType, boolean trim_user, RequestListener listener) {
        get("statuses/user_timeline", listener, "screen_name", screen_name, "since_id", since_id, "max_id", max_id,
                "count", count, "page", page, "base_app", base_app, "feature", featureType, "trim_user", trim_user);
    }

    public void mentions(long since_id, long max_id, int count, int page, int authorType, int sourceType,
            int filterType, boolean trim_user, RequestListener listener) {
        get("statuses/mentions", listener, "since_id", since_id, "max_id", max_id, "count", count, "page", page,
                "filter_by_author", authorType, "filter_by_source", sourceType, "filter_by_type", filterType,
                "trim_user", trim_user);
    }

    public void repost(long id, String status, int commentType, RequestListener listener) {
        post("statuses/repost", listener, "id", id, "status", status, "is_comment", commentType);
    }

    public void destroy(long id, RequestListener listener) {
        post("statuses/destroy", listener, "id", id);
    }

    /**
     * The SDK's update leaves lat and long out when they are empty. This stub drops a field only
     * when it is null, so an empty string goes to the server as an empty field.
     */
    public void update(String content, String lat, String lon, RequestListener listener) {
        post("statuses/update", listener, "status", content, "lat", lat, "long", lon);
    }

    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        post("statuses/upload", listener, "status", content, "pic", bitmap, "lat", lat, "long", lon);
    }

    public void uploadUrlText(String status, String imageUrl, String pic_id, String lat, String lon,
            RequestListener listener) {
        post("statuses/upload_url_text", listener, "status", status, "url", imageUrl, "pic_id", pic_id,
                "lat", lat, "long", lon);
    }
}
