/*
 * Lists dated records, each with a picture, grouped under month headers and loaded page by page
 * from MainHttp.correctList. Each response carries countMap (month key to count) and list (month
 * key to rows). The constructor loads the first page and upData appends later ones; both keep
 * list, map, monthStarts, total and count in step. getView finds a row's month from its createTime
 * and shows the header only where a month begins, using the running totals in monthStarts.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.utils.ImageLoader;
import com.brirora.ldz.widget.AppLoading;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍题记录
 */
public class QuestionRecordAdapter extends BaseAdapter {

    public JSONArray list = new JSONArray();
    /**
     * Holds one null placeholder per row. getCount returns its size, so rows become visible only
     * as this grows, after list has been filled.
     */
    private ArrayList<String> count = new ArrayList<>();
    /**
     * Holds running totals of month counts, each being the row index where the next month begins.
     * Counts of 3 for month A and 2 for month B give [3, 5]: rows 0 to 2 are A and row 3 starts B.
     * This holds only while each month's count matches the rows it contributes.
     */
    private ArrayList<Integer> monthStarts = new ArrayList<>();
    /**
     * Maps each month key to its count from countMap. The header number is read from here, and
     * upData uses it to tell whether a month has been seen before.
     */
    private HashMap<String, Integer> map = new HashMap<>();
    public int pageIndex = 1;
    /**
     * Sum of all month counts added so far; each new month appends the new sum to monthStarts.
     */
    private int total = 0;
    private Context context;
    /**
     * Cleared by upData when a page brings no rows; nothing here sets it back to true.
     */
    public Boolean loading = true;
    private String currentYear, currentMonth;

    public QuestionRecordAdapter(Context context, final LinearLayout nodata) {
        this.context = context;
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR) + "";
        // Calendar.MONTH counts from zero, so one is added and single digits are padded: March
        // gives "03", matching the two-digit month taken from createTime.
        int month = c.get(Calendar.MONTH) + 1;
        currentMonth = (month < 10 ? "0" : "") + month;

        // Stays hidden until the first response shows whether there are any rows.
        nodata.setVisibility(View.GONE);
        MainHttp.correctList(pageIndex, new ResponseHandler() {

            @Override
            public void onSuccess(String data) {
                // Clears the shared HttpBase.refresh flag as soon as the first page arrives.
                HttpBase.refresh = false;
                try {
                    JSONObject cm = new JSONObject(data).getJSONObject("countMap");
                    // The month keys are copied into a list so both cm and jObj can be read by the
                    // same index.
                    Iterator<String> it = cm.keys();
                    ArrayList<String> arr = new ArrayList<>();
                    while (it.hasNext()) {
                        arr.add(it.next());
                    }
                    JSONObject jObj = new JSONObject(data).getJSONObject("list");

                    // Each month's rows are appended in the same order its count is added to
                    // monthStarts, which keeps the running totals aligned with row indexes.
                    for (int i = 0; i < arr.size(); i++) {
                        total += cm.getInt(arr.get(i));
                        monthStarts.add(total);
                        map.put(arr.get(i), cm.getInt(arr.get(i)));
                        JSONArray array = jObj.getJSONArray(arr.get(i));

                        for (int j = 0; j < array.length(); j++) {
                            list.put(array.getJSONObject(j));
                        }
                    }

                    // Placeholders are added for every row at once. An empty first page shows
                    // nodata instead and leaves getCount at zero.
                    if (list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            count.add(null);
                        }
                        notifyDataSetChanged();
                        nodata.setVisibility(View.GONE);
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The loading indicator is closed after a success (even if parsing threw) and
                // after a failure.
                AppLoading.close();
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
            }
        });
    }

    /**
     * Requests page pageIndex with the same call as the constructor and appends its rows.
     * pageIndex is sent as it stands, since nothing here advances it.
     */
    public void upData() {
        MainHttp.correctList(pageIndex, new ResponseHandler() {

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject cm = new JSONObject(data).getJSONObject("countMap");
                    Iterator<String> it = cm.keys();
                    ArrayList<String> arr = new ArrayList<>();
                    while (it.hasNext()) {
                        arr.add(it.next());
                    }
                    JSONObject jObj = new JSONObject(data).getJSONObject("list");
                    // Counts the rows this page brought; zero marks the end of paging through
                    // loading.
                    int len = 0;
                    for (int i = 0; i < arr.size(); i++) {
                        // Only a month not seen before adds to total and monthStarts, so a month
                        // that appears again on a later page is counted once.
                        if (map.get(arr.get(i)) == null) {
                            total += cm.getInt(arr.get(i));
                            monthStarts.add(total);
                            map.put(arr.get(i), cm.getInt(arr.get(i)));
                        }

                        JSONArray array = jObj.getJSONArray(arr.get(i));
                        len += array.length();
                        // An empty month adds no rows: spliced in, "[a,b,]" would add a null row.
                        if (array.length() == 0) continue;
                        StringBuilder sb = new StringBuilder();
                        // The text splice turns "[a,b]" into "[a,b," and drops the '[' from "[c]",
                        // so the joined text parses as [a,b,c].
                        sb.append(list.toString().trim());
                        sb.setCharAt(sb.length() - 1, ',');
                        sb.append(array.toString().substring(1));
                        list = new JSONArray(sb.toString());
                    }

                    if (len > 0) {
                        // Starts at the current size, so only the newly appended rows get
                        // placeholders.
                        for (int i = count.size(); i < list.length(); i++) {
                            count.add(null);
                        }
                        notifyDataSetChanged();
                    } else {
                        loading = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }

    @Override
    public int getCount() {
        return count.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int index, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_time_axis, arg2, false);
            holder.picture = (ImageView) view.findViewById(R.id.picture);
            holder.createTime = (TextView) view.findViewById(R.id.createTime);
            holder.month = (TextView) view.findViewById(R.id.month);
            holder.timus = (TextView) view.findViewById(R.id.timus);
            holder.monthLayout = (LinearLayout) view.findViewById(R.id.monthLayout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        try {
            JSONObject json = list.getJSONObject(index);

            String createTime = json.getString("createTime");
            holder.createTime.setText(createTime);

            // createTime is split on '-' and its first two fields form the key "Y-M", which must
            // match the keys stored in map.
            String year = createTime.split("-")[0];
            String month = createTime.split("-")[1];
            String yearMonth = year + "-" + month;

            // The current month is labelled 本月搜题 and other months show their key. The bracketed
            // figure is that month's count from map, printed as null if the key is absent.
            holder.month.setText((
                            year.equals(currentYear) && month.equals(currentMonth) ?
                                    "本月搜题" :
                                    yearMonth
                    ) +
                            "(" + map.get(yearMonth) + ")"
            );
            holder.month.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // Scans the running totals; a match means this row is the first of a new month.
            Boolean isMonthStart = false;
            for (int i = 0; i < monthStarts.size(); i++) {
                if (index == (int) monthStarts.get(i)) {
                    isMonthStart = true;
                    break;
                }
            }
            // Row 0 always heads the first month, which no entry in monthStarts marks. Both
            // visibilities are set because views are recycled.
            if (index == 0 || isMonthStart) {
                holder.monthLayout.setVisibility(View.VISIBLE);
            } else {
                holder.monthLayout.setVisibility(View.GONE);
            }

            // An empty timuIds string marks a record for which no questions were found.
            if (TextUtils.isEmpty(json.getString("timuIds"))) {
                holder.timus.setText("未搜到题目");
            } else {
                holder.timus.setText("已搜到题目");
            }
            ImageLoader.with(context, json.getString("picture"), R.drawable.moren, holder.picture);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Caches the row's views so recycled rows skip the lookups.
     */
    class ViewHolder {
        private ImageView picture;
        private TextView createTime;
        private TextView month;
        private TextView timus;
        private LinearLayout monthLayout;
    }
}
