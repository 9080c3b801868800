/*
 * Lists the user's collected questions page by page from MainHttp.collectList. The constructor
 * hides nodata and requests page pageIndex, replacing list with the result. upData requests the
 * current pageIndex, appends its items, and clears loading when a page comes back empty. Each
 * item_collect row shows the subject name and question text, and a tap opens MyCollection2 for
 * that question through startActivityForResult.
 */
package com.brirora.ldz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.activity.MyCollection2;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class CollectAdapter extends BaseAdapter {

    private Context context;
    private JSONArray list = new JSONArray();
    /**
     * MyCollection advances it before calling upData.
     */
    public int pageIndex = 1;
    /**
     * Set to false once a page comes back empty, meaning there are no further pages.
     */
    public Boolean loading = true;
    /**
     * Subject filter sent with every page request; it is fixed at construction.
     */
    private int subjectId;

    /**
     * subjectId 0 lists every subject. nodata is shown only when the first page is empty.
     */
    public CollectAdapter(Context context, final LinearLayout nodata, int subjectId) {
        this.context = context;
        this.subjectId = subjectId;
        // Hiding nodata first means it stays hidden unless this request returns an empty first
        // page.
        nodata.setVisibility(View.GONE);
        MainHttp.collectList(pageIndex, subjectId, new ResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    // The first page replaces list outright, whereas upData appends.
                    list = new JSONObject(response).getJSONArray("list");
                    if (list.length() > 0) {
                        notifyDataSetChanged();
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // AppLoading is closed even when parsing fails; upData never touches it.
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
     * Appends the page at the current pageIndex without advancing it, so calling twice without a
     * change requests the same page and appends its items twice.
     */
    public void upData() {
        MainHttp.collectList(pageIndex, subjectId, new ResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("list");
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            list.put(array.get(i));
                        }
                        notifyDataSetChanged();
                    } else {
                        // An empty page marks the end. Nothing sets loading back to true, so it
                        // stays false for this adapter's life.
                        loading = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed page request changes nothing: list, pageIndex and loading keep their
            // values, and no message is shown.
            @Override
            public void onFailure(String message) {
            }
        });
    }

    @Override
    public int getCount() {
        return list.length();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same holder pattern as BillAdapter: the two TextViews are looked up once per inflated
        // row.
        ViewHodler holder;
        if (convertView == null) {
            holder = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, parent, false);
            holder.subject = (TextView) convertView.findViewById(R.id.subject);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        try {
            // json is final so the click listener, set again on each bind, opens the question this
            // row currently shows.
            final JSONObject json = list.getJSONObject(position);
            holder.subject.setText(json.getString("subjectName"));
            holder.content.setText(json.getString("content"));
            // The question opens for result 1, so a cancelled collection makes MyCollection
            // reload.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, MyCollection2.class);
                        // timuId and aliyunVideoCode are read at tap time; the latter travels
                        // under the key "videoCode".
                        intent.putExtra("timuId", json.getString("timuId"));
                        intent.putExtra("videoCode", json.getString("aliyunVideoCode"));
                        ((Activity) context).startActivityForResult(intent, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHodler {
        TextView subject;
        TextView content;
    }
}
