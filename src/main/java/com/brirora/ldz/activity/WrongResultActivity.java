/*
 * Shows the results of a wrong-question correction session, using the knowledge-point summaries
 * and per-question results passed as intent extras. It adds one row per knowledge point with its
 * cleared count and rate, and a header naming all points. A list shows the question results. The
 * submit button collects every question id from the shared HttpBase.wTimu and opens
 * ResolutionPaperActivity with template 4 to show the solutions.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.adapter.WTimuListAdapter2;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.model.WrongCardModel;
import com.brirora.ldz.model.WrongSumitBackModel;
import com.brirora.ldz.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class WrongResultActivity extends BaseActivity {
	private static final String TAG = "WrongResultActivity";
	private ListViewForScrollView listview;
	private Button submit;
	private TextView name, total;
	private LinearLayout ll_knowns;
	private List<WrongCardModel> showTiresult = new ArrayList<WrongCardModel>();
	private List<WrongSumitBackModel.ListBean> list = new ArrayList<WrongSumitBackModel.ListBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrongresult);
		// Both extras are read as serialized lists; initView reads list.size(), so the "list"
		// extra must be present.
		list = (List<WrongSumitBackModel.ListBean>) getIntent().getSerializableExtra("list");
		showTiresult = (List<WrongCardModel>) getIntent().getSerializableExtra("showTiresult");
		initView();
	}

	private void initView() {
		name=(TextView) findViewById(R.id.name);
		ll_knowns=(LinearLayout) findViewById(R.id.ll_knowns);
		total=(TextView) findViewById(R.id.total);
		listview = (ListViewForScrollView)findViewById(R.id.listview);
		submit = (Button)findViewById(R.id.submit);
		String knows="";
		TextView[] tv =new TextView[list.size()];
		ImageView[] vb=new ImageView[list.size()];
		ImageView[] vt=new ImageView[list.size()];
		// Clears any rows already in the container before one row is added per knowledge point.
		ll_knowns.removeAllViewsInLayout();
		for (int i = 0; i < list.size(); i++) {
			//拼接涉及的知识点
			knows=knows+"、"+"\""+list.get(i).getName()+"\"";
			final View view = LayoutInflater.from(this).inflate(R.layout.resultknown, ll_knowns, false);
			TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
			ImageView viewbottom = (ImageView) view.findViewById(R.id.viewbottom);
			ImageView viewtop = (ImageView) view.findViewById(R.id.viewtop);
			//设置知识点的消灭情况
			tv_content.setText(list.get(i).getName()+"消灭了"+list.get(i).getSum()+"个错题,消灭率"+list.get(i).getXml());
			// The connector lines join rows: the first row hides its top line and the last hides
			// its bottom one. With three rows, the middle row shows both lines.
			if (i==0) {
				viewtop.setVisibility(View.GONE);
			}else {
				viewtop.setVisibility(View.VISIBLE);
			}
			if (i==list.size()-1) {
				viewbottom.setVisibility(View.GONE);
			}else {
				viewbottom.setVisibility(View.VISIBLE);
			}
			tv[i]=tv_content;
			vb[i]=viewbottom;
			vt[i]=viewtop;
			ll_knowns.addView(view);
		}
		// Drops the leading "、". For points A and B, "、\"A\"、\"B\"" becomes "\"A\"、\"B\"".
		if (!TextUtils.isEmpty(knows)){
			knows=knows.substring(1,knows.length());
		}
		name.setText("本次错题订正涉及"+knows+"。其中：");
		addTimu();
	}

	private void addTimu() {
		//设置和展示适配器
		WTimuListAdapter2 wlAdapter = new WTimuListAdapter2(this, showTiresult);
		listview.setAdapter(wlAdapter);
		ScrollView sv = ((ScrollView)findViewById(R.id.sv));
		// Resets the outer ScrollView to the top after the embedded list is filled.
		sv.smoothScrollTo(0, 0);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String passid="";
				// Ids are joined with commas and the leading comma is then dropped. For ids 5 and
				// 8, ",5,8" becomes "5,8".
				for (int i = 0; i < HttpBase.wTimu.size(); i++) {
					passid=passid+","+HttpBase.wTimu.get(i).getId();
				}
				if (!TextUtils.isEmpty(passid)){
					passid = passid.substring(1, passid.length());
				}
				Intent intent = new Intent(WrongResultActivity.this, ResolutionPaperActivity.class);
				intent.putExtra("passid", passid);
				intent.putExtra("position",0);
				intent.putExtra("moban", 4);//模板4
				startActivity(intent);
			}
		});

	}
}
