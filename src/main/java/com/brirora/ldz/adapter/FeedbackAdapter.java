/*
 * Lists the feedback problem types held in the shared static HttpBase.feedbackList.list, one
 * item_feedback button each. The adapter keeps no data of its own. Tapping a row flips that
 * entry's checked flag in the shared list and restyles the button at once, without a full refresh.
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
import com.brirora.ldz.http.HttpBase;

/**
 * 拍题反馈的问题类型 (HttpBase.feedbackList): 点一行切换它的 checked, 确定按钮读 checked.
 */
public class FeedbackAdapter extends BaseAdapter {

    private Context context;

    public FeedbackAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count reads the shared list on each call, so it follows whatever
        // HttpBase.feedbackList holds at that moment.
        return HttpBase.feedbackList.list.size();
    }

    @Override
    public Object getItem(int position) {
        return HttpBase.feedbackList.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback, parent, false);
        }
        final TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(HttpBase.feedbackList.list.get(position).name);
        // The style is reset from the model on every bind, so a recycled view shows its new
        // entry's state.
        show(name, HttpBase.feedbackList.list.get(position).checked);
        // The listener captures the final position, so each bind rewires the button to the entry
        // it now shows.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is written to the model before restyling, so a later rebind shows
                // the same state.
                Boolean checked = !HttpBase.feedbackList.list.get(position).checked;
                HttpBase.feedbackList.list.get(position).checked = checked;
                show(name, checked);
            }
        });
        return convertView;
    }

    private void show(TextView name, Boolean checked) {
        if (checked) {
            name.setTextColor(ContextCompat.getColor(context, R.color.white));
            name.setBackgroundResource(R.drawable.button_blue);
        } else {
            name.setTextColor(ContextCompat.getColor(context, R.color.blue));
            name.setBackgroundResource(R.drawable.button_gray);
        }
    }
}
