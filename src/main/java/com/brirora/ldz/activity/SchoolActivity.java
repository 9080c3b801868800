/*
 * Builds a school list whose rows are loaded by SchoolAdapter. Each search change replaces the
 * adapter with a fresh one, built from the trimmed text and the coordinates read once at start.
 * Scrolling to the end raises the adapter's page index and asks it for more rows. The count field
 * keeps the list size at the last page request, so the same end position cannot request the same
 * page twice. A tapped row's JSON supplies the ids returned to the caller.
 */
package com.brirora.ldz.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.brirora.ldz.R;
import com.brirora.ldz.adapter.SchoolAdapter;
import com.brirora.ldz.widget.AppLoading;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择学校：按名称搜索，有定位时按远近排列，滑到底部加载下一页。
 * 选中后以结果码 4 带回 "schoolId" 和 "schoolDegreeIds"。
 */
public class SchoolActivity extends BaseActivity {
    private ListView listview;
    private SchoolAdapter adapter;
    /**
     * These stay 0.0 when the permission is missing or no provider has a last location, and the
     * zeros are then passed to the adapter as coordinates.
     */
    private Double longitude = 0.0, latitude = 0.0;
    private int count; //已请求过下一页时的条数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);
        listview = (ListView) findViewById(R.id.listview);
        // The location must be read before the first setAdapter, because each adapter receives the
        // coordinates when it is built. Later adapters reuse the same values.
        getLocation();
        setAdapter("");
        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change rebuilds the adapter, which starts again from its first page
                // and resets count.
                setAdapter(s.toString().trim());
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到最后一条且上一页有新数据时加载下一页，空页后 loading 为 false
                if (adapter.loading && totalItemCount > count && firstVisibleItem + visibleItemCount == totalItemCount) {
                    count = totalItemCount;
                    adapter.pageIndex++;
                    adapter.upData();
                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Position indexes the adapter's JSON array directly. A row missing "id" or
                    // "schoolDegreeIds" throws, the error is only logged, and the screen stays
                    // open.
                    JSONObject school = adapter.list.getJSONObject(position);
                    // The extras are put on the launching intent, which is returned as the result.
                    Intent intent = getIntent();
                    intent.putExtra("schoolId", school.getString("id"));
                    intent.putExtra("schoolDegreeIds", school.getString("schoolDegreeIds"));
                    setResult(4, intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setAdapter(String search) {
        // Reset so that the first end of list reached in the new results can request its next
        // page.
        count = 0;
        // The indicator is shown here but never closed in this class.
        AppLoading.show(this);
        adapter = new SchoolAdapter(this, search, longitude, latitude);
        listview.setAdapter(adapter);
    }

    /**
     * 已授权定位时取最近一次位置，否则不带坐标
     */
    private void getLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked, and the first one with a cached fix wins. No new fix
        // is requested.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                return;
            }
        }
    }
}
