/*
 * Lets the user pick a package and pay for it, while showing owned packages and the free-use
 * counts. onCreate wires the four radio buttons and loads the grid for the first one; onResume
 * first cancels any unpaid order the server reports, then fetches the owned package list. Each
 * radio button rebuilds the grid adapter for its subject id and resets the chosen cell to 0;
 * tapping a cell stores its index in mPosition. onSure reads the entry at mPosition and either
 * opens the in-app pay screen when HttpBase.token is empty, or asks the server for a payment URL
 * and opens it in a web view.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.PackageAdapter;
import com.brirora.ldz.adapter.PackageAdapter2;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.CreateOrder;
import com.brirora.ldz.widget.AppLoading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVipActivity extends BaseActivity {

    private GridView gridview;

    private PackageAdapter adapter;
    /**
     * Index into adapter.list of the selected grid cell; reset to 0 whenever a radio button
     * switches subject, so onSure defaults to the first package.
     */
    private int mPosition;

    private TextView freeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvip);

        gridview = findViewById(R.id.gridview);
        freeText = findViewById(R.id.freeText);

        setChecked();
        // Loads the grid with the same type and id as the first radio button, so the screen has
        // packages before any button fires.
        getPackage("one", 25);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests start on every resume; the loading overlay opened by noPayOrder is closed
        // only by its own or cancelOrder's callbacks.
        noPayOrder();
        getList();
    }

    private void noPayOrder() {
        AppLoading.show(this);
        MainHttp.noPayOrder(new ResponseHandler() {
            @Override
            public void onSuccess(String object) {
                Gson gson = new Gson();
                CreateOrder model = gson.fromJson(object, new TypeToken<CreateOrder>() {
                }.getType());

                // An orderId of "0" means there is no pending order; any other value is cancelled,
                // and the overlay then stays up until cancelOrder finishes.
                if (!model.orderId.equals("0")) {
                    cancelOrder(model.orderId);
                } else {
                    AppLoading.close();
                }
            }

            @Override
            public void onFailure(String msg) {
                AppLoading.close();
            }
        });
    }

    private void cancelOrder(String orderId) {
        MainHttp.cancelOrder(orderId, new ResponseHandler() {
            @Override
            public void onSuccess(String object) {
                AppLoading.close();
            }

            @Override
            public void onFailure(String msg) {
                AppLoading.close();
            }
        });
    }

    private void getList() {
        // Hidden up front so a failed or malformed response leaves no stale counts visible.
        freeText.setVisibility(View.GONE);

        MainHttp.myPackage(new ResponseHandler() {
            @Override
            public void onSuccess(String object) {
                try {
                    JSONObject json_object = new JSONObject(object);
                    JSONObject free = json_object.getJSONObject("free");
                    JSONArray list = json_object.getJSONArray("list");

                    // A non-empty list replaces the empty-state view with a PackageAdapter2; an
                    // empty list leaves the empty-state view as it is and shows the free counts.
                    if (list.length() > 0) {
                        freeText.setVisibility(View.GONE);
                        findViewById(R.id.nodata).setVisibility(View.GONE);
                        ListView listView = findViewById(R.id.listview);
                        PackageAdapter2 adapter = new PackageAdapter2(MyVipActivity.this, list);
                        listView.setAdapter(adapter);

                        // can_free stays true only if every entry has isOverdue other than 0; e.g.
                        // values [1, 0] break out at index 1 with can_free false, so the counts
                        // stay hidden.
                        Boolean can_free = true;
                        for (int i = 0; i < list.length(); i++) {
                            int isOverdue = list.getJSONObject(i).getInt("isOverdue");
                            if (isOverdue == 0) {
                                can_free = false;
                                break;
                            }
                        }

                        if (can_free) {

                            freeText.setText("本月剩余免费拍照搜题次数：数学" + free.getInt("mathNumber") + "次，物理" + free.getInt("physicsNumber") + "次，化学" + free.getInt("chemistryNumber") + "次");
                            setTextMarquee();
                            freeText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Same text as the all-overdue branch: with no packages at all, the free
                        // counts are always shown.
                        freeText.setText("本月剩余免费拍照搜题次数：数学" + free.getInt("mathNumber") + "次，物理" + free.getInt("physicsNumber") + "次，化学" + free.getInt("chemistryNumber") + "次");
                        setTextMarquee();
                        freeText.setVisibility(View.VISIBLE);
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

    /**
     * A marquee scrolls only on a single-line view that is selected, which is why all of these
     * flags are set together.
     */
    private void setTextMarquee() {
        //设置跑马灯效果
        freeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        freeText.setSingleLine(true);
        freeText.setSelected(true);
        freeText.setFocusable(true);
        freeText.setFocusableInTouchMode(true);
    }

    private void setChecked() {
        RadioButton radioButton1 = findViewById(R.id.package1);
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button acts; the one being unchecked gets isChecked false
                // and does nothing, so a switch causes one reload.
                if (isChecked) {
                    mPosition = 0;
                    getPackage("one", 25);
                }
            }
        });

        RadioButton radioButton2 = findViewById(R.id.package2);
        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPosition = 0;
                    // Each button passes its own subject id; the type argument is "one" for all
                    // four.
                    getPackage("one", 27);
                }
            }
        });

        RadioButton radioButton3 = findViewById(R.id.package3);
        radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPosition = 0;
                    getPackage("one", 28);
                }
            }
        });

        RadioButton radioButton4 = findViewById(R.id.package4);
        radioButton4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPosition = 0;
                    getPackage("one", 0);
                }
            }
        });
    }

    /**
     * Each call replaces the grid adapter and its click listener; the overlay shown here is not
     * closed in this method.
     */
    private void getPackage(String subjectType, int subjectId) {
        AppLoading.show(this);

        adapter = new PackageAdapter(this, subjectType, subjectId);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                if (adapter != null) {
                    //记录选中的位置
                    mPosition = position;

                    // The adapter is told which cell is selected and the grid is invalidated so
                    // every cell redraws with the new highlight.
                    adapter.setSelectedPosition(position);

                    //更新view
                    adapter.notifyDataSetInvalidated();
                }
            }
        });
    }

    public void onBill(View view) {
        Intent intent = new Intent(this, MyVipBill.class);
        startActivity(intent);
    }

    public void onSure(View view) {
        try {
            // Uses the last tapped or reset position; if the adapter's list lacks that index, the
            // exception is caught below and nothing opens.
            JSONObject object = adapter.list.getJSONObject(mPosition);

            // An empty token routes to the in-app pay screen with the package details as extras;
            // otherwise payment goes through the server and a web page.
            if (HttpBase.token.isEmpty()) {
                Intent intent = new Intent(this, MyVipPay.class);
                // The check searches the whole serialized object text, so it passes when
                // "packageId" appears anywhere in it, key or value.
                if (object.toString().contains("packageId")) {
                    intent.putExtra("packageId", object.getInt("packageId"));
                }
                // These keys are read unconditionally; if one is missing, getInt or getString
                // throws and the pay screen is not started.
                intent.putExtra("packageActivityId", object.getInt("packageActivityId"));
                intent.putExtra("activityType", object.getString("activityType"));
                intent.putExtra("money", object.getDouble("money"));
                intent.putExtra("payMoney", object.getDouble("payMoney"));
                intent.putExtra("name", object.getString("name"));
                intent.putExtra("subjectName", object.getString("subjectName"));
                intent.putExtra("discount", object.getDouble("discount"));
                startActivity(intent);
            } else {
                AppLoading.show(this);
                // The server returns JSON with a redirectUrl, which is opened in WebActivity; a
                // failure closes the overlay and shows the server message.
                MainHttp.payPackage(object.getString("groupBillingId"), new ResponseHandler() {
                    @Override
                    public void onSuccess(String object) {
                        AppLoading.close();
                        try {
                            JSONObject jo = new JSONObject(object);
                            String url = jo.getString("redirectUrl");
                            Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                            intent.putExtra("title", "支付详情");
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        AppLoading.close();
                        showText(msg);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field makes the grid click listener's null check skip any click delivered
        // after destruction.
        adapter = null;
    }
}
