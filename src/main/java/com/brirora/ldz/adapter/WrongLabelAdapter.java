/*
 * Shows LabelListModel entries as toggleable labels: blue for entries whose isselect flag is set,
 * black on gray otherwise. Clicks change the flags on the passed-in list itself, so the caller can
 * read the selection back from that list. Entries with id -1 or 0 are exclusive, and selecting one
 * clears every other flag. Selecting any other entry clears only the first two entries and leaves
 * other selections in place.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.model.LabelListModel;

import java.util.List;

public class WrongLabelAdapter extends BaseAdapter {
    private Context context;
    private List<LabelListModel.ListBean> list;

    public WrongLabelAdapter(List<LabelListModel.ListBean> list, Context context) {
        this.list = list;
        this.context = context;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHodler hodler;
        if (convertView == null) {
            //打气筒，将XML布局转换成View类型
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wrongselect, parent, false);
            hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            hodler.rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
            convertView.setTag(hodler);
        } else {
            //复用历史缓存
            hodler = (ViewHodler) convertView.getTag();
        }
        // The style is redrawn from the flag on every bind, since a recycled view still carries
        // the previous row's look.
        if (list.get(position).isIsselect()){
            hodler.tv_name.setTextColor(ContextCompat.getColor(context, R.color.blue));
            hodler.tv_name.setBackgroundResource(R.drawable.btn_circleblue);
        }else {
            hodler.tv_name.setTextColor(ContextCompat.getColor(context, R.color.black));
            hodler.tv_name.setBackgroundResource(R.drawable.btn_circlegary);
        }

        hodler.tv_name.setText(list.get(position).getName());
        // The listener is set again on each bind, so its captured position and holder match this
        // row.
        hodler.rl_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting restyles only this view and does not notify, because no other
                // entry's flag changes.
                if (list.get(position).isIsselect()){
                    list.get(position).setIsselect(false);
                    hodler.tv_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                    hodler.tv_name.setBackgroundResource(R.drawable.btn_circlegary);
                }else {
                    // This branch clears entries 0 and 1, so the list needs at least two entries.
                    // With ids [-1, 0, 5, 8] and 5 selected, tapping 8 keeps 5 and selects 8,
                    // while tapping 0 clears all flags and selects 0.
                    if (list.get(position).getId()!=-1&&list.get(position).getId()!=0){
                        list.get(0).setIsselect(false);
                        list.get(1).setIsselect(false);
                    }else {
                        for (int i = 0; i <list.size() ; i++) {
                            Log.e("notifyDataSetChanged();","MKSun-->"+i);
                            list.get(i).setIsselect(false);
                        }
                    }
                    list.get(position).setIsselect(true);
                    hodler.tv_name.setTextColor(ContextCompat.getColor(context, R.color.blue));
                    hodler.tv_name.setBackgroundResource(R.drawable.btn_circleblue);
                    // Redraws every row so that entries cleared above lose their blue style.
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    class ViewHodler {
        RelativeLayout rl_bg;
        TextView tv_name;
    }
}
