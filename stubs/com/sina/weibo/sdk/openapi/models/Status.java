/* Replacement of the Weibo SDK's Status model, written from the app's reads: one status. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Status {
    public String id;
    public String text;
    public String created_at;
    public String source;
    public User user;
    public Status retweeted_status;
    /** The thumbnail address of each picture. */
    public ArrayList<String> pic_urls;
    public String thumbnail_pic;
    public String bmiddle_pic;
    public String original_pic;
    public int comments_count;
    public int reposts_count;
    public Poi poi;

    public static Status parse(String json) {
        try {
            return parse(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static Status parse(JSONObject o) {
        if (o == null) {
            return null;
        }
        Status s = new Status();
        s.id = o.optString("id");
        s.text = o.optString("text");
        s.created_at = o.optString("created_at");
        s.source = o.optString("source");
        s.user = User.parse(o.optJSONObject("user"));
        s.retweeted_status = parse(o.optJSONObject("retweeted_status"));
        s.thumbnail_pic = o.optString("thumbnail_pic", null);
        s.bmiddle_pic = o.optString("bmiddle_pic", null);
        s.original_pic = o.optString("original_pic", null);
        s.comments_count = o.optInt("comments_count");
        s.reposts_count = o.optInt("reposts_count");
        s.poi = Poi.parse(o.optJSONObject("poi"));
        s.pic_urls = new ArrayList<String>();
        JSONArray pics = o.optJSONArray("pic_urls");
        for (int i = 0; pics != null && i < pics.length(); i++) {
            JSONObject p = pics.optJSONObject(i);
            if (p != null) {
                s.pic_urls.add(p.optString("thumbnail_pic"));
            }
        }
        return s;
    }
}
