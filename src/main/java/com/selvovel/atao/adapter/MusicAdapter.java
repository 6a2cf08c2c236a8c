/*
 * Binds Weibo Status posts to weibo_item rows: the author's avatar and name, the formatted text,
 * the time and source, an optional picture grid, and an optional nested block for a retweeted post
 * with its own text and grid. onBindViewHolder also attaches per-row handlers. An overflow menu
 * calls WeiboAction or starts SendWeiboActivity, but only while a stored access token is valid.
 * Avatar taps open UserActivity and picture taps open PhotosActivity. The chosen Status reaches
 * those screens through MyApplication.setStatus, not the intent. Row taps go to one static
 * WeiboItemListioner, with a flag that separates the main post from the retweet.
 */
package com.selvovel.atao.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.Status;
import com.weibo.atao.R;
import com.selvovel.atao.Tools.Utils;
import com.selvovel.atao.Tools.WeiboAction;
import com.selvovel.atao.activity.LoginActivityManage;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.activity.PhotosActivity;
import com.selvovel.atao.activity.SendWeiboActivity;
import com.selvovel.atao.activity.UserActivity;
import com.selvovel.atao.mode.SodukuGridView;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class MusicAdapter extends
		RecyclerView.Adapter<MusicAdapter.ViewHolder> {
	private ArrayList<Status> statusList;
	private Activity context;

	public MusicAdapter(ArrayList<Status> statusList, Activity context) {
		this.statusList = statusList;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can exist before the first load.
		return statusList == null ? 0 : statusList.size();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBindViewHolder(final  ViewHolder holder, int position) {
		final Status s = statusList.get(position);
		// The location title is handed to Utils.sortNick together with the text; it stays empty
		// when the post has no poi.
		String title = "";
		if (s.poi != null) {
			title = s.poi.title;
		}
		// Set before setText so that any clickable spans in the text built by Utils.sortNick
		// respond to taps.
		holder.context.setMovementMethod(LinkMovementMethod.getInstance());
		holder.context.setText(Utils.sortNick(s.text, R.attr.colorAccent,
				context, holder.context, s.user == null ? null : s.user.id, 1, title));
		// The time and the source are joined by two spaces, so a displayed time T and a source S
		// give "T  S".
		holder.time
				.setText(new StringBuilder(String.valueOf(Utils.displayWeiboTime(s.created_at)))
						.append("  ").append(Utils.sortSource(s.source))
						.toString());
		holder.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu pop = Utils.showWeiboMenu(context, holder.more,
						R.menu.weibo_menu);
				pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem m) {
						// The token is read again on every menu tap rather than at bind time, so a
						// login or logout after binding is respected; without a valid session
						// every entry opens LoginActivityManage instead.
						Oauth2AccessToken mAccessToken = AccessTokenKeeper
								.readAccessToken(context);
						if (mAccessToken != null
								&& mAccessToken.isSessionValid()) {
							switch (m.getItemId()) {
							case R.id.menu_copy:
								ClipboardManager clip = (ClipboardManager) context
										.getSystemService(Context.CLIPBOARD_SERVICE);
								clip.setText(s.text);
								Toast.makeText(context, "复制成功",
										Toast.LENGTH_SHORT).show();
								break;
							case R.id.menu_destroy:
								// s.user.id here and s.id below go through Long.parseLong, which
								// throws NumberFormatException for a non-numeric id.
								WeiboAction.deleteUser(context,
										"YOUR_WEIBO_APP_KEY", mAccessToken,
										Long.parseLong(s.user.id), s.user.name,
										null);
								break;
							case R.id.menu_soucang:
								WeiboAction.addFavorites(context,
										"YOUR_WEIBO_APP_KEY", mAccessToken,
										Long.parseLong(s.id));
								break;
							case R.id.menu_zhuanfa:
								// Forward and comment differ only in the "action" extra, 2 for
								// this one and 1 for the next; the status itself is passed through
								// MyApplication before the activity is started.
								MyApplication.getmApplication().setStatus(s);
								Intent intent = new Intent(context,
										SendWeiboActivity.class);
								Bundle b = new Bundle();
								b.putInt("action", 2);
								intent.putExtras(b);
								context.startActivity(intent);
								break;
							case R.id.menu_comments:
								MyApplication.getmApplication().setStatus(s);
								Intent cintent = new Intent(context,
										SendWeiboActivity.class);
								Bundle cb = new Bundle();
								cb.putInt("action", 1);
								cintent.putExtras(cb);
								context.startActivity(cintent);
								break;
							default:
								break;
							}
						} else {
							context.startActivity(new Intent(context,
									LoginActivityManage.class));
						}
						// Returning true marks every menu click as handled, including unknown ids
						// and the login redirect.
						return true;
					}
				});
			}
		});
		// Visibility is set in both branches because rows are recycled; a new StatusAdapter in
		// mode 2 is built on every bind from this post's pic_urls.
		if (s.pic_urls != null && s.pic_urls.size() > 0) {
			holder.recyclerview.setVisibility(View.VISIBLE);
			StatusAdapter adapter = new StatusAdapter(s.pic_urls, context, 2);
			holder.recyclerview.setAdapter(adapter);
			holder.recyclerview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position here is the tapped grid cell, not the list row; it is sent as
                    // "index" while the status itself goes through MyApplication.
                    MyApplication.getmApplication().setStatus(s);
                    Intent intent = new Intent(context,PhotosActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("index",position);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            });
		} else {
			holder.recyclerview.setVisibility(View.GONE);
		}
		if (s.user != null) {
			holder.name.setText(s.user.name);
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserActivity.class);
					// The profile screen is opened by nickname through the "nick" extra, not by
					// user id.
					intent.putExtra("nick", s.user.name);
					context.startActivity(intent);
				}
			});
			Uri uri = Uri.parse(s.user.avatar_hd);
			holder.icon.setImageURI(uri);
		}
		// The retweet block is shown only for reposts and hidden otherwise, so a recycled row
		// drops a previous repost.
		if (s.retweeted_status != null) {
			holder.other.setVisibility(View.VISIBLE);
			final Status ss = s.retweeted_status;

			if (ss.user != null) {
				String stitle = "";
				if (ss.poi != null) {
					stitle = ss.poi.title;
				}
				holder.ocontext.setMovementMethod(LinkMovementMethod
						.getInstance());
				// The original author is prefixed to the text: author "Bob" with text "hi" becomes
				// "@Bob:hi".
				holder.ocontext.setText(Utils.sortNick("@" + ss.user.name + ":"
						+ ss.text, R.attr.colorAccent, context,
						holder.ocontext, ss.user.id, 1, stitle));

			} else {
				// A retweeted post with no user shows a fixed notice text instead of its content.
				holder.ocontext.setText("抱歉，此微博已被作者删除。");
			}
			if (ss.pic_urls != null && ss.pic_urls.size() > 0) {
				holder.orecyclerview.setVisibility(View.VISIBLE);
				StatusAdapter adapter = new StatusAdapter(ss.pic_urls, context,
						2);
				holder.orecyclerview.setAdapter(adapter);
				holder.orecyclerview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The retweeted ss is stored here, not the outer s, which matches the grid
                        // built from ss.pic_urls.
                        MyApplication.getmApplication().setStatus(ss);
                        Intent intent = new Intent(context,PhotosActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("index",position);
                        intent.putExtras(b);
                        context.startActivity(intent);
                    }
                });
			} else {
				holder.orecyclerview.setVisibility(View.GONE);
			}
		} else {
			holder.other.setVisibility(View.GONE);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		View item = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.weibo_item, parent, false);
		return new ViewHolder(item);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView name;
		ImageView more;
		TextView context;
		TextView time;
		SodukuGridView recyclerview;
		View other;
		TextView ocontext;
		SodukuGridView orecyclerview;

		public ViewHolder(View itemView) {
			super(itemView);
			// A tap on the row passes false as isfrom; a tap on the nested retweet block below
			// passes true, so the listener can tell which post was meant.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemListioner.itemListioner(getPosition(), false);
				}
			});
			icon = (ImageView) itemView.findViewById(R.id.weibo_icon);
			name = (TextView) itemView.findViewById(R.id.weibo_name);
			more = (ImageView) itemView.findViewById(R.id.weibo_more);
			context = (TextView) itemView.findViewById(R.id.weibo_context);
			time = (TextView) itemView.findViewById(R.id.weibo_time);
			recyclerview = (SodukuGridView) itemView
					.findViewById(R.id.gridViewlistview);
			other = itemView.findViewById(R.id.weibo_other);
			ocontext = (TextView) other.findViewById(R.id.oweibo_context);
			orecyclerview = (SodukuGridView) other
					.findViewById(R.id.oweibo_listview);

			other.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemListioner.itemListioner(getPosition(), true);
				}
			});
		}
	}

	/**
	 * Static, so setItemListioner on any instance replaces it for all MusicAdapters; it has to be
	 * set before the first tap because the handlers call it directly.
	 */
	static WeiboItemListioner itemListioner;

	public WeiboItemListioner getItemListioner() {
		return itemListioner;
	}

	public void setItemListioner(WeiboItemListioner itemListioner) {
		MusicAdapter.itemListioner = itemListioner;
	}

	public interface WeiboItemListioner {
		public void itemListioner(int position, boolean isfrom);
	}
}
