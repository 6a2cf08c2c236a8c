/*
 * Binds a list of Weibo statuses into RecyclerView rows inflated from weibo_item, showing author,
 * linked text, time with source, an optional picture grid and an optional reposted status with its
 * own grid. Each bind attaches listeners that either start activities or call WeiboAction. Before
 * SendWeiboActivity or PhotosActivity starts, the status is handed over through
 * MyApplication.setStatus, while the intent carries only an action code or a picture index. Menu
 * actions first read the saved access token and open LoginActivityManage when it is missing or
 * expired. Taps on a row or on its repost block go to the static WeiboItemListioner, which must be
 * set before any row is tapped.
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

public class ToMeAapter extends
		RecyclerView.Adapter<ToMeAapter.ViewHolder> {
	/**
	 * Held by reference and may be null, in which case getItemCount reports zero rows.
	 */
	private ArrayList<Status> statusList ;
	/**
	 * The Activity every listener of this adapter uses to start intents.
	 */
	private Activity context;
	
	/**
	 * Static, so one listener is shared by every ToMeAapter instance and by all holders; setting
	 * it through any adapter replaces it for all of them.
	 */
	static WeiboItemListioner itemListioner ;

	public ToMeAapter(ArrayList<Status> statusList,
			Activity context) {
		super();
		this.statusList = statusList;
		this.context = context;
	}

	public int getItemCount() {
		return statusList == null ? 0 : statusList.size();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onBindViewHolder(final ViewHolder v, final int position) {
		
		final Status s = statusList.get(position);
		// Place title handed to sortNick; it stays empty when the status has no poi.
		String title="";
		if (s.poi != null) {
			title = s.poi.title;
		}
		
		// Lets any clickable spans in the text returned by sortNick react to taps.
		v.content.setMovementMethod(LinkMovementMethod.getInstance());
		// The author id is passed as null when the status has no user.
		v.content.setText(Utils.sortNick(s.text,
				R.attr.colorAccent,
				context,v.content,s.user == null ? null : s.user.id,0,title));
		
		// Formatted time and client source are joined by two spaces.
		v.time.setText(Utils.displayWeiboTime(s.created_at)
				+ "  " + Utils.sortSource(s.source));
		// 更多按钮
		v.more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A new popup and listener are built on each click of the more button.
				PopupMenu pop = Utils.showWeiboMenu(context, v.more, R.menu.weibo_menu);
				pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// 若为非登录状态则执行登录事件
						Oauth2AccessToken mAccessToken = AccessTokenKeeper
								.readAccessToken(context);
						// The token is read again on every menu pick, so a login made after
						// binding takes effect; a null or expired token sends any item to the
						// login screen.
						if (mAccessToken != null && mAccessToken.isSessionValid()) {
							switch (item.getItemId()) {
							case R.id.menu_soucang:// 收藏
								// s.id is a string, and Long.parseLong throws
								// NumberFormatException if it is not numeric.
								WeiboAction.addFavorites(context,"YOUR_APP_KEY",mAccessToken,Long.parseLong(s.id));
								break;
							case R.id.menu_comments:// 评论
								MyApplication.getmApplication().setStatus(s);
								Intent cintent = new Intent(context,
										SendWeiboActivity.class);
								Bundle cb = new Bundle();
								// Action code 1 goes with the comment item; the repost item below
								// uses 2.
								cb.putInt("action", 1);
								cintent.putExtras(cb);
								context.startActivity(cintent);
								break;
							case R.id.menu_copy:// 复制文本
								ClipboardManager clip = (ClipboardManager) context
										.getSystemService(Context.CLIPBOARD_SERVICE); 
								// Copies the raw status text, before sortNick formatting.
								clip.setText(s.text); // 复制
								Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
								break;
							case R.id.menu_zhuanfa:// 转发
								MyApplication.getmApplication().setStatus(s);
								Intent intent = new Intent(context,
										SendWeiboActivity.class);
								Bundle b = new Bundle();
								b.putInt("action", 2);
								intent.putExtras(b);
								context.startActivity(intent);
								break;
							case R.id.menu_destroy:// 删除
								// Uses the author's numeric id and name, so s.user must be
								// non-null here.
								WeiboAction.deleteUser(context, "YOUR_APP_KEY",mAccessToken,Long.parseLong(s.user.id), s.user.name, null);
								break;
							}
						}
						else {
							context.startActivity(new Intent(context,
									LoginActivityManage.class));
						}
						// Returning true marks the pick as handled for every item, including ids
						// the switch does not match.
						return true;
					}
				});
			}
		});

		
		// 设置适配器GridView
		if (s.pic_urls != null && s.pic_urls.size()>0) {
			// Visibility is set on both branches because holders are recycled and may still show
			// an earlier row's grid.
			v.recyclerview.setVisibility(View.VISIBLE);
			StatusAdapter adapter = new StatusAdapter(
					 s.pic_urls, context,2);
			v.recyclerview.setAdapter(adapter);
			
			v.recyclerview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					// Only the tapped index goes in the bundle; the status itself travels through
					// MyApplication.
					MyApplication.getmApplication().setStatus(s);
					Intent intent = new Intent(context,PhotosActivity.class);
					Bundle b = new Bundle();
					b.putInt("index", index);
					intent.putExtras(b);
					context.startActivity(intent);
				}

			});
		}

		else {
			v.recyclerview.setVisibility(View.GONE);
		}
		
		// When s.user is null, the name, icon listener and avatar are left as the holder's
		// previous bind set them.
		if (s.user != null) {
			v.name.setText(s.user.name);
			v.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,UserActivity.class);
					intent.putExtra("nick", s.user.name);
					context.startActivity(intent);
				}
			});
		  // The high-resolution avatar URL is parsed and loaded with setImageURI.
		  Uri uri = Uri.parse(s.user.avatar_hd);
          v.icon.setImageURI(uri);
		}
		
		if (s.retweeted_status != null) {
			v.other.setVisibility(View.VISIBLE);
			Status ss = s.retweeted_status;
			// A repost without a user shows a fixed notice in place of its text.
			if (ss.user != null ) {
				String stitle = "";
				if (ss.poi != null) {
					stitle = ss.poi.title;
				}
				v.ocontext.setMovementMethod(LinkMovementMethod.getInstance());
				// The text is prefixed with "@name:" so the reposted author appears inline.
				v.ocontext.setText(Utils.sortNick("@"
						+ ss.user.name+":"+ss.text ,
						R.attr.colorAccent, context, v.ocontext,ss.user.id,0,stitle));
			}
			else {
				v.ocontext.setText("抱歉，此微博已被作者删除。");
			}
			
			if (ss.pic_urls != null && ss.pic_urls.size()>0) {
				v.orecyclerview.setVisibility(View.VISIBLE);
				StatusAdapter adapter = new StatusAdapter(
						 ss.pic_urls, context,2);
				v.orecyclerview.setAdapter(adapter);
				
				v.orecyclerview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int index, long id) {
						// The picture viewer receives the reposted status, not the outer one.
						MyApplication.getmApplication().setStatus(ss);
						Intent intent = new Intent(context,PhotosActivity.class);
						Bundle b = new Bundle();
						b.putInt("index", index);
						intent.putExtras(b);
						context.startActivity(intent);
					}

				});
			}
			else {
				v.orecyclerview.setVisibility(View.GONE);
			}
		}
		else {
			v.other.setVisibility(View.GONE);
		}
		
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup v,
			int position) {
		// The parent is passed for layout params, with attachToRoot false because RecyclerView
		// attaches the view itself.
		View item = LayoutInflater.from(v.getContext()).inflate(R.layout.weibo_item,v,false);
		return (new ViewHolder(item));
	}

	/**
	 * Looks up every row view once; a tap on the row reports isother false, and a tap on the
	 * repost block reports true, since that block's own listener takes the click.
	 */
	public static class ViewHolder extends
			RecyclerView.ViewHolder {
		ImageView icon;
		ImageView more;
		TextView name;
		TextView content;
		TextView time;
		SodukuGridView recyclerview;
		View other;
		TextView ocontext;
		SodukuGridView orecyclerview;

		public ViewHolder(View v) {
			super(v);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// getPosition gives the row's position at click time; itemListioner must be
					// non-null here.
					itemListioner.itemListioner(getPosition(),false);
				}
			});
			icon = (ImageView)v.findViewById(R.id.weibo_icon);
			more = (ImageView)v.findViewById(R.id.weibo_more);
			name = (TextView)v.findViewById(R.id.weibo_name);
			content = (TextView)v.findViewById(R.id.weibo_context);
			time = (TextView)v.findViewById(R.id.weibo_time);
			recyclerview = (SodukuGridView)v.findViewById(R.id.gridViewlistview);
			other = v.findViewById(R.id.weibo_other);
			// Repost views are looked up inside the other block.
			ocontext = (TextView) other.findViewById(R.id.oweibo_context);
			orecyclerview = (SodukuGridView) other.findViewById(R.id.oweibo_listview);
			
			other.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					itemListioner.itemListioner(getPosition(),true);
				}
			});
		}
	}

	public WeiboItemListioner getItemListioner() {
		return itemListioner;
	}

	/**
	 * Writes the static field, so the listener applies to all adapters.
	 */
	public void setItemListioner(WeiboItemListioner itemListioner) {
		this.itemListioner = itemListioner;
	}

	/**
	 * Receives the tapped row position and whether the tap landed on the repost block.
	 */
	public interface WeiboItemListioner {
		public void itemListioner(int position ,boolean isother);
	}
}
