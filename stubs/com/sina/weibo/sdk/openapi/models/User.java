/* Replacement of the Weibo SDK's User model, written from the app's reads: one account. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String id;
    public String screen_name;
    public String name;
    public String avatar_hd;
    public String profile_image_url;
    public String cover_image_phone;
    public String gender;
    public String location;
    public String description;
    public String url;
    public boolean verified;
    public String verified_reason;
    public int statuses_count;
    public int friends_count;
    public int followers_count;
    /** Whether the signed-in account follows this user. */
    public boolean following;
    /** Topic of a status search suggestion, and how many statuses carry it. */
    public String suggestion;
    public int count;

    /** Null when the text is not a user object. */
    public static User parse(String json) {
        try {
            return parse(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static User parse(JSONObject o) {
        if (o == null) {
            return null;
        }
        User u = new User();
        u.id = o.optString("id");
        u.screen_name = o.optString("screen_name");
        u.name = o.optString("name");
        u.avatar_hd = o.optString("avatar_hd");
        u.profile_image_url = o.optString("profile_image_url");
        u.cover_image_phone = o.optString("cover_image_phone");
        u.gender = o.optString("gender");
        u.location = o.optString("location");
        u.description = o.optString("description");
        u.url = o.optString("url");
        u.verified = o.optBoolean("verified");
        u.verified_reason = o.optString("verified_reason");
        u.statuses_count = o.optInt("statuses_count");
        u.friends_count = o.optInt("friends_count");
        u.followers_count = o.optInt("followers_count");
        u.following = o.optBoolean("following");
        return u;
    }
}
