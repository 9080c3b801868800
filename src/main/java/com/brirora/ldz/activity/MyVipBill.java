/*
 * Lists the user's bills through a BillAdapter and, in one mode, opens a detail screen for a
 * tapped bill. The adapter gets the empty-state view and is set up once in onCreate, after the
 * loading overlay is shown. The click listener is attached only when HttpBase.token is empty; it
 * copies the tapped row's fields from adapter.list into extras for MyVipBill2.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brirora.ldz.R;
import com.brirora.ldz.adapter.BillAdapter;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.widget.AppLoading;

import org.json.JSONException;

public class MyVipBill extends BaseActivity {

    private LinearLayout nodata;
    private BillAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvip_bill);

        // The overlay is shown before the adapter is created; closing it is left to code outside
        // this class.
        AppLoading.show(this);

        nodata = findViewById(R.id.nodata);

        ListView listView = findViewById(R.id.listview);
        adapter = new BillAdapter(this, nodata);
        listView.setAdapter(adapter);

        // With a non-empty token no click listener is set, so rows are not tappable.
        if(HttpBase.token.isEmpty()) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                   try{
                       if(adapter!=null) {
                           Intent intent = new Intent(MyVipBill.this,MyVipBill2.class);
                           // Row position indexes adapter.list directly; every key below must be
                           // present or a JSONException is caught and no screen opens.
                           intent.putExtra("name", adapter.list.getJSONObject(i).getString("name"));
                           intent.putExtra("subjectName", adapter.list.getJSONObject(i).getString("subjectName"));
                           intent.putExtra("startTime", adapter.list.getJSONObject(i).getString("startTime"));
                           intent.putExtra("endTime", adapter.list.getJSONObject(i).getString("endTime"));
                           intent.putExtra("createTime", adapter.list.getJSONObject(i).getString("createTime"));
                           // payMoney is sent as a double while the other fields go as strings,
                           // matching how MyVipBill2 reads them.
                           intent.putExtra("payMoney", adapter.list.getJSONObject(i).getDouble("payMoney"));
                           intent.putExtra("payType", adapter.list.getJSONObject(i).getString("payType"));
                           startActivity(intent);
                       }
                   }catch (JSONException e){
                       e.printStackTrace();
                   }
                }
            });
        }
    }
}
