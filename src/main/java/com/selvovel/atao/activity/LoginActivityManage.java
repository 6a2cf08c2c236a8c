/*
 * Account screen that signs a user in to Weibo or switches accounts. A tap on the login button
 * starts single-sign-on authorisation, with mAuthListener as the callback. On success the listener
 * stores the token through AccessTokenKeeper, closes any running MainActivity, starts a fresh one
 * and then closes itself. Failure and cancellation only show a toast and leave this screen open
 * for another try.
 */
package com.selvovel.atao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.selvovel.atao.weibo.AccessTokenKeeper;
import com.weibo.atao.MainActivity;
import com.weibo.atao.R;

/**
 * 登录和切换账号: authorises, stores the token and opens the main screen for it.
 */
public class LoginActivityManage extends BaseActivity {
    /**
     * Passed to AuthInfo together with the scope; OAuth2 requires it to match the redirect address
     * the app is registered with.
     */
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "all";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.login_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("账号管理");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new AuthInfo and SsoHandler are built on every tap, and the handler reports
                // its outcome to mAuthListener.
                AuthInfo info = new AuthInfo(LoginActivityManage.this, "YOUR_WEIBO_APP_KEY", REDIRECT_URL, SCOPE);
                new SsoHandler(LoginActivityManage.this, info).authorize(mAuthListener);
            }
        });
    }

    private WeiboAuthListener mAuthListener = new WeiboAuthListener() {
        @Override
        public void onComplete(Bundle values) {
            // parseAccessToken reads the token fields from the returned bundle. A bundle without a
            // usable, unexpired session fails isSessionValid and is treated like an error, so
            // nothing is stored.
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
            if (!token.isSessionValid()) {
                Toast.makeText(LoginActivityManage.this, "登录失败", Toast.LENGTH_SHORT).show();
                return;
            }
            // The token is saved before MainActivity starts, so it is already in storage when the
            // new main screen opens.
            AccessTokenKeeper.writeAccessToken(LoginActivityManage.this, token);
            // The old main screen was built for the old token, so it is replaced.
            if (MainActivity.instance != null) {
                MainActivity.instance.finish();
            }
            startActivity(new Intent(LoginActivityManage.this, MainActivity.class));
            // Finishing after startActivity takes the login screen off the back stack, so back
            // from the new main screen does not return here.
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // An SDK error shows the same message as an invalid token; nothing is stored.
            Toast.makeText(LoginActivityManage.this, "登录失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivityManage.this, "取消登录", Toast.LENGTH_SHORT).show();
        }
    };
}
