/* Replacement of the Weibo SDK's CommentList model: one page of comments and the number of all. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class CommentList {
    public ArrayList<Comment> commentList = new ArrayList<Comment>();
    public int total_number;

    /** Null when the text is not a list of comments. */
    public static CommentList parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            CommentList list = new CommentList();
            list.total_number = o.optInt("total_number");
            JSONArray a = o.getJSONArray("comments");
            for (int i = 0; i < a.length(); i++) {
                list.commentList.add(Comment.parse(a.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
