/*
 * Lays out the wrong-question answer card as groups, each with its name, its question count and a
 * grid from WCardGridAdapter. Tapping a question opens no new screen. It returns the question's
 * tinum in the "item" extra with result code 1 and finishes the hosting activity, so context must
 * be an Activity.
 */
package com.brirora.ldz.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.model.WrongCardModel;

import java.util.List;

/**
 * 答题卡分组表(错题订正)
 */
public class WCardListAdapter extends BaseAdapter {
    private Context context;
    List<WrongCardModel> timuList;

    public WCardListAdapter(Context context, List<WrongCardModel> list) {
        this.context = context;
        this.timuList = list;
    }

    @Override
    public int getCount() {
        return timuList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the group's question count; getView adds these counts up for the groups before
        // i.
        return timuList.get(i).getItems().size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_card, viewGroup, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.gridview = (GridView) convertView.findViewById(R.id.gridview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int item = 0;
        try {
            for (int ii = 0; ii < i; ii++) {
                // Example: group sizes 4 and 6 give a starting index of 4 for group 1, which is
                // passed to the grid adapter. The tap result uses tinum instead of this index.
                item += (Integer) getItem(ii);
            }
            // The header reads like "name (6题)", using the group's question count.
            viewHolder.name.setText(timuList.get(i).name + " (" + timuList.get(i).getItems().size() + "题)");
            viewHolder.gridview.setAdapter(new WCardGridAdapter(context, timuList.get(i).getItems(), item));
            viewHolder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int ii, long l) {
                    // 回到答题页面: tinum is the question's page in WrongPaperTest
                    Intent intent = new Intent();
                    intent.putExtra("item", timuList.get(i).getItems().get(ii).tinum);
                    ((Activity) context).setResult(1, intent);
                    ((Activity) context).finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        private TextView name;
        private GridView gridview;
    }
}
