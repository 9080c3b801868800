/*
 * Shows the report for a submitted practice or exam paper and opens the question-by-question
 * analysis from it. onCreate only reads the launch extras. onResume picks the mode and makes one
 * request, practiceReport by id or exampaperDetail by studentExampaperId. The success handler
 * parses the reply with Gson, fills the answer-card list and up to three optional sections, and
 * stores the question groups in HttpBase.timuList or HttpBase.itemList for other screens. onSubmit
 * opens PaperAnalysis, and onDestroy clears those two shared lists.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.BlackspotAdapter;
import com.brirora.ldz.adapter.BlackspotAdapter2;
import com.brirora.ldz.adapter.DifficultyAdapter;
import com.brirora.ldz.adapter.DifficultyAdapter2;
import com.brirora.ldz.adapter.TimuListAdapter;
import com.brirora.ldz.adapter.TimuListAdapter2;
import com.brirora.ldz.adapter.WeaknessAdapter;
import com.brirora.ldz.adapter.WeaknessAdapter2;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.ExampaperDetail;
import com.brirora.ldz.model.PracticeReport;
import com.brirora.ldz.widget.AppLoading;

import java.text.DecimalFormat;
import java.util.HashMap;

public class PaperReport extends BaseActivity {

	private Boolean practice = true;
	private String name;
	private int id, studentExampaperId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_report);

		name = getIntent().getStringExtra("name");
		id = getIntent().getIntExtra("id", 0);
		studentExampaperId = getIntent().getIntExtra("studentExampaperId", 0);
		// Exam details are requested by studentExampaperId, so when that extra is missing or 0 the
		// id is used instead. For example, id 12 with no studentExampaperId gives 12.
		studentExampaperId = studentExampaperId == 0 ? id : studentExampaperId;
		practice = getIntent().getBooleanExtra("practice", true);

		findViewById(R.id.titleLayout).requestFocus();
	}

	@Override
	protected void onResume() {
		// The report request runs on every resume and not only on creation, so the screen is
		// fetched and filled again each time the user comes back to it.
		super.onResume();

		if (practice) {
			((TextView) findViewById(R.id.title)).setText("练习报告");
			// The title layout is shown only for exams; the exam handler fills its score, class
			// rank, beaten percentage and class average views.
			findViewById(R.id.titleLayout).setVisibility(View.GONE);
			practiceReport();
		} else {
			((TextView) findViewById(R.id.title)).setText("试卷信息");
			findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
			exampaperDetail();
		}
	}

	private void practiceReport() {
		AppLoading.show(PaperReport.this);
		MainHttp.practiceReport(id, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Gson gson = new Gson();
				PracticeReport model = gson.fromJson(response,
						new TypeToken<PracticeReport>() {
						}.getType());

				// The parsed question groups are shared statically and stay available until
				// onDestroy clears them.
				HttpBase.timuList = model.timuList;
				((ListView) findViewById(R.id.listview))
						.setAdapter(new TimuListAdapter2(
								getApplicationContext(), model.timuList, name,
								id));

				BlackspotAdapter2 adapter1 = new BlackspotAdapter2(
						getApplicationContext(), model.blackspot);
				WeaknessAdapter2 adapter2 = new WeaknessAdapter2(
						getApplicationContext(), model.weakness);
				DifficultyAdapter2 adapter3 = new DifficultyAdapter2(
						getApplicationContext(), model.difficulty);

				// Each of the three sections is made visible and given its adapter only when its
				// data has at least one row; otherwise it is left as the layout defines it.
				if (adapter1.getCount() > 0) {
					findViewById(R.id.point1).setVisibility(View.VISIBLE);
					((ListView) findViewById(R.id.listview1))
							.setAdapter(adapter1);
				}

				if (adapter2.getCount() > 0) {
					findViewById(R.id.point2).setVisibility(View.VISIBLE);
					((ListView) findViewById(R.id.listview2))
							.setAdapter(adapter2);
				}

				if (adapter3.getCount() > 0) {
					findViewById(R.id.point3).setVisibility(View.VISIBLE);
					((ListView) findViewById(R.id.listview3))
							.setAdapter(adapter3);
				}

				// The submit button appears only after a successful load, so the analysis screen
				// cannot be opened before the data has arrived.
				findViewById(R.id.submit).setVisibility(View.VISIBLE);
				// The title counts questions across all groups; for example, groups of 5 and 10
				// questions show 15.
				int total = 0;
				for (int i = 0; i < model.timuList.size(); i++) {
					total += model.timuList.get(i).itemTimuList.size();
				}
				((TextView) findViewById(R.id.total)).setText("答题卡 (" + total
						+ "题)");

				AppLoading.close();
			}

			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
			}
		});
	}

	private void exampaperDetail() {
		AppLoading.show(PaperReport.this);
		MainHttp.exampaperDetail(studentExampaperId, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Gson gson = new Gson();
				ExampaperDetail model = gson.fromJson(response,
						new TypeToken<ExampaperDetail>() {
						}.getType());

				// id is replaced with the paper id from the response, and onSubmit forwards this
				// value. The ".0" trim turns a score of "85.0" into "85"; the percentage keeps at
				// most two decimals, so 0.5 gives "50%" and 0.1005 gives "10.05%".
				id = model.exampaperId;

				((TextView) findViewById(R.id.score)).setText(model.map.score
						.replace(".0", ""));
				((TextView) findViewById(R.id.name)).setText(name);
				((TextView) findViewById(R.id.count)).setText(model.map.count
						+ "\n\n班级排名");
				((TextView) findViewById(R.id.percentage)).setText(new DecimalFormat("0.##")
						.format(model.map.percentage * 100)
						+ "%\n\n击败人数");
				((TextView) findViewById(R.id.averageScore))
						.setText(model.map.averageScore + "\n\n班级平均分");

				HttpBase.itemList = model.map.itemList;

				// Holds one score per group index: the sum of every question score in that group,
				// rounded to one decimal with the same Math.round step as the answer card. For
				// example, 4.25 and 4.25 give 8.5.
				HashMap<Integer, Float> scoreList = new HashMap<Integer, Float>();

				for (int i = 0; i < model.map.itemList.size(); i++) {
					Float score = 0.0f;

					for (int j = 0; j < model.map.itemList.get(i).itemTimuList
							.size(); j++) {
						if (model.map.itemList.get(i).itemTimuList.get(j).score != null) {
							score += model.map.itemList.get(i).itemTimuList
									.get(j).score;
						}
					}

					scoreList.put(i, (float) Math.round(score * 10) / 10);
				}

				((ListView) findViewById(R.id.listview))
						.setAdapter(new TimuListAdapter(getApplicationContext(),
								model.map.itemList, name, id, scoreList));

				BlackspotAdapter adapter1 = new BlackspotAdapter(
						getApplicationContext(), model.map.blackspot);
				WeaknessAdapter adapter2 = new WeaknessAdapter(
						getApplicationContext(), model.map.weakness);
				DifficultyAdapter adapter3 = new DifficultyAdapter(
						getApplicationContext(), model.map.difficulty);

				if (adapter1.getCount() > 0) {
					findViewById(R.id.point1).setVisibility(View.VISIBLE);
					((ListView) findViewById(R.id.listview1))
							.setAdapter(adapter1);
				}

				if (adapter2.getCount() > 0) {
					findViewById(R.id.point2).setVisibility(View.VISIBLE);
					((ListView) findViewById(R.id.listview2))
							.setAdapter(adapter2);
				}

				if (adapter3.getCount() > 0) {
					findViewById(R.id.point3).setVisibility(View.VISIBLE);
					((ListView) findViewById(R.id.listview3))
							.setAdapter(adapter3);
				}

				findViewById(R.id.submit).setVisibility(View.VISIBLE);
				int total = 0;
				for (int i = 0; i < model.map.itemList.size(); i++) {
					total += model.map.itemList.get(i).itemTimuList.size();
				}
				((TextView) findViewById(R.id.total)).setText("答题卡 (" + total
						+ "题)");

				AppLoading.close();
			}

			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
			}
		});
	}

	/**
	 * Always starts the analysis at item 0. In exam mode the id sent is the paper id taken from
	 * the detail response, not the id this screen was started with.
	 */
	public void onSubmit(View view) {
		Intent intent = new Intent(PaperReport.this, PaperAnalysis.class);
		intent.putExtra("name", name);
		intent.putExtra("id", id);
		intent.putExtra("item", 0);
		intent.putExtra("practice", practice);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both shared lists are cleared whichever mode filled them, and only when this screen is
		// destroyed.
		HttpBase.timuList = null;
		HttpBase.itemList = null;
	}

}
