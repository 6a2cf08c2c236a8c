/* Replacement of the Weibo SDK's place of a status, written from the app's reads: title and url. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class Poi {
    public String title;
    public String url;

    public static Poi parse(JSONObject o) {
        if (o == null) {
            return null;
        }
        Poi p = new Poi();
        p.title = o.optString("title");
        p.url = o.optString("url");
        return p;
    }
}
