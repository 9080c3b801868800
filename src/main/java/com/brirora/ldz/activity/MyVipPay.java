/*
 * Shows the chosen package's price from the intent extras, creates the order on opening and pays
 * it in two requests. The order id lives in the static HttpBase.orderId, which onPay checks, so
 * paying is ignored until creation has answered with an id. Paying sends the amount, then confirms
 * through callBack with the same id and pay type; the loading view stays up across both requests
 * and closes on the last answer.
 */
package com.brirora.ldz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.CreateOrder;
import com.brirora.ldz.widget.AppLoading;

/**
 * 订单详情: the package picked in MyVipActivity. The order is created when the screen opens; paying sends the amount
 * and the chosen pay type, then asks the payment callback whether the order is paid. An order left unpaid is
 * cancelled by MyVipActivity when the user comes back.
 */
public class MyVipPay extends BaseActivity {

    private double payMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvip_pay);

        // Sent unchanged as the payment amount and shown with two decimals, e.g. 99.5 as "99.50".
        payMoney = getIntent().getDoubleExtra("payMoney", 0.0);
        ((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.subjectName)).setText(getIntent().getStringExtra("subjectName"));
        ((TextView) findViewById(R.id.money)).setText(String.format("%.2f", getIntent().getDoubleExtra("money", 0.0)));
        ((TextView) findViewById(R.id.discount)).setText(String.valueOf(getIntent().getDoubleExtra("discount", 0.0)));
        ((TextView) findViewById(R.id.payMoney)).setText(String.format("%.2f", payMoney));

        // Until the order exists there is nothing to pay.
        HttpBase.orderId = null;
        AppLoading.show(this);
        // Missing ids are sent as 0.
        MainHttp.createOrder(getIntent().getIntExtra("packageId", 0), getIntent().getIntExtra("packageActivityId", 0), new ResponseHandler() {
            @Override
            public void onSuccess(String object) {
                AppLoading.close();
                CreateOrder model = new Gson().fromJson(object, new TypeToken<CreateOrder>() {
                }.getType());
                HttpBase.orderId = model.orderId;
            }

            @Override
            public void onFailure(String msg) {
                AppLoading.close();
                showText(msg);
            }
        });
    }

    public void onPay(View view) {
        if (HttpBase.orderId == null) {
            // Paying does nothing while orderId is null, that is while the order request is still
            // running or after it has failed.
            return;
        }
        // Any choice other than the wx button pays with alipay.
        final String payType = ((RadioButton) findViewById(R.id.wx)).isChecked() ? "wx" : "alipay";
        AppLoading.show(this);
        MainHttp.payMoney(payMoney, payType, HttpBase.orderId, new ResponseHandler() {
            @Override
            public void onSuccess(String object) {
                // The loading view stays open; callBack closes it.
                callBack(payType);
            }

            @Override
            public void onFailure(String msg) {
                AppLoading.close();
                showText(msg);
            }
        });
    }

    private void callBack(String payType) {
        MainHttp.callBack(HttpBase.orderId, payType, new ResponseHandler() {
            @Override
            public void onSuccess(String object) {
                AppLoading.close();
                showText("支付成功");
                finish();
            }

            @Override
            public void onFailure(String msg) {
                AppLoading.close();
                showText(msg);
            }
        });
    }
}
