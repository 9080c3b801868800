/*
 * Lets the user pick one or more feedback types from a grid and send them with a text note about a
 * question. Selection lives in the adapter's isSelected map and is toggled by taps. feedback reads
 * it together with the adapter's feedbackList to build the type ids, and takes the question id and
 * template number from the launching intent.
 */
package com.brirora.ldz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.brirora.ldz.R;
import com.brirora.ldz.adapter.FeedbackAdapter2;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.widget.AppLoading;

public class FeedbackActivity extends BaseActivity {

	private FeedbackAdapter2 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);

		AppLoading.show(this);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		adapter = new FeedbackAdapter2(this);
		gridview.setAdapter(adapter);
		// Each tap flips the stored selection for that cell and redraws the grid so the cell shows
		// its new state.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter.isSelected.get(position)) {
					adapter.isSelected.put(position, false);
				} else {
					adapter.isSelected.put(position, true);
				}
				adapter.notifyDataSetChanged();
			}
		});

	}

	public void feedback(View v) {
		try {
			StringBuffer ids = new StringBuffer();
			// Builds a comma-joined id list with a trailing comma, which is cut off below:
			// selected ids 3 and 7 give "3,7," and then "3,7". Index i of isSelected is read
			// against the same index in feedbackList.
			for (int i = 0; i < adapter.isSelected.size(); i++) {
				if (adapter.isSelected.get(i)) {
					ids.append(adapter.feedbackList.list.get(i).id);
					ids.append(",");
				}
			}
			if (!ids.toString().isEmpty()) {
				AppLoading.show(this);
				String typeId = ids.toString().substring(0, ids.toString().length() - 1);
				String content = ((EditText) findViewById(R.id.content)).getText().toString();
				String timuId = getIntent().getStringExtra("timuId");
				// Falls back to template 1 when the launching intent carries none.
				int template = getIntent().getIntExtra("template", 1);
				MainHttp.commitErrorCorrentionFeedback(typeId, content, timuId, template, new ResponseHandler() {
					@Override
					public void onSuccess(String response) {
						AppLoading.close();
						showText("感谢您的反馈！");
						finish();
					}
					
					@Override
					public void onFailure(String message) {
						AppLoading.close();
						showText(message);
					}
				});
			} else {
				showText("请选择问题类型");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
