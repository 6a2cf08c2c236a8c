/*
 * Binds a list of comments into rows of R.layout.tocoment_item. Each row shows the commenter's
 * avatar, name, text and time, with a summary of the commented status below. onCreateViewHolder
 * inflates the row, ViewHolder finds its views, and onBindViewHolder fills them and attaches
 * listeners. A popup menu opens the status's comments, opens the status author's profile or
 * deletes the comment, each only with a valid stored access token; the avatar opens the
 * commenter's profile.
 */
package com.selvovel.atao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.models.Comment;
import com.sina.weibo.sdk.openapi.models.Status;
import com.weibo.atao.R;
import com.selvovel.atao.Tools.Utils;
import com.selvovel.atao.Tools.WeiboAction;
import com.selvovel.atao.activity.CommentsActivity;
import com.selvovel.atao.activity.LoginActivityManage;
import com.selvovel.atao.activity.MyApplication;
import com.selvovel.atao.activity.UserActivity;
import com.selvovel.atao.weibo.AccessTokenKeeper;

import java.util.ArrayList;

public class ToCommentAdapter extends
		RecyclerView.Adapter<ToCommentAdapter.ViewHolder> {
	/**
	 * Backing list, kept by reference; a null list shows zero rows.
	 */
	private ArrayList<Comment> cList;
	private Activity context;

	public ToCommentAdapter(ArrayList<Comment> cList, Activity context) {
		super();
		this.cList = cList;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return cList == null ? 0 : cList.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final Comment c = cList.get(position);

		String title = "";
		// The place title comes from the commented status, not the comment, and stays empty when
		// either is missing.
		if (c.status != null && c.status.poi != null) {
			title = c.status.poi.title;
		}
		holder.ccontent.setMovementMethod(LinkMovementMethod.getInstance());
		// c.user is read without a null check here and for the name, avatar and avatar click
		// below, so every comment needs a user.
		holder.ccontent.setText(Utils.sortNick(c.text, R.attr.colorAccent,
				context, holder.ccontent, c.user.id, 0, title));

		// Only the time is shown for a comment, with no source.
		holder.ctime.setText(Utils.displayWeiboTime(c.created_at));
		holder.cname.setText(c.user.screen_name);
		holder.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PopupMenu pop = Utils.showWeiboMenu(context, holder.more,
						R.menu.tocomment_menu);
				pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem m) {
						// Read when an item is chosen; without a valid session the login screen
						// opens and no action runs.
						Oauth2AccessToken mAccessToken = AccessTokenKeeper
								.readAccessToken(context);
						if (mAccessToken != null
								&& mAccessToken.isSessionValid()) {
							switch (m.getItemId()) {
							case R.id.tcommentmenu_weibo: {
								// CommentsActivity gets the status only through the application
								// object; the Intent carries no extras.
								MyApplication.getmApplication().setStatus(
										c.status);
								Intent cintent = new Intent(context,
										CommentsActivity.class);

								context.startActivity(cintent);
								break;
							}
							case R.id.tcommentmenu_user:
								Intent intent = new Intent(context,
										UserActivity.class);
								// Opens the profile of the status author; the avatar click below
								// opens the commenter's profile. A deleted status has no author.
								if (c.status != null && c.status.user != null) {
									intent.putExtra("nick", c.status.user.name);
									context.startActivity(intent);
								}
								break;
							case R.id.tcommentmenu_delete:

								// The comment id is parsed to a long; a non-numeric id throws
								// NumberFormatException.
								WeiboAction.deletecommentWeibo(context,
										"YOUR_WEIBO_APP_KEY", mAccessToken,
										Long.parseLong(c.id));

								break;
							}

						} else {
							context.startActivity(new Intent(context,
									LoginActivityManage.class));
						}

						// Returning true marks the click as handled in every case, including the
						// login redirect.
						return true;
					}
				});
			}
		});

		Uri uri = Uri.parse(c.user.avatar_hd);
		holder.cicon.setImageURI(uri);
		holder.cicon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(context, UserActivity.class);
				intent.putExtra("nick", c.user.name);
				context.startActivity(intent);

			}
		});

		if (c.status != null) {
			final Status s = c.status;

			String stitle = "";
			if (s.poi != null) {
				stitle = s.poi.title;
			}
			holder.scontent.setMovementMethod(LinkMovementMethod.getInstance());
			holder.scontent.setText(Utils.sortNick(s.text,
					R.attr.colorAccent, context, holder.scontent, s.user == null ? null : s.user.id,
					0, stitle));

			// With pictures the small image shows the first one, so pic_urls [a, b] shows a;
			// otherwise it shows the author's avatar. When the author is missing, neither the name
			// nor the image is set.
			if (s.pic_urls != null && s.pic_urls.size() > 0) {
				if (s.user != null) {
					holder.sname.setText(s.user.name);
					Uri suri = Uri.parse(s.pic_urls.get(0));
					holder.sicon.setImageURI(suri);
					
				}
			} else {
				if (s.user != null) {
					holder.sname.setText(s.user.name);
					Uri suri = Uri.parse(s.user.avatar_hd);
					holder.sicon.setImageURI(suri);
					
				}
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View item = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.tocoment_item, null);
		ViewHolder viewHolder = new ViewHolder(item, viewType);

		return viewHolder;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView cicon, sicon;
		TextView cname, sname;
		TextView ccontent, scontent;
		TextView ctime;
		ImageView more;

		/**
		 * Looks up the commenter views and the status summary views once per holder.
		 */
		public ViewHolder(View itemView, int viewType) {
			super(itemView);
			cicon = (SimpleDraweeView) itemView.findViewById(R.id.tcomments_icon);
			cname = (TextView) itemView.findViewById(R.id.tcomments_name);
			ccontent = (TextView) itemView.findViewById(R.id.tcomments_context);
			ctime = (TextView) itemView.findViewById(R.id.tcomments_time);
			more = (ImageView) itemView.findViewById(R.id.tcoments_more);
			sicon = (SimpleDraweeView) itemView.findViewById(R.id.tweibo_icon);
			sname = (TextView) itemView.findViewById(R.id.tweibo_name);
			scontent = (TextView) itemView.findViewById(R.id.tweibo_context);
		}
	}
}
