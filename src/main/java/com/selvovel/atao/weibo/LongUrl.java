package com.selvovel.atao.weibo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短链接展开结果: the first entry of short_url/expand.
 */
public class LongUrl {
    private String url_short = "";
    private String url_long = "";
    private boolean result;

    /** Never null; a body that cannot be read gives empty addresses. */
    public static LongUrl parse(String json) {
        LongUrl l = new LongUrl();
        try {
            JSONObject o = new JSONObject(json).getJSONArray("urls").getJSONObject(0);
            l.url_short = o.optString("url_short");
            l.url_long = o.optString("url_long");
            l.result = o.optBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return l;
    }

    /** The long address, or the short one when the link did not expand. */
    public String getUrl_long() {
        return result && url_long.length() > 0 ? url_long : url_short;
    }
}
