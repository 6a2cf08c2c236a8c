/*
 * Binds a list of Weibo SDK User objects to rows of the friends_item layout, one row per user,
 * showing the HD avatar, the name and the description. onCreateViewHolder inflates a row and its
 * ViewHolder looks up the three views and wires their clicks. onBindViewHolder then fills those
 * views for a given position. A tap on the row, the name or the description reports the row
 * position to one static SearchItemInterface.
 */
package com.selvovel.atao.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sina.weibo.sdk.openapi.models.User;
import com.weibo.atao.R;

import java.util.ArrayList;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {
	private ArrayList<User> users;
	private Activity context;
	public FriendsAdapter(ArrayList<User> users, Activity context) {
		super();
		this.users = users;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be created before any data arrives.
		return users == null ? 0 : users.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		User u = users.get(position);
		Uri uri = Uri.parse(u.avatar_hd);
		holder.icon.setImageURI(uri);
		holder.name.setText(u.name);
		// A null or empty description falls back to a fixed placeholder text, so a recycled row
		// never keeps the previous user's description.
		if(u.description!=null&&!u.description.equals("")){
			holder.sign.setText(u.description);
		}else{
			holder.sign.setText("他很懒，什么都没写");
		}

	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_item, parent, false);
		return new ViewHolder(item);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView icon;
		TextView name;
		TextView sign;

		public ViewHolder(View itemView) {
			super(itemView);
			icon = (SimpleDraweeView) itemView.findViewById(R.id.friends_item_icon);
			name = (TextView) itemView.findViewById(R.id.friends_item_name);
			sign = (TextView) itemView.findViewById(R.id.friends_item_sign);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getPosition is read when the tap happens, so the reported index follows the
					// row's current place in the list rather than the one it was created for.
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
	 * Static, so the last listener set applies to every FriendsAdapter; it has to be set before
	 * the first tap because the click handlers call it directly.
	 */
	static SearchItemInterface onItemListioner;
	public static void setOnItemListioner(SearchItemInterface itemListioner) {
		FriendsAdapter.onItemListioner = itemListioner;
	}
	public interface SearchItemInterface{
		public void itemListioner(int position);
	}
	
	

}
