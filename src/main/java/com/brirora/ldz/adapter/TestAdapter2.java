/*
 * Lists exam papers fetched page by page through MainHttp.exampaperList, binding each entry of a
 * shared JSONArray to a row with a name and a status badge. The constructor loads the page in
 * pageIndex and then either fills the list or reveals the supplied no-data layout. upData fetches
 * pageIndex again and splices the new entries onto the end of list. The row count comes from the
 * count list of null placeholders, so rows appear only after a callback grows it and calls
 * notifyDataSetChanged. upData reads pageIndex as it stands, never changes it, and sets loading to
 * false once a page comes back empty.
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

public class TestAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Parsed entries in server order. The first load replaces it outright and upData rebuilds it
     * by string splicing, so any reference to an older array goes stale.
     */
    public JSONArray list = new JSONArray();
    /**
     * Holds one null per entry of list. Only its size matters, as the value getCount returns.
     */
    private ArrayList<String> count = new ArrayList<>();
    /**
     * Page number sent with every request. It starts at 1 and is only read inside this class.
     */
    public int pageIndex = 1;
    /**
     * Set to false when upData receives an empty page; nothing in this class sets it back to true.
     */
    public Boolean loading = true;

    public TestAdapter2(final Context context, final LinearLayout nodata) {
        this.context = context;
        MainHttp.exampaperList(pageIndex, new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    // The first page's array becomes list as a whole rather than being appended.
                    list = new JSONObject(data).getJSONArray("list");
                    if (list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            count.add(null);
                        }
                        notifyDataSetChanged();
                    } else {
                        // An empty first page leaves count at zero, so no rows are drawn and the
                        // caller's no-data layout is shown instead.
                        nodata.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a parse failure too, because the catch does not return; the failure
                // path closes the loading view as well.
                AppLoading.close();
            }

            @Override
            public void onFailure(String msg) {
                AppLoading.close();
                Utils.showText(context, msg);
            }
        });
    }

    /**
     * Requests the page in pageIndex and appends its entries. A failed request is ignored, leaving
     * list, count and loading unchanged.
     */
    public void upData() {
        MainHttp.exampaperList(pageIndex, new ResponseHandler() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONArray array = new JSONObject(data).getJSONArray("list");
                    if (array.length() > 0) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(list.toString().trim());
                        // Joins two JSON texts: the last ']' of list becomes ',' and the new array
                        // is appended without its '['. For example, '[{a}]' and '[{b}]' give
                        // '[{a},{b}]'. The join relies on list's text ending in ']' with at least
                        // one entry before it.
                        sb.setCharAt(sb.length() - 1, ',');
                        sb.append(array.toString().substring(1));
                        list = new JSONArray(sb.toString());
                        // Starts at the old size so only the new entries get placeholders. With 10
                        // old and 5 new entries, indexes 10 to 14 are added.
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
            public void onFailure(String msg) {

            }
        });
    }

    @Override
    public int getCount() {
        return count.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the JSON entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler holder;
        // Inflates item_test only for a fresh view and caches its three children in the tag, so
        // recycled views skip the lookups.
        if (convertView == null) {
            holder = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_test, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.point = (ImageView) convertView.findViewById(R.id.point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        try {
            JSONObject data = list.getJSONObject(position);
            holder.name.setText(data.getString("name"));
            // Status 0, 1 and 2 each pick a stacked label, a badge and a name background. Only 0
            // makes point visible, and 2 puts the score above a unit line. Any other value leaves
            // the text, backgrounds and point from the view's previous row.
            switch (data.getInt("status")) {
                case 0:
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
                    holder.status.setText(data.getString("score") + "\n分");
                    holder.status.setBackgroundResource(R.drawable.icon_test3);
                    holder.name.setBackgroundResource(R.drawable.bg_test3);
                    holder.point.setVisibility(View.GONE);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHodler {
        TextView name;
        TextView status;
        ImageView point;
    }
}
