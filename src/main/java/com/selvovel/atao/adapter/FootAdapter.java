/*
 * Binds a list of Status objects to RecyclerView rows inflated from weibo_item, showing each
 * status's text, time and source, author, pictures and an optional retweeted block. The place
 * title is appended to the text and the place URL is passed to Utils.sortNick. When pic_urls is
 * empty, a one-picture grid is built from thumbnail_pic instead. The overflow menu checks for a
 * valid stored token and then adds a favorite, copies the text, calls WeiboAction.deleteUser on
 * the author, or opens SendWeiboActivity with the status stored in the application object. Taps on
 * the row and on the retweeted block go to one static WeiboItemListioner that all instances share.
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

public class FootAdapter extends RecyclerView.Adapter<FootAdapter.ViewHolder> {
	/**
	 * Held by reference as passed in; a null list counts as empty in getItemCount.
	 */
	private ArrayList<Status> statusList;
	private Activity context;

	public FootAdapter(ArrayList<Status> list, Activity context) {
		this.statusList = list;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows, so the adapter can be attached before data is loaded.
		return statusList == null ? 0 : statusList.size();
	}

	/**
	 * Turns off the lint API-level check for the calls made in this method.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final Status s = statusList.get(position);
		// Both default to empty because s.text + title would otherwise append the literal "null"
		// when there is no poi.
		String title = "";
		String url = "";
		if (s.poi != null) {
			title = s.poi.title;
			url = s.poi.url;
		}
		holder.context.setMovementMethod(LinkMovementMethod.getInstance());
		// The place title is joined with no separator, e.g. "hello" and "Park" give "helloPark",
		// while the place URL goes in as the last argument.
		holder.context.setText(Utils.sortNick(s.text + title,
				R.attr.colorAccent, context, holder.context, s.user == null ? null : s.user.id, 3, url));
		holder.time.setText(Utils.displayWeiboTime(s.created_at) + "  "
				+ Utils.sortSource(s.source));
		// Rebound on every bind so the menu works on the status now shown by this recycled holder.
		holder.more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PopupMenu pop = Utils.showWeiboMenu(context, holder.more,
						R.menu.weibo_menu);

				pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem menu) {
						Oauth2AccessToken mAccessToken = AccessTokenKeeper
								.readAccessToken(context);
						// The token is read at tap time, so a login made after the row was drawn
						// is used at once; without a valid session every item opens the login
						// screen.
						if (mAccessToken != null && mAccessToken.isSessionValid()) {
							switch (menu.getItemId()) {
							case R.id.menu_soucang:
								// s.id must be a decimal string, because Long.parseLong throws on
								// anything else.
								WeiboAction.addFavorites(context,
										"YOUR_APP_KEY",
										mAccessToken,
										Long.parseLong(s.id));
								break;
							case R.id.menu_copy:
								// Copies only the raw status text, without the appended place
								// title, using the text-only setText of ClipboardManager.
								ClipboardManager clip = (ClipboardManager) context
										.getSystemService(Context.CLIPBOARD_SERVICE);
								clip.setText(s.text);
								Toast.makeText(context, "复制成功",
										Toast.LENGTH_SHORT).show();
								break;
							case R.id.menu_destroy:
								// Passes the author's numeric id and name, with null as the last
								// argument.
								WeiboAction.deleteUser(context,
										"YOUR_APP_KEY",
										mAccessToken,
										Long.parseLong(s.user.id), s.user.name,
										null);
								break;
							case R.id.menu_zhuanfa:
								// Both SendWeiboActivity cases store the status in the application
								// object and differ only in the "action" extra: 2 here and 1 for
								// menu_comments.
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
							}
						} else {
							context.startActivity(new Intent(context,
									LoginActivityManage.class));
						}
						// Consumes the click in every case, including ids with no matching case.
						return true;
					}
				});
			}
		});
		// Uses the full picture list when pic_urls has at least one entry.
		if (s.pic_urls != null && s.pic_urls.size() > 0) {
			holder.recyclerview.setVisibility(View.VISIBLE);
			StatusAdapter adapter = new StatusAdapter(s.pic_urls, context, 2);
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
							b.putInt("index", position);
							intent.putExtras(b);
							context.startActivity(intent);
						}
					});
		} else {
			// Fallback for a status with no pic_urls: one picture, taken from getbmiddleImage when
			// that returns non-null and from the raw thumbnail URL otherwise, so the list always
			// holds exactly one entry.
			if (s.thumbnail_pic != null && !s.thumbnail_pic.equals("")) {
				holder.recyclerview.setVisibility(View.VISIBLE);
				ArrayList<String> list = new ArrayList<String>();
				String pic = Utils.getbmiddleImage(s.thumbnail_pic);
				if (pic == null) {
					pic = s.thumbnail_pic;
				}
				list.add(pic);
				StatusAdapter adapter = new StatusAdapter(list, context, 2);
				holder.recyclerview.setAdapter(adapter);
				holder.recyclerview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// With a single picture the tapped index passed on is 0.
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
				// Hidden when there is neither a picture list nor a thumbnail, so a recycled
				// holder does not keep an earlier row's grid.
				holder.recyclerview.setVisibility(View.GONE);
			}
		}
		// Name, avatar and profile tap are set only when the status has a user; the profile screen
		// gets the name as the "nick" extra.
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
			Uri uri =Uri.parse(s.user.avatar_hd);
			holder.icon.setImageURI(uri);
		}
		// The retweeted block is shown only when a retweeted status exists, and is hidden in the
		// else branch for rows without one.
		if (s.retweeted_status != null) {
			holder.other.setVisibility(View.VISIBLE);
			final Status ss = s.retweeted_status;
			// Default to empty so that, when the retweet has no poi, the text below does not end
			// in "null".
			String stitle = "";
			String surl = "";
			if (ss.poi != null) {
				stitle = ss.poi.title;
				surl = ss.poi.url;
			}
			if (ss.user != null) {
				holder.ocontext.setMovementMethod(LinkMovementMethod
						.getInstance());
				// Author prefix, text and place title are joined, e.g. name "abc", text "hi",
				// place "Park" give "@abc:hiPark".
				holder.ocontext.setText(Utils.sortNick(
						"@" + ss.user.name + ":" + ss.text + stitle, R.attr.colorAccent,
						context, holder.ocontext, ss.user.id, 3, surl));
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
								// Stores ss, so the photo screen gets the retweeted status whose
								// pictures were tapped.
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
				// Same single-thumbnail fallback as for the main status, applied to the retweeted
				// one.
				if (ss.thumbnail_pic != null
						&& !ss.thumbnail_pic.equals("")) {
					ArrayList<String> list = new ArrayList<String>();
					String pic = Utils.getbmiddleImage(ss.thumbnail_pic);
					if (pic == null) {
						pic = ss.thumbnail_pic;
					}
					list.add(Utils.getbmiddleImage(pic));
					holder.orecyclerview.setVisibility(View.VISIBLE);
					StatusAdapter adapter = new StatusAdapter(list, context,
							2);
					holder.orecyclerview.setAdapter(adapter);
					holder.orecyclerview
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									MyApplication.getmApplication()
											.setStatus(ss);
									Intent intent = new Intent(context,
											PhotosActivity.class);
									Bundle b = new Bundle();
									b.putInt("index", position);
									intent.putExtras(b);
									context.startActivity(intent);
								}
							});
				} else {
					// Hides the retweet grid when it has neither a picture list nor a thumbnail.
					holder.orecyclerview.setVisibility(View.GONE);
				}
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
	 * Same views as the favorites holder, except that the avatar is held as a plain ImageView.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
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
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itemListioner.itemListioner(getPosition(), false);
				}
			});
			more = (ImageView) itemView.findViewById(R.id.weibo_more);
			icon = (ImageView) itemView.findViewById(R.id.weibo_icon);
			name = (TextView) itemView.findViewById(R.id.weibo_name);
			context = (TextView) itemView.findViewById(R.id.weibo_context);
			time = (TextView) itemView.findViewById(R.id.weibo_time);
			recyclerview = (SodukuGridView) itemView
					.findViewById(R.id.gridViewlistview);
			other = itemView.findViewById(R.id.weibo_other);
			ocontext = (TextView) other.findViewById(R.id.oweibo_context);
			orecyclerview = (SodukuGridView) other
					.findViewById(R.id.oweibo_listview);
			// Only the row itself (false) and the retweeted block (true) forward taps here; the
			// text views get no listener of their own.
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
	 * Static, so every FootAdapter instance shares this one listener.
	 */
	static WeiboItemListioner itemListioner;

	public WeiboItemListioner getItemListioner() {
		return itemListioner;
	}

	/**
	 * Writes the static field, so the latest call on any instance sets the listener for all of
	 * them.
	 */
	public void setItemListioner(WeiboItemListioner itemListioner) {
		FootAdapter.itemListioner = itemListioner;
	}
}
