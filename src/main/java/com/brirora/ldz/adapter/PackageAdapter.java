/*
 * Shows purchasable packages that MainHttp.packageList fetches for a subject type and id when the
 * adapter is built. On success the response's "list" array replaces the rows and the view is
 * notified; on failure the message is shown with Utils.showText. Each row shows the name, the pay
 * price and a struck-through price. The row at selectedPosition gets white text on the selected
 * background, and the others get blue text on the unselected one.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐
 */
public class PackageAdapter extends BaseAdapter {

    /**
     * Public and replaced on each successful load, so code reading it from outside sees the array
     * from the latest response.
     */
    public JSONArray list = new JSONArray();
    private Context context;
    /**
     * The highlighted row; the first row until the user picks another.
     */
    private int selectedPosition = 0;

    public PackageAdapter(Context context, String subjectType, int subjectId) {
        this.context = context;
        MainHttp.packageList(subjectType, subjectId, new ResponseHandler() {

            @Override
            public void onSuccess(String data) {
                try {
                    list = new JSONObject(data).getJSONArray("list");
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached whether or not parsing succeeded, because the catch does not return.
                AppLoading.close();
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
                Utils.showText(context, message);
            }
        });
    }

    /**
     * Only stores the index. The caller must call notifyDataSetChanged for the rows to be redrawn
     * with the new highlight.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return list.length();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup arg2) {
        ViewHodler holder;
        if (view == null) {
            holder = new ViewHodler();
            view = LayoutInflater.from(context).inflate(R.layout.item_package, arg2, false);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.payMoney = (TextView) view.findViewById(R.id.payMoney);
            holder.money = (TextView) view.findViewById(R.id.money);
            // Set once, when the row is inflated. The flag stays on the recycled TextView's paint,
            // so rebinding does not need to repeat it.
            holder.money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            view.setTag(holder);
        } else {
            holder = (ViewHodler) view.getTag();
        }
        try {
            JSONObject json = list.getJSONObject(index);
            holder.name.setText(json.getString("name"));
            // Both prices use two decimals; for example, a payMoney of 19.9 is shown as "19.90".
            holder.payMoney.setText(String.format("%.2f", json.getDouble("payMoney")));
            holder.money.setText(String.format("%.2f", json.getDouble("money")));
            // Both branches set the color and the background because views are recycled. Without
            // the else, a row that was highlighted would keep that look when reused at another
            // position.
            if (index == selectedPosition) {
                holder.name.setTextColor(context.getResources().getColor(R.color.white));
                view.setBackgroundResource(R.drawable.button_selected);
            } else {
                holder.name.setTextColor(context.getResources().getColor(R.color.blue));
                view.setBackgroundResource(R.drawable.button_unselected);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    class ViewHodler {
        TextView name;
        TextView payMoney;
        TextView money;
    }
}
