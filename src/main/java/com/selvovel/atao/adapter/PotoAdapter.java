/*
 * Shows a list of image URL strings as photo_item cells, one picture per cell loaded into an
 * ImageView by URI. A tap on a picture reports its position to one static OnItemClickListener that
 * is shared by every PotoAdapter.
 */
package com.selvovel.atao.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weibo.atao.R;
import com.selvovel.atao.Tools.Utils;

import java.util.ArrayList;

public class PotoAdapter extends RecyclerView.Adapter<PotoAdapter.ViewHolder> {
	private ArrayList<String> photos;
	private Activity context;
	
	public PotoAdapter(int layout, Activity context, ArrayList<String> photos) {
		super();
		this.photos = photos;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public void onBindViewHolder(final  ViewHolder holder, int position) {
		// Uses the URL that Utils.getbmiddleImage derives from the entry first, and falls back to
		// the entry itself when that call returns null.
		String url = Utils.getbmiddleImage(photos.get(position));
		if (url == null) {
			url = photos.get(position);
		}
		Uri uri = Uri.parse(url);
		holder.photo.setImageURI(uri);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
		View item = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.photo_item, null);
		return new ViewHolder(item);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView photo;

		public ViewHolder(View itemView) {
			super(itemView);
			photo = (ImageView) itemView.findViewById(R.id.photo_icon);

			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClickListener(getPosition());
				}
			});
		}
	}

	/**
	 * Static, so setListener on any instance replaces it for all of them; it has to be set before
	 * the first tap because the click handler calls it directly.
	 */
	static OnItemClickListener listener;

	public OnItemClickListener getListener() {
		return listener;
	}

	public void setListener(OnItemClickListener listener) {
		PotoAdapter.listener = listener;
	}

	public interface OnItemClickListener {
		public void onItemClickListener(int position);
	}

}
