/*
 * Shows a paged list backed by TestAdapter1 and opens a tapped item in a paper screen. onCreate
 * only inflates the shared list layout, finds the empty-state view and sets the title. onResume
 * builds a fresh adapter, attaches it, and wires an end-of-list pager and an item click handler.
 * The click handler reads the row's JSON from adapter.list and sends the name and id with practice
 * set to true.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.adapter.TestAdapter1;
import com.brirora.ldz.widget.AppLoading;

import org.json.JSONException;

public class MyTestActivity2 extends BaseActivity {

    private LinearLayout nodata;
    /**
     * Replaced on every onResume; both anonymous listeners read this field rather than a captured
     * copy, so they always act on the current adapter.
     */
    private TestAdapter1 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        nodata = findViewById(R.id.nodata);

        TextView text = findViewById(R.id.title);
        text.setText("每周一练");
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLoading.show(this);

        ListView listview = findViewById(R.id.listview);

        // The adapter receives the empty-state view, and because a new instance is made on each
        // resume, its pageIndex and list start from whatever the adapter's constructor sets.
        adapter = new TestAdapter1(this, nodata);
        listview.setAdapter(adapter);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Fires only when scrolling stops with the final row visible; e.g. with 20 rows
                // getCount() is 20, so the check passes once getLastVisiblePosition() reaches 19.
                if (i == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    // pageIndex is advanced before the loading flag is checked, so it moves even
                    // when upData is not called.
                    adapter.pageIndex++;
                    if (adapter.loading) {
                        adapter.upData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    if (adapter != null) {
                        // The clicked position indexes adapter.list directly, so rows must line up
                        // one-to-one with list entries; a missing key throws and is caught below,
                        // so no screen opens.
                        int status = adapter.list.getJSONObject(i).getInt("status");

                        Intent intent = new Intent();
                        intent.putExtra("name", adapter.list.getJSONObject(i).getString("name"));
                        intent.putExtra("id", adapter.list.getJSONObject(i).getInt("id"));
                        intent.putExtra("practice", true);

                        // Status 2 opens the report screen; any other value opens the test screen.
                        if (status == 2) {
                            intent.setClass(getApplicationContext(), PaperReport.class);
                        } else {
                            intent.setClass(getApplicationContext(), PaperTest.class);
                        }
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
