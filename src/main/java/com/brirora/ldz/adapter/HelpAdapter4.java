/*
 * Shows feedback images from the caller's Bitmap list in item_help4 cells, drawing a null entry as
 * the icon_addpic tile. The adapter holds the caller's own list, so the caller adds or removes
 * bitmaps and then calls notifyDataSetChanged for the grid to follow.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brirora.ldz.R;

import java.util.List;

/**
 * 反馈图片: a null bitmap is the add tile.
 */
public class HelpAdapter4 extends BaseAdapter {

    private Context context;
    private List<Bitmap> list;

    public HelpAdapter4(Context context, List<Bitmap> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup arg2) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_help4, arg2, false);
        }
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Every bind sets the image one way or the other, so a recycled cell never shows a stale
        // picture.
        if (list.get(index) == null) {
            image.setImageResource(R.drawable.icon_addpic);
        } else {
            image.setImageBitmap(list.get(index));
        }
        return view;
    }
}
