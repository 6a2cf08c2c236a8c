/*
 * Adapter for a status's nine-picture grid. Each cell is a drawee image view that loads one
 * address from urls, and the list index serves as both item and id.
 */
package com.selvovel.atao.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weibo.atao.R;

import java.util.ArrayList;

/**
 * 微博图片: the pictures of a status for its nine-picture grid.
 */
public class StatusAdapter extends BaseAdapter {
    /**
     * Kept as the caller's own list, not a copy, so the grid shows whatever that list holds when
     * it next asks the adapter.
     */
    private final ArrayList<String> urls;
    private final Activity context;

    /** mode is 2 at every caller. */
    public StatusAdapter(ArrayList<String> urls, Activity context, int mode) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is and only its picture address changes. Otherwise
        // status_image is inflated, and its root must be a SimpleDraweeView or the cast fails.
        SimpleDraweeView image = (SimpleDraweeView) (convertView != null ? convertView
                : context.getLayoutInflater().inflate(R.layout.status_image, parent, false));
        image.setImageURI(Uri.parse(urls.get(position)));
        return image;
    }
}
