/*
 * Lists wrong-question groups as rows made of a name, a question count and a nested grid built by
 * WTimuGridAdapter2. Each row's offset is the sum of the sizes of the groups before it, read back
 * through getItem. Tapping a cell gathers the id of every item across all groups, in group order,
 * into one comma-separated passid. It then opens ResolutionPaperActivity at the tapped item's
 * place in that sequence, with moban set to 4.
 */
package com.brirora.ldz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.activity.ResolutionPaperActivity;
import com.brirora.ldz.model.WrongCardModel;

import java.util.List;

/**
 * 答题卡分组表
 */
public class WTimuListAdapter2 extends BaseAdapter {
    private Context context;
    List<WrongCardModel> timuList;

    public WTimuListAdapter2(Context context, List<WrongCardModel> list) {
        this.context = context;
        this.timuList = list;
    }

    @Override
    public int getCount() {
        return timuList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed group size, which is cast back to Integer when offsets are summed.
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
            viewHolder.name =convertView.findViewById(R.id.name);
            viewHolder.gridview = (GridView)convertView.findViewById(R.id.gridview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int item = 0;
        try {
            // Sizes 2 and 3 give the third group an offset of 5.
            for (int ii = 0; ii < i; ii++) {
                item += (Integer) getItem(ii);
            }
            String names = timuList.get(i).name + " ("+timuList.get(i).getItems().size()+"题)";
            viewHolder.name.setText(names);
            viewHolder.gridview.setAdapter(new WTimuGridAdapter2(context, timuList.get(i).getItems(), item));
            // Copied into a final local because item is reassigned in the loop, and an anonymous
            // class can only capture final values.
            final int offset = item;
            viewHolder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i1, long l) {
                    Log.e("WTimuListAdapter2","MKSun--->"+timuList.get(i).getItems().get(i1).tinum);
                    String passid="";
                    // Ids from groups [7, 9] and [12] build ",7,9,12". The string is rebuilt on
                    // every tap, so it reflects the list's contents at tap time.
                    for (int k = 0; k < timuList.size(); k++) {
                    for (int j = 0; j < timuList.get(k).getItems().size(); j++) {
                            passid+=","+timuList.get(k).getItems().get(j).getId();
                        }
                    }
                    // Drops the leading comma to give "7,9,12"; the check keeps substring from
                    // running on an empty string when no group has items.
                    if (!TextUtils.isEmpty(passid)){
                        passid=passid.substring(1, passid.length());
                    }
                    Intent intent = new Intent(context, ResolutionPaperActivity.class);
                    intent.putExtra("passid", passid);
                    // The start position is counted in passid's order: earlier groups' sizes plus
                    // the tapped cell.
                    intent.putExtra("position",offset+i1);
                    intent.putExtra("moban",4);
                    // NEW_TASK allows the start from a context that is not an Activity.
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
