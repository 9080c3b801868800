/*
 * Lists help entries from the adapter's JSON list. Tapping one opens HelpActivity3 with that
 * entry's id, title and content, and the feedback button opens the feedback category list in
 * HelpActivity2.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirora.ldz.R;
import com.brirora.ldz.adapter.HelpAdapter1;
import com.brirora.ldz.widget.AppLoading;

import org.json.JSONException;

public class HelpActivity extends BaseActivity {

	private HelpAdapter1 adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		AppLoading.show(this);

		ListView listview = (ListView) findViewById(R.id.listview);
		adapter = new HelpAdapter1(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The position is used as an index into adapter.list, so the list must match the rows
			// shown. An entry lacking id, title or content throws JSONException, which is logged,
			// and nothing opens.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (adapter!=null) {
						Intent intent = new Intent(getApplicationContext(), HelpActivity3.class);
						intent.putExtra("id", adapter.list.getJSONObject(position).getString("id"));
						intent.putExtra("title", adapter.list.getJSONObject(position).getString("title"));
						intent.putExtra("content", adapter.list.getJSONObject(position).getString("content"));
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

	public void feedback(View v) {
		startActivity(new Intent(getApplicationContext(), HelpActivity2.class));
	}

}
