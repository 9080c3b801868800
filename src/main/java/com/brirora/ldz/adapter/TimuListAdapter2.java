/*
 * Shows a practice report's answer card as a list of groups, each row holding the group's name,
 * its question count and a nested GridView driven by TimuGridAdapter2. getItem returns a group's
 * size, which getView sums over earlier groups to give both the nested grid and the tap handler a
 * running offset. A tapped cell opens PaperAnalysis at that question's index across all groups,
 * passing along the name and id given to the constructor.
 */
package com.brirora.ldz.adapter;

import android.annotation.SuppressLint;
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
import com.brirora.ldz.activity.PaperAnalysis;
import com.brirora.ldz.model.PracticeReport;

import java.util.List;

/**
 * 答题卡分组表
 */
public class TimuListAdapter2 extends BaseAdapter {
    private Context context;
    List<PracticeReport.TimuList> timuList;
    /**
     * Neither name nor id is drawn in the rows; both are only forwarded to PaperAnalysis.
     */
    private String name;
    private int id;


    public TimuListAdapter2(Context context, List<PracticeReport.TimuList> list, String name, int id) {
        this.context = context;
        this.timuList = list;
        this.name = name;
        this.id = id;
    }

    @Override
    public int getCount() {
        return timuList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed group size, which the offset loops cast back to Integer.
        return timuList.get(i).itemTimuList.size();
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
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.gridview = convertView.findViewById(R.id.gridview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int item = 0;
        try {
            // Sums the sizes of earlier groups in one pass over i groups per row. Sizes 3 and 4
            // give the third group an offset of 7.
            for (int ii = 0; ii < i; ii++) {
                item += (Integer) getItem(ii);
            }
            String names = timuList.get(i).name + " ("+timuList.get(i).itemTimuList.size()+"题)";
            viewHolder.name.setText(names);
            // A fresh grid adapter is set on each bind, so a recycled row shows the current group.
            viewHolder.gridview.setAdapter(new TimuGridAdapter2(context, timuList.get(i).itemTimuList, item));
            viewHolder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int ii, long l) {
                    int item = 0;
                    // Recomputes the same offset from the final i captured by the listener. With
                    // sizes 3 and 4, tapping cell 2 of the second group sends item 5, the cell
                    // labelled 6.
                    for (int iii = 0; iii < i; iii++) {
                        item += (Integer) getItem(iii);
                    }
                    item = item + ii;
                    Intent intent = new Intent(context, PaperAnalysis.class);
                    intent.putExtra("name", name);
                    intent.putExtra("id", id);
                    intent.putExtra("item", item);
                    intent.putExtra("practice", true);
                    // NEW_TASK lets startActivity run from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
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
