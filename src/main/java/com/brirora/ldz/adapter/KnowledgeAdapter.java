/*
 * Lists knowledge points for one subject and school degree, fetched once by MainHttp.knowledgeList
 * from the constructor. Rows start empty. The success callback swaps in the response's "list"
 * array, notifies the view and, while title2 is checked, toggles the shared nodata view; the
 * failure callback only calls AppLoading.close(). Each row shows the item's "name" and opens
 * KnowledgeActivity with its int "id".
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.activity.KnowledgeActivity;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.widget.AppLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识点: 某学科某学段下拍题记录涉及的知识点. 点一行进入 KnowledgeActivity.
 */
public class KnowledgeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts as an empty array, so getCount returns 0 before the response arrives and stays 0 if
     * the first response cannot be parsed.
     */
    private JSONArray list = new JSONArray();

    public KnowledgeAdapter(Context context, int subjectId, int school_degree_id, final LinearLayout nodata, final RadioButton title2) {
        this.context = context;
        MainHttp.knowledgeList(subjectId, school_degree_id, new ResponseHandler() {

            @Override
            public void onSuccess(String data) {
                AppLoading.close();
                try {
                    // If "list" is missing or the body is not JSON, the catch keeps the previous
                    // array. With the initial empty one, nodata is then made visible below.
                    list = new JSONObject(data).getJSONArray("list");
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // nodata is shared with the records tab, so it is set only while this tab is shown.
                if (title2.isChecked()) {
                    // Example: an empty "list" gives length 0, so nodata becomes VISIBLE; any row
                    // hides it.
                    nodata.setVisibility(list.length() > 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_knowledge, parent, false);
        }
        try {
            // Each bind attaches a new click listener that captures this row's id, so a recycled
            // view never opens the id of the row it showed before.
            final JSONObject json = list.getJSONObject(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(json.getString("name"));
            final int id = json.getInt("id");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // context is the application context, hence the new task flag.
                    Intent intent = new Intent(context, KnowledgeActivity.class);
                    // Sent as an int extra under the key "id", which is how KnowledgeActivity gets
                    // the point to show.
                    intent.putExtra("id", id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
