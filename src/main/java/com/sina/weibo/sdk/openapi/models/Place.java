/*
 * Turns a JSON array string into a Place. It reads the first element's "object", whose own
 * "object" field holds a second JSON document, and takes summary, position and the mobile card's
 * pic and contents from it. Any JSONException is printed and the partly filled Place is returned.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place {
	public  String pic;
	public  String position;
	public  String contents;
	public  String summary;
	
	public static Place Parse(String jsonstring){
		Place p=new Place();
		try {
			JSONArray ja=new JSONArray(jsonstring);
			if(ja.getJSONObject(0)!=null&&!ja.getJSONObject(0).isNull("object")){
				JSONObject jspice=ja.getJSONObject(0).getJSONObject("object");
				if(jspice!=null&&!jspice.isNull("object")){
					// the inner "object" is itself a JSON string
					JSONObject jopspice=new JSONObject(jspice.getString("object"));
					p.summary=jopspice.getString("summary");
					p.position=jopspice.getString("position");
					// The pic and contents fields are only set when "mobile" exists and holds a
					// non-null "card"; otherwise they stay null.
					if(!jopspice.isNull("mobile")&&!jopspice.getJSONObject("mobile").isNull("card")){
						String mobile=jopspice.getString("mobile");
						JSONObject mobicard=new JSONObject(mobile);
						JSONObject jscard=mobicard.getJSONObject("card");
						// Backslashes are removed from the picture URL text.
						p.pic=jscard.getString("pic").replace("\\", "");
						p.contents=jscard.getString("contents");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return p;
	}
}
