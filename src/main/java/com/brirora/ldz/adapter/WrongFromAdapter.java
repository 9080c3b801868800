/*
 * Shows each WrongFromGridModel as a circular chip with its name, and each chip's look follows its
 * model's isSelect flag.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.model.WrongFromGridModel;

import java.util.List;

/**
 * 错题来源: one chip per source, the selected one in blue. Taps are handled by the grid's item
 * click listener, which changes the selection on the models and notifies.
 */
public class WrongFromAdapter extends BaseAdapter {
    private Context context;
    private List<WrongFromGridModel> list;

    public WrongFromAdapter(List<WrongFromGridModel> list, Context context) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder keeps the single TextView in the row's tag, so recycled chips skip the
        // lookup.
        ViewHodler hodler;
        if (convertView == null) {
            hodler = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wrongselect, parent, false);
            hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // Both branches set the color and the background, because a recycled chip may still carry
        // the blue look from another source. This adapter does not limit selection to one model;
        // several true flags would show several blue chips.
        if (list.get(position).isSelect()) {
            hodler.tv_name.setTextColor(ContextCompat.getColor(context, R.color.blue));
            hodler.tv_name.setBackgroundResource(R.drawable.btn_circleblue);
        } else {
            hodler.tv_name.setTextColor(ContextCompat.getColor(context, R.color.black));
            hodler.tv_name.setBackgroundResource(R.drawable.btn_circlegary);
        }
        hodler.tv_name.setText(list.get(position).getName());
        return convertView;
    }

    class ViewHodler {
        TextView tv_name;
    }
}
