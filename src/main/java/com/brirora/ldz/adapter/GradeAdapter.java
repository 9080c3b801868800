/*
 * Shows the grade names for one school degree, loaded from the server in the constructor. list
 * starts as an empty JSONArray, so getCount is zero before the response arrives. On success it is
 * replaced by the response's "list" array, and each row binds that entry's "name" field. A parse
 * failure and a request failure both close the loading indicator and show a message.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 年级
 */
public class GradeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced as a whole by the response array. It is public, so callers can read an entry's
     * other fields by position.
     */
    public JSONArray list = new JSONArray();

    public GradeAdapter(Context context, int schoolDegreeId) {
        this.context = context;
        MainHttp.gradeList(schoolDegreeId, new ResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    list = jsonObject.getJSONArray("list");
                    // An empty array is still assigned, but no refresh is requested because the
                    // count was already zero.
                    if (list.length() > 0) {
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showText(context, "您的网络不给力");
                }
                // Placed after the catch so the loading indicator closes whether parsing succeeded
                // or failed.
                AppLoading.close();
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

    @SuppressLint("InflateParams") @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHodler();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grade, parent, false);
            viewHolder.gradeName = (TextView) convertView.findViewById(R.id.gradeName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHodler) convertView.getTag();
        }
        try {
            // An entry without "name" throws and is caught, which leaves whatever text the
            // recycled view showed before.
            JSONObject itemObj = list.getJSONObject(position);
            viewHolder.gradeName.setText(itemObj.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHodler {
        private TextView gradeName;
    }
}
