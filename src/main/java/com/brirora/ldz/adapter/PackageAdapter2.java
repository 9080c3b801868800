/*
 * Shows a fixed JSON array of package entries, one row each, built from the item_package2 layout;
 * the caller supplies the array and the adapter never fetches or changes it. Each row shows the
 * name and its start-to-end period in the heading. The isOverdue flag picks either blue styling
 * with a free-question line or grey styling with an expiry notice.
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
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐列表
 */
public class PackageAdapter2 extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's array, and getCount reads its length
     * directly, so the rows follow that array's current contents.
     */
    public JSONArray list = new JSONArray();
    private Context context;

    public PackageAdapter2(Context context, JSONArray list) {

        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.length();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the JSON object, so a caller wanting the entry must index list
        // itself.
        return i;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup arg2) {
        ViewHodler holder;
        // The four views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (view == null) {
            holder = new ViewHodler();
            view = LayoutInflater.from(context).inflate(R.layout.item_package2, arg2, false);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.subjectName = (TextView) view.findViewById(R.id.subjectName);
            holder.logo = (ImageView) view.findViewById(R.id.logo);
            holder.topLayout = (LinearLayout) view.findViewById(R.id.topLayout);
            view.setTag(holder);
        } else {
            holder = (ViewHodler) view.getTag();
        }
        try {
            // A missing key throws JSONException, which is only logged, so the row keeps whatever
            // text and backgrounds its recycled view last showed.
            JSONObject json = list.getJSONObject(index);
            String subjectName = json.getString("subjectName");
            String name = json.getString("name");
            String startTime = json.getString("startTime");
            String endTime = json.getString("endTime");
            // A null end time arrives as the text "null" and is blanked, so the heading reads
            // name(start - ) rather than printing null.
            if (endTime == null || endTime == "null" || endTime.equals(null) || endTime.equals("null")) {
                endTime = "";
            }
            holder.name.setText(name + "(" + startTime + " - " + endTime + ")");
            // Only isOverdue 0 takes the blue branch; every other value, not just 1, is shown as
            // expired.
            if (json.getInt("isOverdue") == 0) {//正常
                holder.logo.setBackgroundResource(R.drawable.logo_blue);
                holder.topLayout.setBackgroundResource(R.drawable.layer_blue);
                if (HttpBase.token.isEmpty()) {//没有登录
                    // Dots in the end time are turned into dashes before Utils.differentDays sees
                    // it, so a value written a.b.c is passed as a-b-c.
                    holder.subjectName.setText("可免费拍" + subjectName + "题，距离套餐结束还有" + Utils.differentDays(endTime.replace(".", "-")) + "天");
                } else {
                    holder.subjectName.setText("可免费拍" + subjectName + "题");
                }
            } else {//过期
                holder.logo.setBackgroundResource(R.drawable.logo_gray);
                holder.topLayout.setBackgroundResource(R.drawable.layer_gray);
                holder.subjectName.setText("套餐已过期，看看其他套餐吧~");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Caches the row's views so getView can skip findViewById on recycled rows.
     */
    class ViewHodler {
        TextView name;
        TextView subjectName;
        ImageView logo;
        LinearLayout topLayout;
    }
}
