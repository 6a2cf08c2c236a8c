/*
 * Shows a list of Weibo SDK Status objects as weibo_item rows in a RecyclerView owned by an
 * Activity. onCreateViewHolder inflates each row, and the inner ViewHolder sends taps to the
 * adapter's WeiboItemListioner with the row position and a flag that is true only for the
 * retweeted part. onBindViewHolder fills a row from statusList: linked text, time and source,
 * author name and avatar, an image grid, and an optional retweet block with its own grid. The
 * overflow menu reads the stored access token on each choice, then acts on the status or opens the
 * login screen.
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

/**
 * The adapter keeps the list it was given, not a copy, so later changes to that list show only
 * after the usual RecyclerView notify calls.
 */
public class UserWeiboAdapter extends RecyclerView.Adapter<UserWeiboAdapter.ViewHolder> {

	/**
	 * postion is the holder's position when the tap happens, and is tells whether the tap landed
	 * on the retweet block (true) or on the status itself (false).
	 */
	public interface WeiboItemListioner {
		public void itemListioner(int postion, boolean is);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView name;
		ImageView more;
		TextView content;
		TextView time;
		SodukuGridView recyclerview;
		View other;
		TextView ocontext;
		SodukuGridView orecyclerview;

		/**
		 * Views are looked up once per inflated row and kept here, so each rebind only sets values
		 * and listeners.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// itemListioner is read at click time, so it has to be set before any row is
					// tapped.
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
			// These two views are searched inside other, so hiding other in onBindViewHolder also
			// hides them.
			ocontext = (TextView) other.findViewById(R.id.oweibo_context);
			orecyclerview = (SodukuGridView) other
					.findViewById(R.id.oweibo_listview);
			// The text view gets its own listener that reports false, the same as the row, so a
			// tap on the text still opens the status.
			content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemListioner.itemListioner(getPosition(), false);
				}
			});
			// clicks on the retweeted part report true
			ocontext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemListioner.itemListioner(getPosition(), true);
				}
			});
			other.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemListioner.itemListioner(getPosition(), true);
				}
			});

		}
	}

	/**
	 * The listener of this adapter's rows, read by its inner ViewHolder.
	 */
	WeiboItemListioner itemListioner;
	private ArrayList<Status> statusList;

	/**
	 * Menus, toasts and intents of this adapter use this Activity.
	 */
	private Activity context;

	/**
	 * A null list is allowed: getItemCount then reports 0 and no row is ever bound.
	 */
	public UserWeiboAdapter(ArrayList<Status> statusList,
			Activity context) {
		this.statusList = statusList;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return statusList == null ? 0 : statusList.size();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// Each listener set below captures this s and replaces the one from any earlier binding of
		// the reused holder, so a click always acts on the status shown now.
		final Status s = statusList.get(position);
		String title = "";
		if (s.poi != null) {
			title = s.poi.title;
		}
		holder.content.setMovementMethod(LinkMovementMethod.getInstance());
		// The author's id, or null when the status has no user, goes to sortNick together with the
		// place title, which stays "" without a poi.
		holder.content.setText(Utils.sortNick(
				s.text, R.attr.colorAccent, context, holder.content,
				s.user == null ? null : s.user.id, 0, title));
		// The time line is the formatted creation time, two spaces, then the cleaned source, for
		// example "<time>  <source>".
		holder.time.setText(Utils.displayWeiboTime(s.created_at) + "  "
				+ Utils.sortSource(s.source));
		holder.more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				PopupMenu pop = Utils.showWeiboMenu(context,
						holder.more, R.menu.weibo_menu);
				pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem m) {
						// The token is read again on every menu choice, so logging in or out after
						// the row was bound takes effect at once.
						Oauth2AccessToken mAccessToken = AccessTokenKeeper
								.readAccessToken(context);
						if (mAccessToken != null
								&& mAccessToken.isSessionValid()) {
							switch (m.getItemId()) {
							case R.id.menu_soucang:
								// s.id has to parse as a long, or this choice throws
								// NumberFormatException.
								WeiboAction.addFavorites(context,
										"YOUR_WEIBO_APP_KEY",
										mAccessToken,
										Long.parseLong(s.id));
								break;
							case R.id.menu_zhuanfa: {
								// The status itself is passed through MyApplication, not the
								// Intent; the extras only carry the action number.
								MyApplication.getmApplication().setStatus(
										s);
								Intent intent = new Intent(context,
										SendWeiboActivity.class);
								Bundle b = new Bundle();
								// 2: repost
								b.putInt("action", 2);
								intent.putExtras(b);
								context.startActivity(intent);
							}
								break;
							case R.id.menu_comments: {
								MyApplication.getmApplication().setStatus(
										s);
								Intent cintent = new Intent(context,
										SendWeiboActivity.class);
								Bundle cb = new Bundle();
								// 1: comment
								cb.putInt("action", 1);
								cintent.putExtras(cb);
								context.startActivity(cintent);
							}
								break;
							case R.id.menu_destroy:
								// This choice reads s.user, whose id has to parse as a long, and
								// passes the screen_name rather than the display name.
								WeiboAction.deleteUser(context,
										"YOUR_WEIBO_APP_KEY",
										mAccessToken,
										Long.parseLong(s.user.id),
										s.user.screen_name, null);
								break;
							case R.id.menu_copy: {
								ClipboardManager clip = (ClipboardManager) context
										.getSystemService(Context.CLIPBOARD_SERVICE);
								clip.setText(s.text);
								Toast.makeText(context, "复制成功",
										Toast.LENGTH_SHORT).show();
							}
								break;
							}
						} else {
							context.startActivity(new Intent(context,
									LoginActivityManage.class));
						}
						return true;
					}
				});

			}
		});
		// Both branches set visibility because holders are reused: a row without pictures must
		// hide a grid left visible by an earlier status, and each bind gives the grid a new
		// StatusAdapter.
		if (s.pic_urls != null && s.pic_urls.size() > 0) {
			holder.recyclerview.setVisibility(View.VISIBLE);
			StatusAdapter adapter = new StatusAdapter(
					s.pic_urls, context, 2);
			holder.recyclerview.setAdapter(adapter);
			holder.recyclerview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							MyApplication.getmApplication().setStatus(s);
							Intent intent = new Intent(context,
									PhotosActivity.class);
							Bundle b = new Bundle();
							// index is the tapped cell's position in s.pic_urls, stored with s so
							// the two match.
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
				public void onClick(View v) {
					Intent intent = new Intent(context, UserActivity.class);
					intent.putExtra("nick", s.user.name);
					context.startActivity(intent);
				}
			});
			// The avatar comes from profile_image_url.
			Uri uri = Uri.parse(s.user.profile_image_url);
			holder.icon.setImageURI(uri);
		}
		if (s.retweeted_status != null) {
			holder.other.setVisibility(View.VISIBLE);
			final Status ss = s.retweeted_status;
			// When the retweeted status has no user, a fixed notice replaces its text, but its
			// pictures are still shown below if it has any.
			if (ss.user != null) {
				String stitle = "";
				if (ss.poi != null) {
					stitle = ss.poi.title;
				}
				holder.ocontext.setMovementMethod(LinkMovementMethod
						.getInstance());
				// The retweet text is prefixed with its author, so name "a" and text "hi" become
				// "@a:hi" before linking.
				holder.ocontext
						.setText(Utils
								.sortNick("@" + ss.user.name + ":"
										+ ss.text, R.attr.colorAccent,
										context, holder.ocontext,
										ss.user.id, 0, stitle));
			} else {
				holder.ocontext.setText("抱歉，此微博已被作者删除。");
			}

			if (ss.pic_urls != null && ss.pic_urls.size() > 0) {
				holder.orecyclerview.setVisibility(View.VISIBLE);
				StatusAdapter adapter = new StatusAdapter(
						ss.pic_urls, context, 2);
				holder.orecyclerview.setAdapter(adapter);
				holder.orecyclerview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// ss is stored here, not s, so index points into the retweet's own
								// pictures.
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
	public UserWeiboAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself; parent only supplies
		// layout parameters.
		View item = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.weibo_item, parent, false);
		UserWeiboAdapter.ViewHolder viewHolder = new UserWeiboAdapter.ViewHolder(
				item);

		return viewHolder;
	}

	public WeiboItemListioner getItemListioner() {
		return itemListioner;
	}

	/**
	 * This has to be set before any row is tapped, since every click handler calls the field
	 * directly.
	 */
	public void setItemListioner(WeiboItemListioner itemListioner) {
		this.itemListioner = itemListioner;
	}

}
