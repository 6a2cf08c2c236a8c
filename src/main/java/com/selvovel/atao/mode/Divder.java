/*
 * Item decoration that leaves a fixed gap of space pixels under every RecyclerView row and no gap
 * on the other three sides.
 */
package com.selvovel.atao.mode;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表间隔: leaves space pixels below each item.
 */
public class Divder extends RecyclerView.ItemDecoration {
    private final int space;

    public Divder(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, space);
    }
}
