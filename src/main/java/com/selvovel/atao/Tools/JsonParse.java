/*
 * Turns Weibo API response bodies into lists of SDK User objects. userListPare reads the "users"
 * array of an object body and swallows parse errors, so callers get a list that may be empty or
 * partial but is never null. searchUserListPare reads a bare array whose entries are either user
 * suggestions or topic suggestions, and reports an unreadable body with null instead.
 */
package com.selvovel.atao.Tools;

import com.sina.weibo.sdk.openapi.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 用户列表解析
 */
public class JsonParse {

    /**
     * Parses {"users":[...]} of friendships/friends and followers; never null.
     */
    public static ArrayList<User> userListPare(String json) {
        ArrayList<User> list = new ArrayList<User>();
        try {
            // An object without a "users" key throws here, so an error body such as {"error":"x"}
            // yields an empty list.
            JSONArray users = new JSONObject(json).getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                // Entries parsed before a failing one stay in the list, because the catch only
                // ends the loop.
                list.add(User.parse(users.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Parses the array of search/suggestions/users ({screen_name, followers_count, uid}) or of
     * search/suggestions/statuses ({suggestion, count}); null when it is not an array.
     */
    public static ArrayList<User> searchUserListPare(String json) {
        try {
            JSONArray a = new JSONArray(json);
            ArrayList<User> list = new ArrayList<User>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                User u = new User();
                // The entry's shape picks the fields. An entry with "suggestion" is a topic
                // suggestion and leaves screen_name and id unset. Any other entry is read as a
                // user, with "uid" copied into id as a string.
                if (o.has("suggestion")) {
                    u.suggestion = o.getString("suggestion");
                    u.count = o.optInt("count");
                } else {
                    u.screen_name = o.optString("screen_name");
                    u.followers_count = o.optInt("followers_count");
                    u.id = o.optString("uid");
                }
                // Set on both kinds of entry, so no entry from this parser carries a null
                // avatar_hd.
                u.avatar_hd = "";
                list.add(u);
            }
            return list;
        } catch (JSONException e) {
            // A body that is not an array, or an entry that is not an object, gives null rather
            // than a partial list.
            return null;
        }
    }
}
