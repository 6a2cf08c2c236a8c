/* Replacement of the Weibo SDK's Favorite model: a favourited status. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class Favorite {
    public Status status;
    public String favorited_time;

    public static Favorite parse(JSONObject o) {
        Favorite f = new Favorite();
        f.status = Status.parse(o.optJSONObject("status"));
        f.favorited_time = o.optString("favorited_time");
        return f;
    }
}
