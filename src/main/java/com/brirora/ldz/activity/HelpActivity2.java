/*
 * Shows feedback categories from the adapter's JSON list and hands the tapped category's id to
 * HelpActivity4, the feedback form.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirora.ldz.R;
import com.brirora.ldz.adapter.HelpAdapter2;
import com.brirora.ldz.widget.AppLoading;

import org.json.JSONException;

public class HelpActivity2 extends BaseActivity {

	private HelpAdapter2 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help2);

		AppLoading.show(this);

		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new HelpAdapter2(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (adapter!=null) {
						Intent intent = new Intent(getApplicationContext(), HelpActivity4.class);
						intent.putExtra("id", adapter.list.getJSONObject(position).getString("id"));
						startActivity(intent);
						// This list closes after starting the form, so going back from the form
						// skips it. An entry without an id throws JSONException, which is logged,
						// and nothing opens.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
