/*
 * Shows a paged message list whose rows have two parts: a full-width left part and a right part of
 * fixed width holding two action texts. The constructor loads page pageIndex. upData requests
 * whatever pageIndex currently holds, a public field it never changes itself, and appends the
 * returned items to list. The row count comes from count, a list of nulls kept the same length as
 * list. Taps on the two action texts are passed out through the left and right listeners together
 * with the row position.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    public JSONArray list = new JSONArray();
    /**
     * Holds only nulls. Its size is the row count, and it grows to match list after each load.
     */
    private ArrayList<String> count = new ArrayList<String>();
    /**
     * Starts at 1. No code in this class changes it.
     */
    public int pageIndex = 1;
    /**
     * Becomes false when a later page returns no items. No code in this class resets it.
     */
    public Boolean loading = true;// 是否加载更多
    private onLeftItemClickListener mListener1 = null;
    private onRightItemClickListener mListener2 = null;
    /**
     * Width in pixels given to the right-hand action area of every row.
     */
    private int mRightWidth;
    public MessageAdapter(Context context, final LinearLayout nodata, int mRightWidth) {
        this.context = context;
        this.mRightWidth=mRightWidth;
        MainHttp.messageList(pageIndex, new ResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    list = jsonObject.getJSONArray("list");
                    // An empty first page shows the nodata view instead of refreshing the list.
                    if (list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            count.add(null);
                        }
                        notifyDataSetChanged();
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the catch so a malformed response still closes the loading
                // indicator.
                AppLoading.close();
            }

            @Override
            public void onFailure(String result) {
                AppLoading.close();
                Utils.showText(context, result);
            }
        });
    }

    public void upData() {
        MainHttp.messageList(pageIndex, new ResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray list2 = jsonObject.getJSONArray("list");
                    if (list2.length() > 0) {
                        // Merges two JSON array strings by turning the closing bracket of the old
                        // one into a comma (a space when it is empty) and dropping the opening
                        // bracket of the new one. For example, [a,b] and [c] become [a,b,c].
                        StringBuilder sb = new StringBuilder();
                        sb.append(list.toString().trim());
                        // When the old list is empty, "[]" becomes "[ ", so the merged text is "[
                        // " plus the new items and their closing bracket, which parses to just the
                        // new items.
                        sb.setCharAt(sb.length() - 1, list.length() > 0 ? ',' : ' ');
                        sb.append(list2.toString().substring(1));
                        list = new JSONArray(sb.toString());
                        // Pads count with one null for each newly appended item. For example, it
                        // grows from 10 to 15 after a page of 5.
                        for (int i = count.size(); i < list.length(); i++) {
                            count.add(null);
                        }
                        notifyDataSetChanged();
                    } else {
                        // An empty page stops further loading through the public flag. A failed
                        // request changes nothing.
                        loading = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
            }
        });
    }

    @Override
    public int getCount() {
        // Uses count rather than list, so the two must stay the same length.
        return count.size();
    }

    @Override
    public Object getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.status = (ImageView) convertView.findViewById(R.id.status);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
            viewHolder.item_right = (LinearLayout) convertView.findViewById(R.id.item_right);
            viewHolder.item_txt1 = (TextView) convertView.findViewById(R.id.item_txt1);
            viewHolder.item_txt2 = (TextView) convertView.findViewById(R.id.item_txt2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHodler) convertView.getTag();
        }
        try {
            // Layout params are reset on every bind so the left part fills the row and the right
            // part is exactly mRightWidth wide, whatever a recycled view held.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            viewHolder.item_left.setLayoutParams(lp1);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                    mRightWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            viewHolder.item_right.setLayoutParams(lp2);

            // Listeners are re-attached on every bind so the captured position matches the current
            // row.
            viewHolder.item_txt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener1 != null) {
                        mListener1.onLeftItemClick(v, position);
                    }
                }
            });
            viewHolder.item_txt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener2 != null) {
                        mListener2.onRightItemClick(v, position);
                    }
                }
            });
            JSONObject itemObj = list.getJSONObject(position);
            viewHolder.title.setText(itemObj.getString("title"));
            // The type picks the icon: 0 and 1 each have their own icon, and 2 to 4 share one. Any
            // other value leaves the recycled view's previous icon in place.
            switch (itemObj.getInt("type")) {
                case 0:
                    viewHolder.image.setBackgroundResource(R.drawable.icon_message1);
                    break;
                case 1:
                    viewHolder.image.setBackgroundResource(R.drawable.icon_message3);
                    break;
                case 2:
                    viewHolder.image.setBackgroundResource(R.drawable.icon_message2);
                    break;
                case 3:
                    viewHolder.image.setBackgroundResource(R.drawable.icon_message2);
                    break;
                case 4:
                    viewHolder.image.setBackgroundResource(R.drawable.icon_message2);
                    break;
            }
            // A true status hides both the status image and item_txt1. A false status shows both.
            if (itemObj.getBoolean("status")) {
                viewHolder.item_txt1.setVisibility(View.GONE);
                viewHolder.status.setVisibility(View.GONE);
            } else {
                viewHolder.item_txt1.setVisibility(View.VISIBLE);
                viewHolder.status.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHodler {
        ImageView image;
        ImageView status;
        TextView title;
        LinearLayout item_left;
        LinearLayout item_right;
        TextView item_txt1;
        TextView item_txt2;
    }
    /**
     * Clicks are checked against null before forwarding, so passing null stops left-text clicks
     * from being reported.
     */
    public void setOnLeftItemClickListener(onLeftItemClickListener listener){
        mListener1=listener;
    }
    /**
     * Passing null stops right-text clicks from being reported.
     */
    public void setOnRightItemClickListener(onRightItemClickListener listener){
        mListener2=listener;
    }
    public interface onLeftItemClickListener{
        void onLeftItemClick(View v, int position);
    }
    public interface onRightItemClickListener{
        void onRightItemClick(View v, int position);
    }
}
