/*
 * Binds a list of Weibo statuses into RecyclerView rows of R.layout.weibo_item. Each row shows the
 * author, formatted text, time and source, a picture grid, and an optional retweet block with its
 * own text and grid. onCreateViewHolder inflates the row and ViewHolder looks up its views once;
 * onBindViewHolder fills them for one position and attaches click listeners that open other
 * activities, handing the chosen status over through MyApplication.setStatus. Taps on a whole row
 * or on its retweet block go to one static WeiboItemListioner shared by every instance of the
 * adapter.
 */
package com.selvovel.atao.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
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

public class SouCangAdapter extends
		RecyclerView.Adapter<SouCangAdapter.ViewHolder> {
	/**
	 * All listeners made in onBindViewHolder use this Activity.
	 */
	private Activity context ;
	/**
	 * Backing list, kept by reference; a null list shows zero rows.
	 */
	private ArrayList<Status> statusList;
	/**
	 * Static, so setting it on any adapter replaces it for all of them. The ViewHolder click
	 * handlers call it without a null check, so it must be set before a row can be tapped.
	 */
	static WeiboItemListioner itemListioner;

	public SouCangAdapter(ArrayList<Status> statusList, Activity context) {
		this.statusList = statusList;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return statusList == null ? 0 : statusList.size();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
                final Status s = statusList.get(position);

		// The place name, if the status has one, is passed to sortNick with the text; with no poi
		// an empty title is passed.
		String title = "";
		if (s.poi != null) {
			title = s.poi.title;
		}

		// LinkMovementMethod lets the clickable spans in the formatted text react to taps; without
		// it links would show but do nothing.
		holder.content.setMovementMethod(LinkMovementMethod.getInstance());
		holder.content.setText(Utils.sortNick(s.text, R.attr.colorAccent,
				context, holder.content, s.user == null ? null : s.user.id, 0, title));

		holder.time.setText(Utils.displayWeiboTime(s.created_at) + "  "
				+ Utils.sortSource(s.source));
		holder.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popup menu is built anew on each tap of the more icon, not at bind time.
				PopupMenu pop = Utils.showWeiboMenu(context, holder.more,
						R.menu.mweibo_menu);
				pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem m) {
						// The token is read when an item is chosen, so a login or logout after
						// binding is seen here. Without a valid session every item opens the login
						// screen instead, and none of the actions runs.
						Oauth2AccessToken mAccessToken = AccessTokenKeeper
								.readAccessToken(context);
						if (mAccessToken != null
								&& mAccessToken.isSessionValid()) {
							switch (m.getItemId()) {
							case R.id.mmenu_comments: {
								// The status itself travels through the application object; only
								// the action code goes in the extras, 1 for comment here and 2 for
								// repost below.
								MyApplication.getmApplication().setStatus(s);

								Intent cintent = new Intent(context,
										SendWeiboActivity.class);
								Bundle cb = new Bundle();
								cb.putInt("action", 1);
								cintent.putExtras(cb);
								context.startActivity(cintent);
								break;
							}
							case R.id.mmenu_zhuanfa: {
								MyApplication.getmApplication().setStatus(s);

								Intent intent = new Intent(context,
										SendWeiboActivity.class);
								Bundle b = new Bundle();
								b.putInt("action", 2);
								intent.putExtras(b);
								context.startActivity(intent);

								break;
							}
							case R.id.mmenu_soucang:

								// s.id is a numeric string; Long.parseLong turns "4012345" into
								// 4012345L and throws NumberFormatException on anything else.
								WeiboAction.addFavorites(context,
										"YOUR_WEIBO_APP_KEY", mAccessToken,
										Long.parseLong(s.id));

								break;
							// Copies the raw status text, not the formatted spans, to the
							// clipboard.
							case R.id.mmenu_copy:(

								(ClipboardManager)context.getSystemService(Activity.CLIPBOARD_SERVICE)).setText(s.text);
								Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
								break;
								
								

							case R.id.mmenu_destroy:

								WeiboAction.deleteWeibo(context,
										"YOUR_WEIBO_APP_KEY", mAccessToken,
										Long.parseLong(s.id));
							}
						} else {
							context.startActivity(new Intent(context,
									LoginActivityManage.class));
						}

						// Returning true marks the click as handled, also when the user was sent
						// to log in.
						return true;
					}
				});
			}
		});

		// Holders are recycled, so each visibility is set in both branches; otherwise a reused row
		// would keep the previous status's grid or retweet block.
		if (s.pic_urls != null && s.pic_urls.size() > 0) {
			holder.recyclerview.setVisibility(View.VISIBLE);
			// A new StatusAdapter is made on each bind for the picture URLs; tapping picture n
			// stores this status and opens PhotosActivity with "index" n.
			StatusAdapter adapter = new StatusAdapter(s.pic_urls, context, 2);
			holder.recyclerview.setAdapter(adapter);
			holder.recyclerview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long id) {

							MyApplication.getmApplication().setStatus(s);
							Intent intent = new Intent(context,
									PhotosActivity.class);
							Bundle b = new Bundle();
							b.putInt("index", position);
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
				public void onClick(View arg0) {

					Intent intent = new Intent(context, UserActivity.class);
					intent.putExtra("nick", s.user.name);
					context.startActivity(intent);
				}
			});
			// avatar_hd is parsed into a Uri and loaded by the icon view.
			Uri uri = Uri.parse(s.user.avatar_hd);
			holder.icon.setImageURI(uri);
		}

		if (s.retweeted_status != null) {
			holder.other.setVisibility(View.VISIBLE);
			final Status ss = s.retweeted_status;

			// A retweet with no user is treated as deleted, and a fixed notice replaces its text.
			if (ss.user != null) {

				String stitle = "";
				if (ss.poi != null) {
					stitle = ss.poi.title;
				}
				holder.ocontext.setMovementMethod(LinkMovementMethod
						.getInstance());
				// The "@name:" prefix shows the text as quoted from the retweet's author.
				holder.ocontext.setText(Utils.sortNick("@" + ss.user.name
						+ ":" + ss.text, R.attr.colorAccent, context,
						holder.ocontext, ss.user.id, 0, stitle));

			} else {
				holder.ocontext.setText("抱歉，此微博已被作者删除。");
			}

			if (ss.pic_urls != null && ss.pic_urls.size() > 0) {

				holder.orecyclerview.setVisibility(View.VISIBLE);
				StatusAdapter adapter = new StatusAdapter(ss.pic_urls, context,
						2);
				holder.orecyclerview.setAdapter(adapter);
				holder.orecyclerview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long id) {

								// Stores the retweeted status ss, not s, so the photo screen gets
								// the pictures of the block that was tapped.
								MyApplication.getmApplication().setStatus(ss);
								Intent intent = new Intent(context,
										PhotosActivity.class);
								Bundle b = new Bundle();
								b.putInt("index", position);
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
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing parent with attachToRoot false applies the parent's layout params while leaving
		// attachment to the RecyclerView.
		View item = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.weibo_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(item);
		return viewHolder;
	}

	/**
	 * Finds the row's views once and wires the two row-level taps: the whole row reports isother
	 * false and the retweet block reports isother true, each with the holder's current position
	 * from getPosition.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView icon, more;
		TextView name;
		TextView content;
		TextView time;
		SodukuGridView recyclerview;
		View other;
		TextView ocontext;
		SodukuGridView orecyclerview;

		public ViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemListioner.itemListioner(getPosition(), false);
				}
			});

			icon = (ImageView) itemView.findViewById(R.id.weibo_icon);
			more = (ImageView) itemView.findViewById(R.id.weibo_more);
			name = (TextView) itemView.findViewById(R.id.weibo_name);
			content = (TextView) itemView.findViewById(R.id.weibo_context);
			time = (TextView) itemView.findViewById(R.id.weibo_time);
			recyclerview = (SodukuGridView) itemView
					.findViewById(R.id.gridViewlistview);
			other = itemView.findViewById(R.id.weibo_other);
			// The retweet text and grid are looked up inside other, not the whole row.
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
	 * Row tap callback; postion is the adapter position and isother tells whether the retweet
	 * block was tapped.
	 */
	public interface WeiboItemListioner {
		public void itemListioner(int postion, boolean isother);
	}

	public WeiboItemListioner getItemListioner() {
		return itemListioner;
	}

	public void setItemListioner(WeiboItemListioner itemListioner) {
		// Writes the static field, so the listener applies to every adapter instance.
		this.itemListioner = itemListioner;
	}
}
