/*
 * Shows the answer card for one practice or exam paper and submits its answers. getList reads the
 * launch extras and copies each question's isRight from the shared HttpBase.timuInfoModel answers
 * into the question lists of HttpBase.practiceModel or HttpBase.exampaperModel, then gives those
 * lists to the list view. onSubmit turns the answered questions into a JSON array and either sends
 * it at once or, if any question has no isRight yet, asks for confirmation through showDialog
 * first. After a successful submit, the three shared models are cleared, PaperReport is opened
 * with the same extras, and this screen finishes with result code 2.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.adapter.CardListAdapter;
import com.brirora.ldz.adapter.CardListAdapter2;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.GetExampaper;
import com.brirora.ldz.model.GetPractice;
import com.brirora.ldz.model.TimuInfo;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.CustomDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperCard extends BaseActivity {

	private Boolean practice = true;
	private String name;
	/**
	 * id is sent with practice submissions and studentExampaperId with exam submissions; both are
	 * passed on to PaperReport whichever mode is active.
	 */
	private int id, studentExampaperId;
	/**
	 * Kept as a field because the delayed enable in onCreate and both submit callbacks switch this
	 * button on and off.
	 */
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_card);

		submit = (Button) findViewById(R.id.submit);

		// Any exception while building the list, such as a null shared model, is printed rather
		// than thrown, which can leave the list view without an adapter.
		try {
			getList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Submit is switched on 3000 ms after creation. Each submit call switches it off again
		// while its request runs, and a failed request switches it back on.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				submit.setEnabled(true);
			}
		}, 3000);
	}

	private void getList() {
		name = getIntent().getStringExtra("name");
		id = getIntent().getIntExtra("id", 0);
		studentExampaperId = getIntent().getIntExtra("studentExampaperId", 0);
		// When the extra is absent, practice defaults to true. The flag picks practiceModel and
		// CardListAdapter, or exampaperModel and CardListAdapter2, here and in onSubmit.
		practice = getIntent().getBooleanExtra("practice", true);

		((TextView) findViewById(R.id.name)).setText(name);

		ListView listview = (ListView) findViewById(R.id.listview);

		if (practice) {
			// 练习数据显示
			List<TimuInfo.TimuInfos> userList = HttpBase.timuInfoModel.timuInfos;
			List<GetPractice.Practice.Items> realList = HttpBase.practiceModel.practice.items;

			// Every user answer is compared against every question of every item, so the cost is
			// answers times questions. Each question whose timuId matches gets that answer's
			// isRight, and if two answers share a timuId the later one wins.
			for (int i = 0; i < userList.size(); i++) {
				for (int j = 0; j < realList.size(); j++) {
					List<GetPractice.Practice.Items.TimuInfos> infos = realList.get(j).timuInfos;

					for (int k = 0; k < infos.size(); k++) {
						if (infos.get(k).timuId.equals(userList.get(i).timuId)) {
							infos.get(k).isRight = userList.get(i).isRight;
						}
					}
				}
			}

			CardListAdapter adapter = new CardListAdapter(PaperCard.this,
					HttpBase.practiceModel.practice.items);

			listview.setAdapter(adapter);

		} else {
			List<com.brirora.ldz.model.TimuInfo.TimuInfos> userList = HttpBase.timuInfoModel.timuInfos;
			List<GetExampaper.Examper.Items> realList = HttpBase.exampaperModel.examper.items;

			// Keyed by item index. Each value is the total of all question scores in that item,
			// whether or not the question was answered correctly.
			HashMap<Integer, Float> scoreList = new HashMap<Integer, Float>();

			for (int i = 0; i < userList.size(); i++) {
				for (int j = 0; j < realList.size(); j++) {
					// The total is reset for each item and computed again on every pass of the
					// outer loop. Each pass writes the same value, but if the user answer list is
					// empty, scoreList stays empty.
					Float score = 0.0f;

					List<GetExampaper.Examper.Items.TimuInfos> infos = realList
							.get(j).timuInfos;

					for (int k = 0; k < infos.size(); k++) {
						if (infos.get(k).score != null) {
							score += infos.get(k).score;
						}
						if (infos.get(k).timuId.equals(userList.get(i).timuId)) {
							infos.get(k).isRight = userList.get(i).isRight;
						}
					}

					// Math.round of a float gives an int, and the division by 10 rounds to one
					// decimal. For example, scores 2.5 and 3.25 give 5.75, which becomes 57.5,
					// rounds to 58 and ends as 5.8.
					scoreList.put(
							j,
							(float) Math.round(score * 10) / 10);
				}
			}

			CardListAdapter2 adapter2 = new CardListAdapter2(PaperCard.this,
					HttpBase.exampaperModel.examper.items, scoreList);

			listview.setAdapter(adapter2);
		}
	}

	/**
	 * Only questions with a non-null isRight go into the JSON array, and any question without one
	 * marks the paper unfinished. A missing start or end time is sent as the current time in
	 * milliseconds, and a missing picture as an empty string.
	 */
	public void onSubmit(View view) {
		if (practice) {
			List<com.brirora.ldz.model.TimuInfo.TimuInfos> list = HttpBase.timuInfoModel.timuInfos;
			JSONArray jsonArray = new JSONArray();
			Boolean finished = true;

			for (int i = 0; i < list.size(); i++) {
				JSONObject jsonObject = new JSONObject();

				if (list.get(i).isRight != null) {
					try {
						jsonObject.put("answer", list.get(i).userAnswer);
						jsonObject.put("mainKnowledgeId",
								list.get(i).mainKnowledgeId);
						jsonObject.put("timuId", list.get(i).timuId);
						jsonObject
								.put("startTime",
										list.get(i).startTime == null ? System
												.currentTimeMillis() + ""
												: list.get(i).startTime);
						jsonObject.put("endTime",
								list.get(i).endTime == null ? System
										.currentTimeMillis() + "" : list.get(i).endTime);
						jsonObject.put("picture", list.get(i).picture == null ? ""
								: list.get(i).picture);
						jsonObject.put("isRight", list.get(i).isRight);
						jsonObject.put("id", list.get(i).studentPracticeAnswerId);

						jsonArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					finished = false;
				}
			}

			if (finished) {
				submitPractice(jsonArray.toString());
			} else {
				// The score passed here is only a placeholder in practice mode, because the
				// confirm button calls submitPractice, which takes no score.
				showDialog(0.00f, jsonArray.toString());
			}
		} else {
			List<com.brirora.ldz.model.TimuInfo.TimuInfos> list = HttpBase.timuInfoModel.timuInfos;
			JSONArray jsonArray = new JSONArray();
			Float score = 0f;
			Boolean finished = true;

			for (int i = 0; i < list.size(); i++) {
				JSONObject jsonObject = new JSONObject();

				if (list.get(i).isRight != null) {
					if (list.get(i).isRight.equals("true") && list.get(i).score != null) {
						score += list.get(i).score;
					}

					try {
						jsonObject.put("answer", list.get(i).userAnswer);
						jsonObject.put("mainKnowledgeId",
								list.get(i).mainKnowledgeId);
						jsonObject.put("score", list.get(i).score);
						jsonObject.put("timuId", list.get(i).timuId);
						jsonObject
								.put("startTime",
										list.get(i).startTime == null ? System
												.currentTimeMillis() + ""
												: list.get(i).startTime);
						jsonObject.put("endTime",
								list.get(i).endTime == null ? System
										.currentTimeMillis() + "" : list.get(i).endTime);
						jsonObject.put("picture", list.get(i).picture == null ? ""
								: list.get(i).picture);
						jsonObject.put("isRight", list.get(i).isRight);
						// Exam answers carry studentExampaperAnswerId as their id, where practice
						// answers use studentPracticeAnswerId.
						jsonObject.put("id", list.get(i).studentExampaperAnswerId);

						jsonArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					finished = false;
				}
			}

			Float score1 = (float) Math.round(score * 10) / 10;

			if (finished) {
				submitExampaper(score1, jsonArray.toString());
			} else {
				showDialog(score1, jsonArray.toString());
			}
		}
	}

	/**
	 * The button stays off while the request runs, so a second tap cannot send the same answers
	 * again. Only onFailure switches it back on.
	 */
	private void submitPractice(String json) {
		AppLoading.show(PaperCard.this);
		submit.setEnabled(false);
		
		MainHttp.submitPractice(1, id, json, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				showText("提交成功");

				// All three shared models are cleared only after the server accepts the answers.
				// After a failure they are kept, so the user can retry from this same card.
				HttpBase.timuInfoModel = null;
				HttpBase.practiceModel = null;
				HttpBase.exampaperModel = null;

				Intent intent = new Intent(getApplicationContext(),
						PaperReport.class);

				intent.putExtra("name", name);
				intent.putExtra("id", id);
				intent.putExtra("studentExampaperId", studentExampaperId);
				intent.putExtra("practice", practice);

				startActivity(intent);

				// The caller gets result code 2 together with the intent this screen was started
				// with.
				setResult(2, getIntent());
				finish();
			}

			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
				submit.setEnabled(true);
			}
		});
	}

	/**
	 * Works like submitPractice but posts to the exam endpoint with studentExampaperId and the
	 * rounded score of correct answers.
	 */
	private void submitExampaper(Float score, String json) {
		AppLoading.show(PaperCard.this);
		submit.setEnabled(false);
		
		MainHttp.submitExampaper(1, studentExampaperId, score, json,
				new ResponseHandler() {
					@Override
					public void onSuccess(String response) {
						AppLoading.close();
						showText("提交成功");

						HttpBase.timuInfoModel = null;
						HttpBase.practiceModel = null;
						HttpBase.exampaperModel = null;

						Intent intent = new Intent(getApplicationContext(),
								PaperReport.class);

						intent.putExtra("name", name);
						intent.putExtra("id", id);
						intent.putExtra("studentExampaperId",
								studentExampaperId);
						intent.putExtra("practice", practice);

						startActivity(intent);

						setResult(2, getIntent());
						finish();
					}

					@Override
					public void onFailure(String message) {
						AppLoading.close();
						showText(message);
						submit.setEnabled(true);
					}
				});

	}

	/**
	 * The score and JSON are fixed when onSubmit runs. Confirm sends exactly those values, and
	 * cancel only closes the dialog, leaving the submit button enabled.
	 */
	private void showDialog(final Float score, final String json) {
		final CustomDialog dialog = new CustomDialog(this,
				R.style.DialogActivity);

		dialog.setContentView(R.layout.dialog_commit);
		dialog.show();

		Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
		Button cancel = (Button) dialog.findViewById(R.id.negativeButton);

		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				if (practice) {
					submitPractice(json);
				} else {
					submitExampaper(score, json);
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
