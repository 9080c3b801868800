/*
 * Grade picker. For each degree code that occurs in the "schoolDegreeIds" extra (11, 10, 9), it
 * shows a header and a list filled by GradeAdapter for that code. Tapping a row returns that row's
 * "id" as "gradeId" with result code 5 and closes the activity. The checks are substring tests, so
 * "9,10" reveals the second and third lists. A missing extra makes contains throw.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirora.ldz.R;
import com.brirora.ldz.adapter.GradeAdapter;

import org.json.JSONException;

public class ListGrade extends BaseActivity{
	/**
	 * The adapters are kept so each click handler can read its adapter's JSON list by row
	 * position.
	 */
	private GradeAdapter adapter1, adapter2, adapter3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade);
		String schoolDegreeIds = getIntent().getStringExtra("schoolDegreeIds");
		if (schoolDegreeIds.contains("11")) {
			findViewById(R.id.text1).setVisibility(View.VISIBLE);
			getList1();
		}
		if (schoolDegreeIds.contains("10")) {
			findViewById(R.id.text2).setVisibility(View.VISIBLE);
			getList2();
		}
		if (schoolDegreeIds.contains("9")) {
			findViewById(R.id.text3).setVisibility(View.VISIBLE);
			getList3();
		}
	}
	
	private void getList1() {
		ListView listview1 = (ListView) findViewById(R.id.listview1);
		adapter1 = new GradeAdapter(this, 11);
		listview1.setAdapter(adapter1);
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
			                        int i, long l) {
				try {
					if (adapter1 != null) {
						// The launching intent is reused as the result, so the caller gets back
						// its own extras plus gradeId.
						Intent intent = getIntent();
						intent.putExtra("gradeId", adapter1.list.getJSONObject(i).getString("id"));
						setResult(5, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void getList2() {
		ListView listview2 = (ListView) findViewById(R.id.listview2);
		adapter2 = new GradeAdapter(this, 10);
		listview2.setAdapter(adapter2);
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
			                        int i, long l) {
				try {
					if (adapter2 != null) {
						Intent intent = getIntent();
						intent.putExtra("gradeId", adapter2.list.getJSONObject(i).getString("id"));
						setResult(5, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void getList3() {
		ListView listview3 = (ListView) findViewById(R.id.listview3);
		adapter3 = new GradeAdapter(this, 9);
		listview3.setAdapter(adapter3);
		listview3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
			                        int i, long l) {
				try {
					if (adapter3 != null) {
						Intent intent = getIntent();
						intent.putExtra("gradeId", adapter3.list.getJSONObject(i).getString("id"));
						setResult(5, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
