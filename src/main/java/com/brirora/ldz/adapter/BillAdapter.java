/*
 * Fetches the user's orders with MainHttp.myOrder as soon as it is constructed and lists them as
 * item_bill rows showing name, amount and creation time. Until the response arrives, list is
 * empty, so the list shows no rows. On success, the response's "list" array replaces it. A
 * non-empty array refreshes the rows, and an empty one makes nodata visible instead. Both outcomes
 * close AppLoading, and a failure also shows its message.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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
 * 账单
 */
public class BillAdapter extends BaseAdapter {

    /**
     * Holds the raw order objects in response order; getCount and getView read straight from it,
     * and the callback swaps in a new array rather than filling this one.
     */
    public JSONArray list = new JSONArray();
    private Context context;

    /**
     * nodata is shown when the user has no orders; this adapter never hides it.
     */
    public BillAdapter(Context context, final LinearLayout nodata) {
        this.context = context;
        MainHttp.myOrder(new ResponseHandler() {

            @Override
            public void onSuccess(String data) {
                try {
                    // A reply without a "list" array throws here, so the adapter keeps its empty
                    // list and nodata is left as it was.
                    list = new JSONObject(data).getJSONArray("list");
                    if (list.length() > 0) {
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
        // Returns the position, not the order object; the order itself is reachable only through
        // the public list.
        return i;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup arg2) {
        // The holder stored in a recycled row's tag is reused, so findViewById runs only when a
        // row is first inflated.
        ViewHodler holder;
        if (view == null) {
            holder = new ViewHodler();
            view = LayoutInflater.from(context).inflate(R.layout.item_bill, arg2, false);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.payMoney = (TextView) view.findViewById(R.id.payMoney);
            holder.createTime = (TextView) view.findViewById(R.id.createTime);
            view.setTag(holder);
        } else {
            holder = (ViewHodler) view.getTag();
        }
        try {
            JSONObject json = list.getJSONObject(index);
            // getString throws for a missing key, which skips the setters after it for this row.
            holder.name.setText(json.getString("name"));
            // The amount is shown as MyVipBill2 shows it: negative, two decimals.
            holder.payMoney.setText("-" + String.format("%.2f", json.getDouble("payMoney")));
            holder.createTime.setText(json.getString("createTime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    class ViewHodler {
        TextView name;
        TextView payMoney;
        TextView createTime;
    }
}
