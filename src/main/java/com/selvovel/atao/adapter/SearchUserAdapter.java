/*
 * Binds Weibo SDK User search results to friends_item rows showing an avatar, a name and a count
 * line. Each result is shown in one of two forms. When it has a non-empty suggestion, that string
 * becomes the name and the line shows u.count; otherwise screen_name and followers_count are
 * shown. Taps on the row, the name or the count line report the position to a static
 * SearchItemInterface, which is separate from the one in FriendsAdapter even though both use the
 * same layout.
 */
package com.selvovel.atao.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.openapi.models.User;
import com.weibo.atao.R;
import com.selvovel.atao.Tools.Utils;

import java.util.ArrayList;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.ViewHolder> {
	private ArrayList<User> users;
	private Activity context;
	public SearchUserAdapter(ArrayList<User> users, Activity context) {
		super();
		this.users = users;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be shown before any search results
		// arrive.
		return users == null ? 0 : users.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		User u = users.get(position);
		// The icon is hidden when there is no avatar URL and made visible again on any later bind
		// that has one, since rows are recycled.
		if (u.avatar_hd != null && !u.avatar_hd.equals("")) {
			holder.icon.setVisibility(View.VISIBLE);
			Uri uri = Uri.parse(u.avatar_hd);
			holder.icon.setImageURI(uri);
		} else {
			holder.icon.setVisibility(View.GONE);
		}

		// A non-empty suggestion picks the first form: suggestion "abc" with count 12 shows "abc"
		// as the name and the label followed by Utils.getNumberText(12) as the second line.
		if (u.suggestion != null && !u.suggestion.equals("")) {
			holder.name.setText(u.suggestion);
			holder.sign.setText("微博数   "+Utils.getNumberText(u.count));
		} else {
			holder.name.setText(u.screen_name);
			holder.sign.setText("关注   "+Utils.getNumberText(u.followers_count));
		}

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_item, null);
		return new ViewHolder(item);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		TextView name;
		TextView sign;

		public ViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.friends_item_icon);
			name = (TextView) itemView.findViewById(R.id.friends_item_name);
			sign = (TextView) itemView.findViewById(R.id.friends_item_sign);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemListioner.itemListioner(getPosition());
				}
			});
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemListioner.itemListioner(getPosition());
				}
			});
			sign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemListioner.itemListioner(getPosition());
				}
			});
		}
	}
	
	/**
	 * Static, so the last listener set applies to every SearchUserAdapter; it has to be set before
	 * the first tap because the click handlers call it directly.
	 */
	static SearchItemInterface onItemListioner;
	public static SearchItemInterface getOnItemListioner() {
		return onItemListioner;
	}

	public static void setOnItemListioner(SearchItemInterface onItemListioner) {
		SearchUserAdapter.onItemListioner = onItemListioner;
	}

	public interface SearchItemInterface{
		public void itemListioner(int position);
	}
	

}
