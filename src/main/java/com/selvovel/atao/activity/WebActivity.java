/*
 * Opens the URL from the "murl" extra in a WebView. When the "isfoot" extra is false, it first
 * asks the Weibo short-URL API to expand the URL, loads the long form, and falls back to the
 * original URL if the request fails. A loading dialog is dismissed when a page finishes or fails.
 * Every link followed stays inside the same WebView. The toolbar up button and the Back key both
 * destroy the WebView and finish.
 */
package com.selvovel.atao.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.ShortUrlAPI;
import com.weibo.atao.R;
import com.selvovel.atao.Tools.Utils;
import com.selvovel.atao.weibo.AccessTokenKeeper;
import com.selvovel.atao.weibo.LongUrl;

public class WebActivity extends BaseActivity {
	private String url;
	private boolean isLong;
	private Dialog dialog;
	private Toolbar toolbar;
	private WebView web;
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url=getIntent().getStringExtra("murl");
		// Defaults to false when the extra is absent, which sends the URL through expansion.
		isLong=getIntent().getBooleanExtra("isfoot", false);
		setContentView(R.layout.webactivity);
		toolbar=(Toolbar) findViewById(R.id.webactivity_toolbar);
		setSupportActionBar(toolbar);
		setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTranslucentStatus(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				web.destroy();
				finish();
			}
		});
		web=(WebView) findViewById(R.id.web);
		final WebSettings setting=web.getSettings();
		setting.setJavaScriptEnabled(true);
		// Removes the "searchBoxJavaBridge_" JavaScript object by name, because JavaScript is
		// enabled just above.
		web.removeJavascriptInterface("searchBoxJavaBridge_");
		web.setWebViewClient(new WebViewClient() {
			@Override

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps every navigation inside this
				// WebView instead of handing it to another app.
				web.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				web.setVisibility(View.VISIBLE);
				// Skips the dismiss once the activity is finishing, so a late callback does not
				// touch a dialog whose window is going away.
				if (dialog!=null&&!isFinishing()) {
					dialog.dismiss();
				}
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (dialog!=null&&!isFinishing()) {
					dialog.dismiss();
				}
				Toast.makeText(WebActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
		dialog=Utils.newsLoadDialog(this);
		if (!isLong) {
			getLongUrl("YOUR_WEIBO_APP_KEY",this,url);
		}else{
			web.loadUrl(url);
		}
	}

	

	/**
	 * 获取长连接
	 * */
	public void getLongUrl(String key, Activity context, final String url) {
		// The token is read and passed on without checking that it is valid. A rejected request
		// reaches onWeiboException, which loads the unexpanded URL.
		Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(context);
		ShortUrlAPI sp = new ShortUrlAPI(context, key, mAccessToken);
		String[] urls = {url};
		sp.expand(urls, new RequestListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
				web.loadUrl(url);
			}
			
			@Override
			public void onComplete(String json) {
				// Parses the expansion response and loads the long URL it contains in place of the
				// short one.
				LongUrl longurl = LongUrl.parse(json);
				web.loadUrl(longurl.getUrl_long());
			}
		});

	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports page resume and pause to the Baidu statistics library so it can time this
		// screen.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onDestroy() {
		web.destroy();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// 监听到返回按钮点击事件
			if ((keyCode == KeyEvent.KEYCODE_BACK )) {
				web.destroy();
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
