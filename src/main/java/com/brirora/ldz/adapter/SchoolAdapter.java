/*
 * Lists schools returned by MainHttp.schoolList for a search text and a longitude and latitude,
 * showing each school's name in an item_school row. The constructor loads page pageIndex and
 * replaces list with it. upData repeats the same query for the current pageIndex and appends the
 * rows it gets, clearing loading when a page is empty. The count list of null placeholders sets
 * getCount, so rows appear only after each response is merged.
 */
package com.brirora.ldz.adapter;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校列表
 */
public class SchoolAdapter extends BaseAdapter {

    public JSONArray list = new JSONArray();
    private ArrayList<String> count = new ArrayList<>();
    public int pageIndex = 1;
    /**
     * Kept from the constructor so every upData call sends the same query as the first page.
     */
    private Double longitude, latitude;
    private String search;
    private Context context;
    /**
     * Cleared when upData gets an empty page; nothing here sets it back to true.
     */
    public Boolean loading = true;

    public SchoolAdapter(Context context, String search, Double longitude, Double latitude) {
        this.search = search;
        this.longitude = longitude;
        this.latitude = latitude;
        this.context = context;
        MainHttp.schoolList(search, pageIndex, longitude, latitude, new ResponseHandler() {

            @Override
            public void onSuccess(String data) {
                try {
                    // The first page replaces list outright. With no rows, count stays empty,
                    // notifyDataSetChanged is skipped and the list stays blank.
                    list = new JSONObject(data).getJSONArray("list");
                    if (list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            count.add(null);
                        }
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLoading.close();
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
                // Only the first load reports failures to the user; failures in upData are ignored
                // and leave list unchanged.
                Utils.showText(context, message);
            }
        });
    }

    /**
     * Sends pageIndex as it stands, since nothing here advances it, and merges the returned rows
     * after the existing ones.
     */
    public void upData() {
        MainHttp.schoolList(search, pageIndex, longitude, latitude, new ResponseHandler() {

            @Override
            public void onSuccess(String data) {
                try {
                    JSONArray array = new JSONObject(data).getJSONArray("list");
                    if (array.length() > 0) {
                        // Splices the arrays as text: list's closing bracket becomes a comma (a
                        // space when list is empty) and the new array's opening bracket is dropped,
                        // so "[a,b]" and "[c]" give "[a,b,c]".
                        StringBuilder sb = new StringBuilder();
                        sb.append(list.toString().trim());
                        sb.setCharAt(sb.length() - 1, list.length() > 0 ? ',' : ' ');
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
    @SuppressLint("InflateParams")
    public View getView(int index, View view, ViewGroup arg2) {
        ViewHodler holder;
        if (view == null) {
            holder = new ViewHodler();
            // Inflating with the parent and attachToRoot false applies the row's layout params
            // without adding it to the parent here.
            view = LayoutInflater.from(context).inflate(R.layout.item_school, arg2, false);
            holder.schoolName = (TextView) view.findViewById(R.id.schoolName);
            view.setTag(holder);
        } else {
            holder = (ViewHodler) view.getTag();
        }
        try {
            // A missing schoolName is only logged, leaving a recycled row with its previous text.
            JSONObject json = list.getJSONObject(index);
            holder.schoolName.setText(json.getString("schoolName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    class ViewHodler {
        private TextView schoolName;
    }
}
