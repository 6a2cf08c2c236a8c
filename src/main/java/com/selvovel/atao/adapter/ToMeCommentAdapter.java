/*
 * Binds comments into tocoment_item rows: the commenter's avatar, name, text and time on top, and
 * below them a preview of the commented status with its author name and either its first picture
 * or the author's avatar. The more button opens tome_menu; a pick re-reads the saved token and,
 * with a valid session, stores the comment's status in MyApplication and opens CommentsActivity or
 * SendWeiboActivity in reply mode, otherwise LoginActivityManage. Tapping the commenter avatar
 * opens UserActivity with that user's name.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.Comment;
import com.sina.weibo.sdk.openapi.models.Status;
import com.weibo.atao.R;
import com.selvovel.atao.Tools.Utils;
import com.selvovel.atao.activity.CommentsActivity;
import com.selvovel.atao.activity.LoginActivityManage;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.activity.SendWeiboActivity;
import com.selvovel.atao.activity.UserActivity;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class ToMeCommentAdapter extends
		RecyclerView.Adapter<ToMeCommentAdapter.ViewHolder> {
	/**
	 * May be null, in which case getItemCount reports zero rows.
	 */
	private ArrayList<Comment> cList;
	private Activity context;

	public ToMeCommentAdapter(ArrayList<Comment> cList, Activity c) {
		super();
		this.cList = cList;
		context = c;
	}

	public int getItemCount() {
		return cList == null ? 0 : cList.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder v, int position) {
		// c.user is read without a null check, so every comment must carry a user.
		final Comment c = cList.get(position);
		String title = "";
		// Title is empty unless both the status and its poi exist.
		if (c.status != null && c.status.poi != null) {
			title = c.status.poi.title;
		}

		v.ccontent.setMovementMethod(LinkMovementMethod.getInstance());
		v.ccontent.setText(Utils.sortNick(c.text,
				R.attr.colorAccent, context, v.ccontent, c.user.id, 0, title));
		// Only the time is shown, with no client source as in status rows.
		v.ctime.setText(Utils.displayWeiboTime(c.created_at));
		// Shows screen_name, while the reply bundle and UserActivity get name.
		v.cname.setText(c.user.screen_name);

		v.more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v1) {
				PopupMenu pop = Utils.showWeiboMenu(context, v.more,R.menu.tome_menu);
				pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(MenuItem m) {
						Oauth2AccessToken mAccessToken = AccessTokenKeeper
								.readAccessToken(context);
						// Same gate as in status rows: a null or expired token opens login for any
						// item.
						if (mAccessToken != null && mAccessToken.isSessionValid()) {
							switch (m.getItemId()) {
							case R.id.tocommentmenu_weibo:
								//跳轉到評論頁面
								MyApplication.getmApplication().setStatus(c.status);
								Intent cintent = new Intent(context,	CommentsActivity.class);
								context.startActivity(cintent);
								break;
							case R.id.tocommentmenu_replay:
								// 回復
								MyApplication.getmApplication().setStatus(c.status);
								Intent intent = new Intent(context,
										SendWeiboActivity.class);
								Bundle cb = new Bundle();
								// Action code 3 marks a reply, and the commenter's name goes under
								// "name".
								cb.putInt("action", 3);
								cb.putString("name", c.user.name);
								intent.putExtras(cb);
								context.startActivity(intent);
						   		break;
						   	}
						}
						else {
						    context.startActivity(new Intent(context,LoginActivityManage.class));
						}
						// Returning true marks every pick as handled.
						return true;
					}
				});
			}
		});
					
		// The commenter's avatar is reloaded on each bind.
		Uri uri = Uri.parse(c.user.avatar_hd);
		v.cicon.setImageURI(uri);
		v.cicon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserActivity.class);
				intent.putExtra("nick", c.user.name);
				context.startActivity(intent);
			}
		});
		// Without a status, the lower views are emptied, since the holder may show a recycled row.
		if (c.status != null) {
			Status s = c.status;
			String title1 = "";
			if (s.poi != null) {
				title1 = s.poi.title;
			}

			v.scontent.setMovementMethod(LinkMovementMethod.getInstance());
			v.scontent.setText(Utils.sortNick(s.text,
					R.attr.colorAccent, context, v.scontent, s.user == null ? null : s.user.id, 0,
					title1));
			// With pictures, the preview image is the first picture URL, otherwise the author's
			// avatar; both branches need s.user, or the name and image keep their previous values.
			if (s.pic_urls != null && s.pic_urls.size() > 0) {
				if (s.user != null) {
					v.sname.setText(s.user.name);
					Uri suri = Uri.parse(s.pic_urls.get(0));
					v.sicon.setImageURI(suri);
				}
			} 
			else {
				if (s.user != null) {
					v.sname.setText(s.user.name);
					Uri suri = Uri.parse(s.user.avatar_hd);
					v.sicon.setImageURI(suri);
				}
			} 

		} else {
			v.scontent.setText("");
			v.sname.setText("");
			v.sicon.setImageURI(null);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup v, int type) {
		View item = LayoutInflater.from(v.getContext()).inflate(
				R.layout.tocoment_item,null);
		return (new ViewHolder(item, type));
	}

	/**
	 * Holds the commenter views and the status preview views; all listeners are attached in
	 * onBindViewHolder.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		ImageView cicon;
		TextView cname;
		TextView ccontent;
		TextView ctime;
		ImageView more;

		ImageView sicon;
		TextView sname;
		TextView scontent;

		public ViewHolder(View v, final int type) {
			super(v);
			cicon = (ImageView) v.findViewById(R.id.tcomments_icon);
			cname = (TextView) v.findViewById(R.id.tcomments_name);
			ccontent = (TextView) v.findViewById(R.id.tcomments_context);
			ctime = (TextView) v.findViewById(R.id.tcomments_time);
			more = (ImageView)v.findViewById(R.id.tcoments_more);

			sicon = (ImageView) v.findViewById(R.id.tweibo_icon);
			sname = (TextView) v.findViewById(R.id.tweibo_name);
			scontent = (TextView) v.findViewById(R.id.tweibo_context);
		}
	}
}
