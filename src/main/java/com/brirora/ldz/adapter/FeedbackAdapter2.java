/*
 * Lists feedback categories that are fetched once from the server when the adapter is built, and
 * keeps a per-row selected flag that sets each row's colors. The constructor's request callback
 * parses the JSON into a FeedbackList, fills isSelected with false for every index, and refreshes
 * the list. Until that happens feedbackList is null and getCount reports zero. isSelected is
 * public and only read here, so callers change entries by position and then call
 * notifyDataSetChanged to restyle the rows.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.FeedbackList;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;

import java.util.HashMap;

/**
 * 错题反馈
 */
public class FeedbackAdapter2 extends BaseAdapter {
    private Context context;
    public FeedbackList feedbackList;
    /**
     * Keys are row positions from 0 to the list size minus one. The map is created only when the
     * response holds at least one item.
     */
    public HashMap<Integer, Boolean> isSelected;

    public FeedbackAdapter2(Context context) {
        this.context = context;
        MainHttp.errorCorrectionFeedbackList(new ResponseHandler() {

            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                Gson gson = new Gson();
                feedbackList = gson.fromJson(response, new TypeToken<FeedbackList>() {
                }.getType());
                // An empty response leaves isSelected null and skips the refresh, so the list
                // stays empty.
                if (feedbackList.list.size() > 0) {
                    isSelected = new HashMap<Integer, Boolean>();
                    for (int i = 0; i < feedbackList.list.size(); i++) {
                        isSelected.put(i, false);
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String result) {
                AppLoading.close();
                Utils.showText(context, result);
            }
        });
    }

    @Override
    public int getCount() {
        return feedbackList == null ? 0 : feedbackList.list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the feedback entry, so callers read feedbackList.list
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback2, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHodler) convertView.getTag();
        }
        try {
            viewHolder.name.setText(feedbackList.list.get(position).name);
            // Selected rows get white text on the selected background, and other rows get blue
            // text on the unselected background. Both branches set both properties because a
            // recycled view keeps the previous row's styling.
            if (isSelected.get(position))
            {
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.name.setBackgroundResource(R.drawable.button_selected);
            }
            else
            {
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.blue));
                viewHolder.name.setBackgroundResource(R.drawable.button_unselected);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHodler {
        TextView name;
    }
}
