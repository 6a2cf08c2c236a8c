/* Replacement of the Weibo SDK's FavoriteList model: one page of favourites and the number of all. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class FavoriteList {
    public ArrayList<Favorite> favoriteList = new ArrayList<Favorite>();
    public int total_number;

    /** Null when the text is not a list of favourites. */
    public static FavoriteList parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            FavoriteList list = new FavoriteList();
            list.total_number = o.optInt("total_number");
            JSONArray a = o.getJSONArray("favorites");
            for (int i = 0; i < a.length(); i++) {
                list.favoriteList.add(Favorite.parse(a.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
