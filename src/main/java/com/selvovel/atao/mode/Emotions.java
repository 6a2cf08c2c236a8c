/*
 * Holds one emoticon entry and turns a JSON array of emoticon objects into a list of them. Parse
 * copies each field only when its key is present and not null, so missing keys leave strings null
 * and booleans false. On malformed input it prints the stack trace and returns the entries read
 * before the failure, possibly an empty list, but never null.
 */
package com.selvovel.atao.mode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情
 */
public class Emotions {

    /**
     * 表情的文字
     */
    public String phrase;

    public String type;

    /**
     * 表情的图片的完整url
     */
    public String url;

    /**
     * 是否为热门表情
     */
    public boolean hot;

    public boolean common;

    public String category;

    public String icon;

    public String value;

    public String picid;


    /**
     * json 解析表情集合
     */
    public static ArrayList<Emotions> Parse(String json){

        ArrayList<Emotions> elist = new ArrayList<Emotions>();

        try {
            JSONArray jsonArray = new JSONArray(json);

            for(int i=0;i<jsonArray.length(); i++){

                // An element that is not an object throws JSONException, ending the loop; entries
                // already added are kept.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if(jsonObject!=null){
                    Emotions e= new Emotions();
                    if(!jsonObject.isNull("phrase")){
                        e.phrase = jsonObject.getString("phrase");
                    }
                    if(!jsonObject.isNull("type")){
                        e.type = jsonObject.getString("type");
                    }
                    if(!jsonObject.isNull("url")){
                        e.url = jsonObject.getString("url");
                    }
                    if(!jsonObject.isNull("hot")){
                        // org.json also accepts the strings "true" or "false" in any case here;
                        // any other value throws and stops the loop.
                        e.hot = jsonObject.getBoolean("hot");
                    }
                    if(!jsonObject.isNull("common")){
                        e.common = jsonObject.getBoolean("common");
                    }
                    if(!jsonObject.isNull("category")){
                        e.category = jsonObject.getString("category");
                    }
                    if(!jsonObject.isNull("icon")){
                        e.icon = jsonObject.getString("icon");
                    }
                    if(!jsonObject.isNull("value")){
                        e.value = jsonObject.getString("value");
                    }
                    if(!jsonObject.isNull("picid")){
                        e.picid = jsonObject.getString("picid");
                    }
                    elist.add(e);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return elist;
    }

}
