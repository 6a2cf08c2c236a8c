/*
 * Stand-in for the Weibo SDK's SsoHandler (sign-in services are not rebuilt): asks for an account
 * name in a plain dialog and gets that account's token from the API's oauth2/access_token at the
 * address of the setting weibo.api.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoHandler {
    private final Activity mActivity;
    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    /**
     * The Weibo SDK signs in through the Weibo app or its web authorisation page, but this stub
     * only asks for an account name in a dialog.
     */
    public void authorize(final WeiboAuthListener listener) {
        final EditText name = new EditText(mActivity);
        name.setHint("账号");
        new AlertDialog.Builder(mActivity)
                .setTitle("登录微博")
                .setView(name)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestToken(name.getText().toString().trim(), listener);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    private void requestToken(String account, final WeiboAuthListener listener) {
        WeiboRequest.send("POST", "oauth2/access_token", new RequestListener() {
            @Override
            public void onComplete(String response) {
                try {
                    JSONObject o = new JSONObject(response);
                    Bundle values = new Bundle();
                    values.putString("uid", o.getString("uid"));
                    values.putString("access_token", o.getString("access_token"));
                    values.putString("expires_in", o.getString("expires_in"));
                    listener.onComplete(values);
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(response));
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                listener.onWeiboException(e);
            }
        }, "client_id", mAuthInfo.getAppKey(), "grant_type", "password", "username", account);
    }
}
