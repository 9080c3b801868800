/*
 * Lists practice papers from MainHttp.practiceList page by page. Each row shows the paper name and
 * a vertical status label whose text, backgrounds and dot follow the status code. The constructor
 * loads page pageIndex into list and shows nodata when it is empty. upData appends a later page by
 * splicing JSON text and clears loading when a page is empty. getCount follows the count
 * placeholder list, which grows only after list has been extended.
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
 * 搜题试卷列表
 */
public class TestAdapter1 extends BaseAdapter {

    public JSONArray list = new JSONArray();
    /**
     * Holds one null placeholder per row; its size is what getCount reports.
     */
    private ArrayList<String> count = new ArrayList<>();
    public int pageIndex = 1;
    private Context context;
    /**
     * Cleared when upData gets an empty page; nothing here sets it back to true.
     */
    public Boolean loading = true;

    /**
     * The nodata view is only ever made visible here; this adapter never hides it again.
     */
    public TestAdapter1(Context context, final LinearLayout nodata) {

        this.context = context;

        MainHttp.practiceList(pageIndex, new ResponseHandler() {

            @Override
            public void onSuccess(String data) {
                try {
                    // The first page replaces list outright, and its rows get placeholders all at
                    // once.
                    list = new JSONObject(data).getJSONArray("list");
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
                AppLoading.close();
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
                // Only the first load shows the failure message to the user.
                Utils.showText(context, message);
            }
        });
    }

    /**
     * Sends pageIndex as it stands, since nothing here advances it, and appends whatever rows come
     * back.
     */
    public void upData() {
        MainHttp.practiceList(pageIndex, new ResponseHandler() {

            @Override
            public void onSuccess(String data) {
                try {
                    JSONArray array = new JSONObject(data).getJSONArray("list");
                    if (array.length() > 0) {
                        // Turns list's closing bracket into a comma and drops the new array's
                        // opening bracket, so "[a]" and "[b,c]" join as "[a,b,c]".
                        StringBuilder sb = new StringBuilder();
                        sb.append(list.toString().trim());
                        sb.setCharAt(sb.length() - 1, ',');
                        sb.append(array.toString().substring(1));
                        list = new JSONArray(sb.toString());
                        // Starts at the current size, so only the appended rows get placeholders.
                        for (int i = count.size(); i < list.length(); i++) {
                            count.add(null);
                        }
                        notifyDataSetChanged();
                    } else {
                        loading = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, leaving list, count and loading unchanged.
            @Override
            public void onFailure(String message) {
            }
        });
    }

    @Override
    public int getCount() {
        return count.size();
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
            view = LayoutInflater.from(context).inflate(R.layout.item_test, arg2, false);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.status = (TextView) view.findViewById(R.id.status);
            holder.point = (ImageView) view.findViewById(R.id.point);
            view.setTag(holder);
        } else {
            holder = (ViewHodler) view.getTag();
        }
        try {
            // A missing key is only logged, so the row keeps what its recycled view last showed.
            JSONObject json = list.getJSONObject(index);
            holder.name.setText(json.getString("name"));
            // Only status 0 shows the dot. A value outside 0 to 2 matches no case and leaves the
            // recycled view's previous text, backgrounds and dot.
            switch (json.getInt("status")) {
                case 0:
                    // The newlines put one character on each line, giving a vertical label.
                    holder.status.setText("未\n练\n习");
                    holder.status.setBackgroundResource(R.drawable.icon_test1);
                    holder.name.setBackgroundResource(R.drawable.bg_test1);
                    holder.point.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.status.setText("未\n完\n成");
                    holder.status.setBackgroundResource(R.drawable.icon_test2);
                    holder.name.setBackgroundResource(R.drawable.bg_test2);
                    holder.point.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.status.setText("已\n练\n习");
                    holder.status.setBackgroundResource(R.drawable.icon_test3);
                    holder.name.setBackgroundResource(R.drawable.bg_test3);
                    holder.point.setVisibility(View.GONE);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Caches the row's views so recycled rows skip the lookups.
     */
    class ViewHodler {
        TextView name;
        TextView status;
        ImageView point;
    }
}
