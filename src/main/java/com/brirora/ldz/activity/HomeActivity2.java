/*
 * Shows two tabs, a paged question-record list and a knowledge list filtered by subject and school
 * degree, with a popup for choosing both filters. onResume resets to the record tab and rebuilds
 * both list adapters each time. Picking a filter in the popup stores the new id in subjectId or
 * school_degree_id, then replaces the knowledge adapter using both current ids. setChecked keeps
 * the radio buttons, list visibility and the empty-data view in step with the selected tab.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.adapter.KnowledgeAdapter;
import com.brirora.ldz.adapter.QuestionRecordAdapter;
import com.brirora.ldz.adapter.SubjectAdapter;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.SupportPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HomeActivity2 extends BaseActivity {
	
	private View view;
	private SupportPopupWindow popupWindow = null;
	private TextView subject;
	private RadioButton title1, title2;
	private LinearLayout nodata;
	private ListView listview1, listview2;
	private QuestionRecordAdapter adapter1;
	private KnowledgeAdapter adapter2;
	/**
	 * The defaults match the first subject and the second degree entry in the popup, so the first
	 * knowledge list loads with them.
	 */
	private int subjectId = 25;
	private int school_degree_id = 10;
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home2);
		initPopupWindow();
		initLayout();
	}

	private void initPopupWindow() {
		// Inflated against a throwaway LinearLayout without attaching, so the root's layout
		// attributes apply while the view stays free to become the popup content.
		view = LayoutInflater.from(HomeActivity2.this).inflate(R.layout.popwindow_subject, new LinearLayout(HomeActivity2.this), false);

		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<>();
		list.add("小学");
		list.add("初中");
		list.add("高中");
		final SubjectAdapter gAdapter = new SubjectAdapter(this, list, 1);
		gridview.setAdapter(gAdapter);
		gridview.setOnItemClickListener(new GridView.OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {  
				// Positions 0 to 2 map to degree ids 9, 10 and 11. subjectId is kept, so the new
				// list combines it with the chosen degree.
				switch (position) {
				case 0:
					school_degree_id = 9;
					break;
				case 1:
					school_degree_id = 10;
					break;
				case 2:
					school_degree_id = 11;
					break;
				}
                // Marks only the tapped cell as selected in the adapter's map, then redraws it.
                for (int i = 0; i  < gAdapter.getCount(); i++) {
                    if (i == position) {
                        gAdapter.isSelected.put(i, true);
                    } else {
                        gAdapter.isSelected.put(i, false);
                    }
                }
                gAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
				AppLoading.show(HomeActivity2.this);
				adapter2 = new KnowledgeAdapter(HomeActivity2.this.getApplicationContext(), subjectId, school_degree_id, nodata, title2);
				listview2.setAdapter(adapter2);
            }
        });  
		GridView gridview2 = (GridView) view.findViewById(R.id.gridview2);
		final List<String> list2 = new ArrayList<>();
		list2.add("数学");
		list2.add("物理");
		list2.add("化学");
		list2.add("生物");
		final SubjectAdapter sAdapter = new SubjectAdapter(this, list2, 0);
		gridview2.setAdapter(sAdapter);
		gridview2.setOnItemClickListener(new GridView.OnItemClickListener() {  
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {  
                subject.setText(list2.get(position));
				// Positions 0 to 3 map to subject ids 25, 27, 28 and 31, and the label shows the
				// subject name. school_degree_id is kept.
				switch (position) {
				case 0:
					subjectId = 25;
					break;
				case 1:
					subjectId = 27;
					break;
				case 2:
					subjectId = 28;
					break;
				case 3:
					subjectId = 31;
					break;
				}
                for (int i = 0; i  < sAdapter.getCount(); i++) {
                    if (i == position) {
                        sAdapter.isSelected.put(i, true);
                    } else {
                        sAdapter.isSelected.put(i, false);
                    }
                }
                sAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
				AppLoading.show(HomeActivity2.this);
				adapter2 = new KnowledgeAdapter(HomeActivity2.this.getApplicationContext(), subjectId, school_degree_id, nodata, title2);
				listview2.setAdapter(adapter2);
            }  
        });
        // The popup fills the screen. It is focusable and has a background, so it takes key input
        // and can be dismissed.
        popupWindow = new SupportPopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.mobile_grey30_bg));
		popupWindow.setFocusable(true);
	}
	
	private void initLayout() {
		nodata = (LinearLayout) findViewById(R.id.nodata);
		subject = (TextView) findViewById(R.id.subject);
		title1 = (RadioButton) findViewById(R.id.title1);
		title2 = (RadioButton) findViewById(R.id.title2);
		listview1 = (ListView) findViewById(R.id.listview1);
		listview2 = (ListView) findViewById(R.id.listview2);

		// Selecting the knowledge tab shows the subject filter label. Calling setChecked here does
		// not loop: it sets title2 to the state it already has, and a CompoundButton notifies only
		// on a change.
		title2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					subject.setVisibility(View.VISIBLE);
					setChecked(false);
				} else {
					subject.setVisibility(View.GONE);
					setChecked(true);
				}
			}
		});
	}
	
	/**
	 * true shows the record tab and false the knowledge tab. The no-data view shows when the
	 * visible list's adapter is null or empty.
	 */
	public void setChecked(Boolean timeChecked) {
        if (timeChecked) {
			title1.setChecked(true);
			title2.setChecked(false);
            listview1.setVisibility(View.VISIBLE);
            listview2.setVisibility(View.GONE);
            
            if (adapter1 != null && adapter1.getCount() > 0) {
				nodata.setVisibility(View.GONE);
			} else {
				nodata.setVisibility(View.VISIBLE);
			}
		} else {
			title2.setChecked(true);
			title1.setChecked(false);
            listview1.setVisibility(View.GONE);
            listview2.setVisibility(View.VISIBLE);

            if (adapter2 != null && adapter2.getCount() > 0) {
				nodata.setVisibility(View.GONE);
			} else {
				nodata.setVisibility(View.VISIBLE);
			}
        }
	}
	
	/**
	 * The loading indicator shows only when online, but the adapters are rebuilt either way.
	 */
	private void initData() {
		if (isNetworkAvailable()) {
			AppLoading.show(this);
		}
		getListview();
	}

	private void getListview() {
		adapter1 = new QuestionRecordAdapter(getApplicationContext(), nodata);
		listview1.setAdapter(adapter1);
		listview1.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once scrolling stops at the last item
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount()-1)) {
					// pageIndex advances on every stop at the bottom, but upData runs only while
					// the adapter's loading flag is true.
					adapter1.pageIndex++;
					if (adapter1.loading) {
						adapter1.upData();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (adapter1 != null) {
						// Only records with a non-empty timuIds open the detail screen, which gets
						// the record's id and picture. A missing key raises JSONException, which
						// is only logged.
						String timuIds = adapter1.list.getJSONObject(position).getString("timuIds");
						if (!TextUtils.isEmpty(timuIds)) {
							Intent intent = new Intent(getApplicationContext(), QuestionRecordActivity.class);
							intent.putExtra("id", adapter1.list.getJSONObject(position).getInt("id"));
							intent.putExtra("picture", adapter1.list.getJSONObject(position).getString("picture"));
							startActivityForResult(intent, 1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Built with the current filter ids, so filters picked earlier survive a resume.
		adapter2 = new KnowledgeAdapter(getApplicationContext(), subjectId, school_degree_id, nodata, title2);
		listview2.setAdapter(adapter2);
	}
	
	public void onReport(View view) {
		startActivity(new Intent(HomeActivity2.this, ReportActivity.class));
	}
	
	public void popWindow(View view) {
		// Drops the filter popup below the subject label.
		popupWindow.showAsDropDown(subject);
	}

	@Override
	protected void onResume() {
		Log.e("HomeActivity2","DevUser--->onResume");
		if(!isNetworkAvailable()){
			setChecked(true);
		}
		// Resets to the record tab before initData, so the no-data view is judged by the previous
		// adapters. On the first resume those are null, so the view shows.
		setChecked(true);
		initData();
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the screen and consumes the event. With a token, the shared session
		// state is cleared first.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!HttpBase.token.isEmpty()) {
				HttpBase.refresh = true;
				HttpBase.feedbackList = null;
				HttpBase.token = "";
				HomeActivity2.this.finish();
			} else {
				HomeActivity2.this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
