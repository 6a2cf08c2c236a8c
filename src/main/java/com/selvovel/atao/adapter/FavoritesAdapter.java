/*
 * Binds a list of Favorite entries to RecyclerView rows inflated from weibo_item, using only the
 * Status wrapped in each entry. Each row shows the status text with highlighted nicks, its time
 * and source, the author's name and avatar, a picture grid, and an optional retweeted block with
 * its own text and grid. Picture taps store the tapped Status in the application object through
 * MyApplication.setStatus and start PhotosActivity, putting only the picture index in the Intent.
 * Row taps go to one static WeiboItemListioner that all instances share, with the holder's
 * position and a flag for the retweeted block. The overflow menu calls WeiboAction.deleteFavorites
 * when a valid stored token exists, and otherwise opens the login screen.
 */
package com.selvovel.atao.adapter;

import android.app.Activity;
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.Favorite;
import com.sina.weibo.sdk.openapi.models.Status;
import com.weibo.atao.R;
import com.selvovel.atao.Tools.Utils;
import com.selvovel.atao.Tools.WeiboAction;
import com.selvovel.atao.activity.LoginActivityManage;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.activity.PhotosActivity;
import com.selvovel.atao.activity.UserActivity;
import com.selvovel.atao.mode.SodukuGridView;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {
	/**
	 * Held by reference as passed in; getItemCount treats null as an empty list.
	 */
	private ArrayList<Favorite> statusList;
	/**
	 * Serves as the Context for Utils calls and as the starter of every Activity launched from a
	 * row.
	 */
	private Activity context;

	public FavoritesAdapter(ArrayList<Favorite> list, Activity context) {
		this.statusList = list;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows, so the adapter can be attached before any data arrives.
		return statusList == null ? 0 : statusList.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final Status s = statusList.get(position).status;
		// Empty default so sortNick always gets a non-null place title when the status has no poi.
		String title = "";
		if (s.poi != null) {
			title = s.poi.title;
		}
		// Set before the text so the clickable spans built by sortNick react to taps.
		holder.context.setMovementMethod(LinkMovementMethod.getInstance());
		// A missing author gives a null user id instead of failing, so sortNick still runs for
		// statuses without a user.
		holder.context.setText(Utils.sortNick(s.text, R.attr.colorAccent,
				context, holder.context, s.user == null ? null : s.user.id, 0, title));
		holder.time.setText(Utils.displayWeiboTime(s.created_at) + "  "
				+ Utils.sortSource(s.source));
		// A fresh listener on every bind replaces the one left by the status this recycled holder
		// showed before, so the menu always acts on the current s.
		holder.more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PopupMenu pop = Utils.showWeiboMenu(context, holder.more,
						R.menu.soucang_menu);
				pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem menu) {
						Oauth2AccessToken mAccessToken = AccessTokenKeeper
								.readAccessToken(context);
						// The token is read when the item is tapped, not when the row is bound, so
						// a login or logout after drawing takes effect at once.
						if (mAccessToken != null && mAccessToken.isSessionValid()) {
							switch (menu.getItemId()) {
							// Only this item is handled; the status's string id is parsed to a
							// long for the call.
							case R.id.soucang:
									WeiboAction.deleteFavorites(context,
											"YOUR_APP_KEY", mAccessToken,
											Long.parseLong(s.id));
									break;
								}
						} else {
							context.startActivity(new Intent(context,
									LoginActivityManage.class));
						}
						// Returns true even when no case matched or the login screen was opened,
						// so the click counts as consumed.
						return true;
					}
				});
			}
		});
		// The grid is shown only for one or more picture URLs; the else branch hides it because a
		// recycled holder may still show an earlier row's grid.
		if (s.pic_urls != null && s.pic_urls.size() > 0) {
			holder.recyclerview.setVisibility(View.VISIBLE);
			StatusAdapter adapter = new StatusAdapter(s.pic_urls, context, 2);
			holder.recyclerview.setAdapter(adapter);
			holder.recyclerview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The whole Status goes through the application object and the Intent
							// carries only the index, e.g. 2 when the third picture is tapped.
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
			// The avatar_hd string is parsed to a Uri and given to the drawee view to load.
			Uri uri = Uri.parse(s.user.avatar_hd);
			holder.icon.setImageURI(uri);
		}
		// The retweeted block is shown only when a retweeted status exists, and is hidden again
		// below for rows without one.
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
				// The original author's name is put in front of the text, e.g. name "abc" and text
				// "hi" give "@abc:hi", so sortNick highlights that nick too.
				holder.ocontext
						.setText(Utils
								.sortNick("@" + ss.user.name + ":" + ss.text,
										R.attr.colorAccent, context,
										holder.ocontext, ss.user.id, 0, stitle));
			} else {
				// With no user on the retweeted status, a fixed notice is shown saying the post
				// was deleted by its author.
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
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Stores ss rather than s, so the photo screen gets the retweeted
								// status whose pictures were tapped.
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
	public ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		final View item = LayoutInflater.from(arg0.getContext()).inflate(
				R.layout.weibo_item, arg0, false);
		ViewHolder mViewHolder = new ViewHolder(item);
		return mViewHolder;
	}

	/**
	 * Holds the views of one weibo_item row; the constructor looks them up once and wires click
	 * forwarding.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView icon;
		TextView name;
		TextView context;
		TextView time;
		ImageView more;
		SodukuGridView recyclerview;
		View other;
		TextView ocontext;
		SodukuGridView orecyclerview;

		public ViewHolder(View itemView) {
			super(itemView);
			// The row and its main text report isOhter false, while the retweeted block and its
			// text report true; getPosition is read at click time, so it matches the holder's
			// current place.
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemListioner.itemListioner(getPosition(), false);
				}
			});
			icon = (SimpleDraweeView) itemView.findViewById(R.id.weibo_icon);
			more = (ImageView) itemView.findViewById(R.id.weibo_more);
			name = (TextView) itemView.findViewById(R.id.weibo_name);
			context = (TextView) itemView.findViewById(R.id.weibo_context);
			time = (TextView) itemView.findViewById(R.id.weibo_time);
			recyclerview = (SodukuGridView) itemView
					.findViewById(R.id.gridViewlistview);
			other = itemView.findViewById(R.id.weibo_other);
			// Both retweet views are looked up inside other, so the layout must nest them under
			// weibo_other.
			ocontext = (TextView) other.findViewById(R.id.oweibo_context);
			orecyclerview = (SodukuGridView) other
					.findViewById(R.id.oweibo_listview);
			context.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemListioner.itemListioner(getPosition(), false);
				}
			});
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

	public interface WeiboItemListioner {
		/**
		 * Receives the adapter position and whether the retweeted part was tapped.
		 */
		void itemListioner(int position, boolean isOhter);
	}

	/**
	 * Static, so one listener serves every FavoritesAdapter instance and stays set after the
	 * adapter is gone.
	 */
	static WeiboItemListioner itemListioner;

	public WeiboItemListioner getItemListioner() {
		return itemListioner;
	}

	/**
	 * Writes the static field, so setting it on any instance replaces the listener for all of
	 * them.
	 */
	public void setItemListioner(WeiboItemListioner itemListioner) {
		FavoritesAdapter.itemListioner = itemListioner;
	}
}
