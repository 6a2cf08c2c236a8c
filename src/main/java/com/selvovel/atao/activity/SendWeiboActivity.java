/*
 * Composes and sends a Weibo post, comment, repost or reply, chosen by the integer "action" extra.
 * onCreate reads the token, the status shared through MyApplication and the intent extras, which
 * must be present because getExtras() is dereferenced directly. initFindById wires the views and
 * initData then sets the title, hints and prefilled text; both run before the text watcher is
 * attached. The picker checkbox and the preview image launch the system image picker, and
 * onActivityResult decodes the chosen image into bitmap. The send button from the options menu
 * checks the length and calls the WeiboAction method that matches action, then finishes.
 */
package com.selvovel.atao.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.Status;
import com.weibo.atao.R;
import com.selvovel.atao.Tools.Utils;
import com.selvovel.atao.Tools.WeiboAction;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.io.IOException;
import java.io.InputStream;

public class SendWeiboActivity extends BaseActivity {
	private MyApplication myApp;
	private Toolbar toolbar;
	private EditText edit;
	private TextView cout;
	private Button btn;
	private SimpleDraweeView image;
	private SimpleDraweeView weiboimage;
	private RelativeLayout weibolayout;
	private TextView name;
	private TextView content;
	private CheckBox box;
	private CheckBox addimage;
	/**
	 * Status from MyApplication. Actions 1, 2 and 3 parse its id when sending, and action 2 also
	 * uses it for the preview.
	 */
	private Status s;
	private String username;
	private String suggestion;
	private int action;
	private Bitmap bitmap;
	/**
	 * Becomes true once a picked image has decoded. Until then, checking addimage opens the picker
	 * instead of showing a preview.
	 */
	private boolean isAdd;
	private Oauth2AccessToken mAccessToken;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		myApp = MyApplication.getmApplication();
		super.onCreate(savedInstanceState);
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		setContentView(R.layout.sendweibo);
		toolbar = (Toolbar) findViewById(R.id.sendweibo_toolbar);
		setSupportActionBar(toolbar);
		setTranslucentStatus(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SendWeiboActivity.this.finish();
			}
		});
		s = myApp.getStatus();
		username = getIntent().getExtras().getString("name");
		suggestion = getIntent().getExtras().getString("suggestion");
		action = getIntent().getExtras().getInt("action");
		initFindById();
		initData();
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The counter is marked selected when getTextLong returns 0 or less. The send
				// button rejects only values below 0.
				int c = Utils.getTextLong(s.toString().length());
				if (c > 0) {
					cout.setSelected(false);
				} else {
					cout.setSelected(true);
				}
				cout.setText(c + "X");
			}
		});
		// Restores the checkbox state that onSaveInstanceState stored under "checked".
		if (savedInstanceState != null) {
			addimage.setChecked(savedInstanceState.getBoolean("checked"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("checked", addimage.isChecked());
	}

	public void initData() {
		// An action outside 0 to 4 keeps the layout defaults and gets no title or hint.
		switch (action) {
		case 0:
			box.setVisibility(View.GONE);
			edit.setHint("分享新鲜事...");
			setTitle("发微博");
			break;
		case 1:
			addimage.setVisibility(View.GONE);
			setTitle("评论微博");
			box.setVisibility(View.VISIBLE);
			box.setText("同时转发");
			edit.setHint("写评论...");
			break;
		case 2:
			addimage.setVisibility(View.GONE);
			setTitle("转发微博");
			box.setVisibility(View.VISIBLE);
			box.setText("同时评论");
			if (s != null) {
				String title = "";
				if (s.poi != null) {
					title = s.poi.title;
				}
				// For a status that is itself a repost, the edit is prefilled with "//@author
				// text" to keep the chain. The preview shows the inner status and its first
				// picture.
				if (s.retweeted_status != null) {
					edit.setText(Utils.sortNick("//@" + s.user.name + " "
							+ s.text, R.attr.colorAccent, this, null,
							s.user.id, 0, title));
					weibolayout.setVisibility(View.VISIBLE);
					name.setText("@" + s.retweeted_status.user.name);
					content.setText(s.retweeted_status.text);
					if (s.retweeted_status.pic_urls != null
							&& s.retweeted_status.pic_urls.size() > 0) {
						Uri uri = Uri.parse(s.retweeted_status.pic_urls.get(0));
						image.setImageURI(uri);
					} else {
						image.setVisibility(View.GONE);
					}
				} else {
					edit.setHint("说说分享心得...");
					weibolayout.setVisibility(View.VISIBLE);
					String title1 = "";
					if (s.poi != null) {
						title1 = s.poi.title;
					}
					// A deleted status has no author to name.
					name.setText(Utils.sortNick("@" + (s.user == null ? "" : s.user.name),
							R.attr.colorAccent, this, null, s.user == null ? null : s.user.id, 0,
							title1));
					// A plain status is previewed directly, with its first picture if it has one.
					content.setText(s.text);
					if (s.pic_urls != null && s.pic_urls.size() > 0) {
						Uri uri = Uri.parse(s.pic_urls.get(0));
						image.setImageURI(uri);
					} else {
						image.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3:
			edit.setHint("写评论...");
			setTitle("回复评论");
			box.setText("同时转发");
			addimage.setVisibility(View.GONE);
			break;
		case 4:
			box.setVisibility(View.GONE);
			// The suggestion is wrapped as a topic, for example "abc" becomes "#abc#".
			edit.setText("#" + suggestion + "#");
			setTitle("发微博");
			break;
		}
		// Computed here because the text watcher is attached only after initData, so prefilled
		// text would otherwise leave the counter unset.
		int c = Utils.getTextLong(edit.getText().toString().length());
		if (c > 0) {
			cout.setSelected(false);
		} else {
			cout.setSelected(true);
		}
		cout.setText(c + "X");
	}

	public void initFindById() {
		edit = (EditText) findViewById(R.id.sendweibo_edit);
		cout = (TextView) findViewById(R.id.sendweibo_cout);
		name = (TextView) findViewById(R.id.sendweibo_name);
		content = (TextView) findViewById(R.id.sendweibo_content);
		weibolayout = (RelativeLayout) findViewById(R.id.sendweibo_weibo);
		image = (SimpleDraweeView) findViewById(R.id.sendweibo_image);
		weiboimage = (SimpleDraweeView) findViewById(R.id.sendweibo_weiboimage);
		box = (CheckBox) findViewById(R.id.sendweibo_box);
		addimage = (CheckBox) findViewById(R.id.sendweibo_addimage);
		addimage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked) {
					// No picture picked yet: open the picker instead of checking
					if (!isAdd) {
						// Unchecking re-enters this listener with false and hides the preview.
						// onActivityResult checks the box again only after a successful decode.
						addimage.setChecked(false);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(intent, 1);
					} else {
						weiboimage.setVisibility(View.VISIBLE);
					}
				} else {
					weiboimage.setVisibility(View.GONE);
				}
			}
		});
		// Tapping the preview picks a new image with the same request code 1, so the result takes
		// the same path.
		weiboimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestcode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestcode == 1) {
			if (data != null) {
				ContentResolver cr = this.getContentResolver();
				Uri uri = data.getData();
				try {
					// The whole image is decoded into memory. An undecodable stream gives null and
					// unchecks the box, and a missing or unreadable file is only logged.
					InputStream in = cr.openInputStream(uri);
					// Any earlier bitmap is replaced by the new one.
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						weiboimage.setImageBitmap(bitmap);
						weiboimage.setVisibility(View.VISIBLE);
						isAdd = true;
						// isAdd is set before setChecked(true), so the listener takes the branch
						// that shows the preview instead of reopening the picker.
						addimage.setChecked(true);
					} else {
						addimage.setChecked(false);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestcode, resultCode, data);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		new MenuInflater(this).inflate(R.menu.userweibo_menu, menu);
		MenuItem item = menu.findItem(R.id.action_bar_subtitle);
		btn = (Button) item.getActionView().findViewById(R.id.sendbtn);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ObjectAnimator.ofFloat(btn, View.ALPHA, 0, 1)
							.setDuration(100).start();
					// A negative value from getTextLong means the text is over the limit.
					if (Utils.getTextLong(edit.getText().toString().length()) < 0) {
						Toast.makeText(SendWeiboActivity.this, "最多可以输入140个字",
								Toast.LENGTH_SHORT).show();
					} else {
						switch (action) {
						case 0:
							if (edit.getText().toString().equals("")) {
								Toast.makeText(SendWeiboActivity.this, "输入内容为空",
										Toast.LENGTH_SHORT).show();
							} else {
								// The picture is sent only when the box is checked and a bitmap
								// has decoded. Otherwise the post is text only.
								if (addimage.isChecked() && bitmap != null) {
									WeiboAction.addWeiboPhotos(
											SendWeiboActivity.this,
											"YOUR_APP_KEY", mAccessToken,
											edit.getText().toString(), bitmap,
											null, null);
								} else {
									WeiboAction.addWeibo(
											SendWeiboActivity.this,
											"YOUR_APP_KEY", mAccessToken,
											edit.getText().toString(), null,
											null);
								}
								finish();
							}
							break;
						case 1:
							if (edit.getText().toString().equals("")) {
								Toast.makeText(SendWeiboActivity.this, "输入内容为空",
										Toast.LENGTH_SHORT).show();
							} else {
								// A checked box sends a repost with final argument 1 in place of a
								// plain comment.
								if (box.isChecked()) {
									WeiboAction.repostWeibo(
											SendWeiboActivity.this,
											"YOUR_APP_KEY", mAccessToken,
											Long.parseLong(s.id), edit
													.getText().toString(), 1);
									finish();
								} else {
									WeiboAction.commentWeibo(
											SendWeiboActivity.this,
											"YOUR_APP_KEY", mAccessToken,
											Long.parseLong(s.id), edit
													.getText().toString());
									finish();
								}
							}
							break;
						case 2:
							if (edit.getText().toString().equals("")) {
								// An empty repost gets default text, so action 2 always sends
								// without a toast.
								edit.setText("转发微博");
							}
							// Both branches repost; the final argument is 1 when box is checked
							// and 0 otherwise.
							if (box.isChecked()) {
								WeiboAction.repostWeibo(SendWeiboActivity.this,
										"YOUR_APP_KEY", mAccessToken, Long
												.parseLong(s.id), edit.getText()
												.toString(), 1);
								finish();
							} else {
								WeiboAction.repostWeibo(SendWeiboActivity.this,
										"YOUR_APP_KEY", mAccessToken, Long
												.parseLong(s.id), edit.getText()
												.toString(), 0);
								finish();
							}
							break;
						case 3:
							if (edit.getText().toString().equals("")) {
								Toast.makeText(SendWeiboActivity.this, "输入内容为空",
										Toast.LENGTH_SHORT).show();
							} else {
								if (box.isChecked()) {
									WeiboAction.repostWeibo(
											SendWeiboActivity.this,
											"YOUR_APP_KEY", mAccessToken,
											Long.parseLong(s.id), "@" + username
													+ " "
													+ edit.getText().toString(),
											1);
									finish();
								} else {
									WeiboAction.commentWeibo(
											SendWeiboActivity.this,
											"YOUR_APP_KEY", mAccessToken,
											Long.parseLong(s.id), "@" + username
													+ " "
													+ edit.getText().toString());
									finish();
								}
							}
							break;
						case 4:
							if (edit.getText().toString().equals("")) {
								Toast.makeText(SendWeiboActivity.this, "输入内容为空",
										Toast.LENGTH_SHORT).show();
							} else {
								if (addimage.isChecked() && bitmap != null) {
									WeiboAction.addWeiboPhotos(
											SendWeiboActivity.this,
											"YOUR_APP_KEY", mAccessToken,
											edit.getText().toString(), bitmap,
											null, null);
								} else {
									WeiboAction.addWeibo(
											SendWeiboActivity.this,
											"YOUR_APP_KEY", mAccessToken,
											edit.getText().toString(), null,
											null);
								}
								finish();
							}
							break;
						}
					}
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}
}
