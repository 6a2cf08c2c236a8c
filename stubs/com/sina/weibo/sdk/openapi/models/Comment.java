/* Replacement of the Weibo SDK's Comment model, written from the app's reads: one comment. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class Comment {
    public String id;
    public String text;
    public String created_at;
    public User user;
    public Status status;

    public static Comment parse(JSONObject o) {
        Comment c = new Comment();
        c.id = o.optString("id");
        c.text = o.optString("text");
        c.created_at = o.optString("created_at");
        c.user = User.parse(o.optJSONObject("user"));
        c.status = Status.parse(o.optJSONObject("status"));
        return c;
    }
}
