/*
 * Loads the feedback category list from MainHttp.feedbackTypeList when constructed and shows each
 * entry's name in an item_help2 row. The list starts empty, is replaced by the response's "list"
 * array, and is then refreshed. There is no empty-state view, so an empty reply leaves the list
 * blank. Both outcomes close AppLoading, and a failure also shows its message.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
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
 * 问题分类
 */
public class HelpAdapter2 extends BaseAdapter {

    public JSONArray list = new JSONArray();
    private Context context;

    public HelpAdapter2(final Context context) {
        this.context = context;
        MainHttp.feedbackTypeList(new ResponseHandler() {

            @Override
            public void onSuccess(String data) {
                try {
                    // A reply without "list" throws before the refresh, so the list stays empty.
                    list = new JSONObject(data).getJSONArray("list");
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLoading.close();
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
                Utils.showText(context, message);
            }
        });
    }

    @Override
    public int getCount() {
        return list.length();
    }

    @Override
    public Object getItem(int i) {
        // getItem gives back the position; the entry itself is only in the public list.
        return i;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup arg2) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_help2, arg2, false);
        }
        // A missing "name" throws, leaving whatever text a recycled row already had.
        try {
            ((TextView) view.findViewById(R.id.name)).setText(list.getJSONObject(index).getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
