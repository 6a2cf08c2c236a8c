/*
 * Shows the pictures of the status held in MyApplication in a full-window WebView page loaded from
 * the app's assets. onCreate turns the status's picture URLs into large-image URLs and packs them
 * as JSON. It exposes that JSON, the start index from the "index" extra and the screen size to the
 * page through the object named mAndroid. The page can close the activity through colseForAndroid,
 * and its JavaScript alerts are shown as native dialogs.
 */
package com.selvovel.atao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sina.weibo.sdk.openapi.models.Status;
import com.weibo.atao.R;
import com.selvovel.atao.Tools.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosActivity extends Activity {
    private WebView web;
    private ArrayList<String> list;
    private Status s;
    private int position;
    private String json;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photosactivity);
        web = (WebView) findViewById(R.id.photos_web);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Sizes the window to the full display width and height.
        lp.width = getWindowManager().getDefaultDisplay().getWidth();
        lp.height = getWindowManager().getDefaultDisplay().getHeight();
        w.setAttributes(lp);
        web.setBackgroundColor(0);
        web.getSettings().setJavaScriptEnabled(true);
        web.removeJavascriptInterface("searchBoxJavaBredge_");
        // Added before loadUrl so the page can call the mAndroid methods; getData returns null
        // until json is set further below.
        web.addJavascriptInterface(new JsInterface(), "mAndroid");
        web.loadUrl("file:///android_asset/photo/index.html");
        s = MyApplication.getmApplication().getStatus();
        // Index of the picture to open first, handed to the page by getPosition.
        position = getIntent().getExtras().getInt("index");
        if (s != null) {
            list = new ArrayList<String>();
            // Every entry of pic_urls is used when present, otherwise the single thumbnail_pic.
            // With neither, list stays empty and the JSON holds an empty urls array.
            if (s.pic_urls != null && s.pic_urls.size() > 0) {
                for (int i = 0; i < s.pic_urls.size(); i++) {
                    list.add(Utils.getlargeImage(s.pic_urls.get(i)));
                }
            } else if (s.thumbnail_pic != null) {
                list.add(Utils.getlargeImage(s.thumbnail_pic));
            }
            json = petToJson();
        }
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(PhotosActivity.this).setTitle("").setMessage(message).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        result.confirm();
                    }
                });
                localBuilder.setCancelable(false);
                localBuilder.create();
                localBuilder.show();
                return true;
            }
        });
    }

    /**
     * Builds {"urls":[{"image":url},...]} from list, e.g. two pictures give
     * {"urls":[{"image":"a"},{"image":"b"}]}. On a JSONException the empty string is returned.
     */
    public String petToJson() {
        String jsonresult = "";
        JSONObject jObj = new JSONObject();
        try {
            JSONObject jsonObj;
            JSONArray jsonarray = new JSONArray();
            for (int j = 0; j < list.size(); j++) {
                jsonObj = new JSONObject();
                jsonObj.put("image", list.get(j));
                jsonarray.put(jsonObj);
            }
            jObj.put("urls", jsonarray);
            jsonresult = jObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonresult;
    }

    public final class JsInterface {
        @JavascriptInterface
        public String getData() {
            return json;
        }

        @JavascriptInterface
        public int getPosition() {
            return position;
        }

        @JavascriptInterface
        public int getWidth() {
            return getWindowManager().getDefaultDisplay().getWidth();
        }

        @JavascriptInterface
        public int getHeight() {
            // Reports 60% of the display height, e.g. 1152 for a 1920-pixel-high screen.
            return (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6);
        }

        @JavascriptInterface
        public void colseForAndroid() {
            // JavaScript interface methods run on a background thread, so finish is posted to the
            // UI thread.
            PhotosActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PhotosActivity.this.finish();
                }
            });
        }


    }

}
