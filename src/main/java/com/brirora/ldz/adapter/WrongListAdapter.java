/*
 * Binds wrong-question items to list rows, each showing a source icon and type text, the creation
 * time, the question body in a web view, a strip of labels cut to the screen width, and a
 * selection checkbox. getView fills each row and starts getTimu, which loads the body
 * asynchronously. If that fetch fails, createTemplateAll asks for generation once per question and
 * then fetches again, while the web view's tag discards replies meant for an earlier question.
 * showBox switches select mode for all rows, and every checkbox tap updates its item's flag and
 * the caller's shared select-all icon.
 */
package com.brirora.ldz.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.activity.ResolutionPaperActivity;
import com.brirora.ldz.http.ContentHandler;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.brirora.ldz.model.WrongListModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WrongListAdapter extends BaseAdapter {

    private Context context;
    private List<WrongListModel.ListBean> list;
    /**
     * When true, rows show the checkbox in place of the source icon; showBox changes it and
     * rebinds every row.
     */
    private boolean isSelect;
    /**
     * Select-all icon owned by the caller; rows set both its image and its tag to the same
     * drawable id, so the caller can read the state from the tag.
     */
    private ImageView iv_sel;
    private Activity activity;
    /**
     * Questions whose page generation has been asked for, so a page that still fails afterwards
     * does not ask again.
     */
    private final Set<String> generated = new HashSet<>();

    public WrongListAdapter(Activity activity, Context context, List<WrongListModel.ListBean> list, boolean isSelect, ImageView iv_sel) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        this.isSelect = isSelect;
        this.iv_sel = iv_sel;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row inflates the layout and caches its views in a ViewHolder kept as the row's
        // tag; a recycled row reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wronglist, parent, false);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.picture = (ImageView) convertView.findViewById(R.id.picture);
            holder.webview = (BridgeWebView) convertView.findViewById(R.id.webview);
            holder.ll_label = (LinearLayout) convertView.findViewById(R.id.ll_label);
            holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
            holder.iv_se = (ImageView) convertView.findViewById(R.id.iv_se);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder viewHolder = holder;
        if (isSelect) {
            viewHolder.iv_se.setVisibility(View.VISIBLE);
            viewHolder.iv_icon.setVisibility(View.GONE);
        } else {
            viewHolder.iv_se.setVisibility(View.GONE);
            viewHolder.iv_icon.setVisibility(View.VISIBLE);
        }

        viewHolder.tv_time.setText(list.get(position).getCreate_time());
        // Only states 0, 1 and 2 set the icon and type text; for any other value both keep
        // whatever this view last showed.
        switch (list.get(position).getState()) {
            case 0:
                viewHolder.iv_icon.setImageResource(R.drawable.from_scct);
                viewHolder.tv_type.setText("收藏错题");
                break;
            case 1:
                viewHolder.iv_icon.setImageResource(R.drawable.from_lxct);
                viewHolder.tv_type.setText("练习错题");
                break;
            case 2:
                viewHolder.iv_icon.setImageResource(R.drawable.from_ksct);
                viewHolder.tv_type.setText("考试错题");
                break;
        }

        // Joins the ids of every item, not just this row: ids a, b, c build ",a,b,c", and
        // substring(1) removes the leading comma to give "a,b,c".
        String timuidspass = "";
        for (int i = 0; i < list.size(); i++) {
            timuidspass += "," + list.get(i).getTimu_id();
        }
        if (!TextUtils.isEmpty(timuidspass)) {
            timuidspass = timuidspass.substring(1, timuidspass.length());
        }
        // Final copies so the listeners below can capture them.
        final String passIds = timuidspass;
        final int subjectId = list.get(position).getSubject_id();
        final String videoCode = list.get(position).getAliyunVideoCode();

        // The picture stays hidden; the body is always shown through the web view.
        viewHolder.picture.setVisibility(View.GONE);
        viewHolder.webview.setWebChromeClient(new WebChromeClient());
        // The tag names the row's current question, so a late page of an earlier one is dropped.
        viewHolder.webview.setTag(list.get(position).getTimu_id());
        getTimu(list.get(position).getTimu_id(), viewHolder.webview);
        // Returning true consumes every touch, so the web view never scrolls or handles its own
        // clicks; only the finger lifting opens the answer screen.
        viewHolder.webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //弹出解析
                    newIntent(passIds, subjectId, videoCode, position);
                }
                return true;
            }
        });
        viewHolder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newIntent(passIds, subjectId, videoCode, position);
            }
        });

        WindowManager manager = activity.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        // Space for labels is the screen width in pixels minus 60.
        int width = outMetrics.widthPixels - 60;
        int sumw = 0;

        // Recycled rows still hold the previous item's labels and "more" hint, so they must be
        // cleared first.
        viewHolder.ll_label.removeAllViewsInLayout();
        viewHolder.tv_more.setVisibility(View.GONE);
        String[] mNames;
        // A null or empty label string gives a single placeholder label.
        if (list.get(position).getLabels() == null || list.get(position).getLabels().length() == 0) {
            mNames = new String[]{"暂无标签"};
        } else {
            mNames = list.get(position).getLabels().split(",");
        }
        // One LayoutParams with 5-pixel margins is shared by all label views in this row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        lp.bottomMargin = 5;

        for (int i = 0; i < mNames.length; i++) {
            TextView view = new TextView(context);
            view.setText(mNames[i]);
            view.setMaxLines(1);
            view.setTextColor(ContextCompat.getColor(context, R.color.black));
            view.setBackgroundResource(R.drawable.label_bg);
            // Measuring with 0, 0 (unspecified) yields the label's natural width, and the margins
            // add 10. With width 1020 and labels 200 wide, each takes 210: four fit (840), the
            // fifth would reach 1050, so the "more" hint shows and the remaining labels are
            // dropped.
            view.measure(0, 0);
            int cw = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            if (sumw + cw > width) {
                viewHolder.tv_more.setVisibility(View.VISIBLE);
                break;
            } else {
                sumw += cw;
                viewHolder.ll_label.addView(view, lp);
            }
        }

        // The image comes from the item's flag, so a recycled row shows this item's state, not the
        // previous one's.
        if (list.get(position).isIsselect()) {
            viewHolder.iv_se.setImageResource(R.drawable.icon_select);
        } else {
            viewHolder.iv_se.setImageResource(R.drawable.icon_noselect);
        }

        viewHolder.iv_se.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing any row always clears the select-all icon; setting a row checks it only
                // when every item is selected, otherwise the early return leaves it untouched.
                if (list.get(position).isIsselect()) {
                    list.get(position).setIsselect(false);
                    viewHolder.iv_se.setImageResource(R.drawable.icon_noselect);
                    iv_sel.setTag(R.drawable.icon_noselect);
                    iv_sel.setImageResource(R.drawable.icon_noselect);
                } else {
                    list.get(position).setIsselect(true);
                    viewHolder.iv_se.setImageResource(R.drawable.icon_select);
                    for (int i = 0; i < list.size(); i++) {
                        if (!list.get(i).isIsselect()) {
                            return;
                        }
                    }
                    iv_sel.setTag(R.drawable.icon_select);
                    iv_sel.setImageResource(R.drawable.icon_select);
                }
            }
        });

        return convertView;
    }

    /**
     * Sends the joined ids and the row position, sets the static HttpBase.ISLISTJOIN flag, then
     * starts the answer screen with request code 1 so the result returns to the activity.
     */
    public void newIntent(String passIds, int subjectId, String videoCode, int position) {
        Intent intent = new Intent(context, ResolutionPaperActivity.class);
        intent.putExtra("passid", passIds);
        intent.putExtra("position", position);
        intent.putExtra("type", position);
        intent.putExtra("moban", 1);
        HttpBase.ISLISTJOIN = true;
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is inflated.
     */
    class ViewHolder {
        private ImageView iv_icon;
        private TextView tv_type;
        private TextView tv_time;
        private ImageView picture;
        private BridgeWebView webview;
        private LinearLayout ll_label;
        private TextView tv_more;
        private ImageView iv_se;
    }

    /**
     * Fetches pre-rendered question HTML and loads it against the app's html assets, unless the
     * row has moved on to another question. If the fetch fails, it asks once per question for the
     * template to be generated, which then retries the fetch.
     */
    private void getTimu(final String timuid, final BridgeWebView webview) {
        // The page address is built from the question id alone.
        final String timuUrl = "https://html.example/version5/tag/" + timuid + ".html";
        MainHttp.getTimu(timuUrl, new ContentHandler() {
            @Override
            public void onSuccess(String content) {
                if (!timuid.equals(webview.getTag())) {
                    return;
                }
                webview.loadDataWithBaseURL("file:///android_asset/html/", content, "text/html", "utf-8", null);
            }

            @Override
            public void onFailure(String errorMsg) {
                // Set.add returns false for an id already present, so generation is requested at
                // most once per question for the life of this adapter, and a fetch that still
                // fails after it ends there.
                if (generated.add(timuid)) {
                    createTemplateAll(timuid, webview);
                }
            }
        });
    }

    /**
     * A successful generation calls getTimu once more. A failure only logs and ends the chain.
     */
    private void createTemplateAll(final String timuid, final BridgeWebView webview) {
        // The constant 5 is passed to the service unchanged.
        MainHttp.createTemplateAll(timuid, 5, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.e("TAG", "MKSun--->" + response);
                getTimu(timuid, webview);
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.e("TAG", "MKSun--->" + errorMsg);
            }
        });
    }

    /**
     * notifyDataSetChanged rebinds all visible rows so each picks up the new mode.
     */
    public void showBox(boolean isSelect) {
        this.isSelect = isSelect;
        notifyDataSetChanged();
    }
}
