/*
 * Shows answer photos in a grid, each loaded through ImageLoader from its string in the shared
 * list. When canDelete is true, each row's delete mark is shown, tagged with its position and
 * wired to the callback. The screen then removes the photo at that position from the same list and
 * notifies.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brirora.ldz.R;
import com.brirora.ldz.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 简答题答案照片
 */
public class ShortAnswerAdapter extends BaseAdapter {

    /**
     * Called with the tapped delete mark; its tag holds the photo's position as an Integer.
     */
    public interface Callback {
        void click(View v);
    }

    private Context context;
    /**
     * Held by reference: the screens remove photos from the same list and then notify.
     */
    private ArrayList<String> list;
    private Callback callback;
    /**
     * false hides the delete mark, as on the result screen.
     */
    private Boolean canDelete;

    public ShortAnswerAdapter(Context context, ArrayList<String> list, Callback callback, Boolean canDelete) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        this.canDelete = canDelete;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler holder;
        if (convertView == null) {
            // The holder is created once per inflated view and kept in its tag, so recycled views
            // skip the findViewById lookups.
            holder = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_short_answer, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        // Called on every bind, so a recycled row loads the photo for its current position.
        ImageLoader.with(context, list.get(position), R.drawable.moren, holder.image);
        if (canDelete) {
            holder.delete.setVisibility(View.VISIBLE);
            // Re-tagged on every bind, so a recycled mark reports the position it now shows rather
            // than the one it was created for.
            holder.delete.setTag(position);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.click(v);
                }
            });
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHodler {
        ImageView image;
        ImageView delete;
    }
}
