package com.brirora.ldz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brirora.ldz.R;
import com.brirora.ldz.utils.ImageLoader;

import java.util.List;

/**
 * 错题的答题照片. A null list shows no photos.
 */
public class WrongDetailImgAdapter extends BaseAdapter {

    /**
     * Called with the tapped photo when it can be deleted; its tag holds the photo's position as
     * an Integer.
     */
    public interface Callback {
        void click(View v);
    }

    private Context context;
    private List<String> list;
    private Callback callback;
    /**
     * false leaves taps to the grid's item click listener.
     */
    private boolean canDelete;

    public WrongDetailImgAdapter(Context context, List<String> list, Callback callback, boolean canDelete) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        this.canDelete = canDelete;
    }

    public WrongDetailImgAdapter(Context context, List<String> list, boolean canDelete) {
        this(context, list, null, canDelete);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wrongimg, parent, false);
        }
        ImageView image = (ImageView) convertView;
        ImageLoader.with(context, list.get(position), R.drawable.moren, image);
        if (canDelete && callback != null) {
            // Deletable photos go to the callback; otherwise the grid's item click gets the tap.
            image.setTag(position);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.click(v);
                }
            });
        }
        return convertView;
    }
}
