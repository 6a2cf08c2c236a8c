/* Replacement of the Weibo SDK's StatusList model: one page of statuses and the number of all. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StatusList {
    public ArrayList<Status> statusList = new ArrayList<Status>();
    public int total_number;

    /** Null when the text is not a list of statuses. */
    public static StatusList parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            StatusList list = new StatusList();
            list.total_number = o.optInt("total_number");
            JSONArray a = o.getJSONArray("statuses");
            for (int i = 0; i < a.length(); i++) {
                list.statusList.add(Status.parse(a.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
