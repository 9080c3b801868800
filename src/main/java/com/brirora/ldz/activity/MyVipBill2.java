/*
 * Shows one bill's details from the extras sent by the bill list: name, subject, period, creation
 * time, amount and payment type. Each value is read from the intent and written straight into its
 * TextView.
 */
package com.brirora.ldz.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.brirora.ldz.R;

public class MyVipBill2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvip_bill2);

       String name = getIntent().getStringExtra("name");
       String subjectName = getIntent().getStringExtra("subjectName");
       String startTime = getIntent().getStringExtra("startTime");
       String endTime = getIntent().getStringExtra("endTime");
       String createTime = getIntent().getStringExtra("createTime");
       String payType = getIntent().getStringExtra("payType");
       // A missing payMoney falls back to 0.0, which shows as "-0.00".
       Double payMoney = getIntent().getDoubleExtra("payMoney", 0.0);

        TextView text;
        text = findViewById(R.id.name);
        text.setText(name);

        text = findViewById(R.id.payMoney);
        // The amount is shown as a negative value with two decimals, e.g. 12.5 becomes "-12.50".
        text.setText("-"+String.format("%.2f",payMoney));

        text = findViewById(R.id.subjectName);
        text.setText(subjectName);

        text = findViewById(R.id.endTime);
        // The endTime view shows the whole period as start, a dash, then end.
        text.setText(startTime+" - "+endTime);

        text = findViewById(R.id.payType);
        // "alipay" and "wx" each map to their own label; any other payType gets the third label.
        text.setText(payType.equals("alipay")?"支付宝":payType.equals("wx")?"微信":"系统");

        text = findViewById(R.id.createTime);
        text.setText(createTime);
    }
}
