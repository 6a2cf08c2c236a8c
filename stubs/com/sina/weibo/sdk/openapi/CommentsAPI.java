/* Replacement of the Weibo SDK's CommentsAPI, written from the app's calls: the comments endpoints. */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class CommentsAPI extends OpenApiBase {

    public CommentsAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void show(long id, long since_id, long max_id, int count, int page, int authorType,
            RequestListener listener) {
        get("comments/show", listener, "id", id, "since_id", since_id, "max_id", max_id, "count", count,
                "page", page, "filter_by_author", authorType);
    }

    public void byME(long since_id, long max_id, int count, int page, int sourceType, RequestListener listener) {
        get("comments/by_me", listener, "since_id", since_id, "max_id", max_id, "count", count, "page", page,
                "filter_by_source", sourceType);
    }

    public void mentions(long since_id, long max_id, int count, int page, int authorType, int sourceType,
            RequestListener listener) {
        get("comments/mentions", listener, "since_id", since_id, "max_id", max_id, "count", count, "page", page,
                "filter_by_author", authorType, "filter_by_source", sourceType);
    }

    public void create(String comment, long id, boolean comment_ori, RequestListener listener) {
        post("comments/create", listener, "comment", comment, "id", id, "comment_ori", comment_ori);
    }

    public void reply(long cid, long id, String comment, boolean without_mention, boolean comment_ori,
            RequestListener listener) {
        post("comments/reply", listener, "cid", cid, "id", id, "comment", comment, "without_mention", without_mention,
                "comment_ori", comment_ori);
    }

    public void destroy(long cid, RequestListener listener) {
        post("comments/destroy", listener, "cid", cid);
    }
}
