/*
 * Shows questions as swipeable pages, each a bridge web view filled with HTML fetched by question
 * ID, plus a row of page indicators and three outside buttons tied to the current question.
 * setWebResources must run first: it takes the lists from a WebviewCycleData, installs the
 * adapter, binds the buttons to page 0 and builds the indicator row. Each page selection then
 * moves the highlight and rebinds the buttons through itemClicked, whose favorite, practice and
 * video handlers call MainHttp or open other activities. The first page to finish rendering closes
 * the loading dialog and notifies the Callback.
 */
package com.brirora.ldz.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirora.ldz.R;
import com.brirora.ldz.activity.DzTestActivity;
import com.brirora.ldz.activity.SkinActivity;
import com.brirora.ldz.http.ContentHandler;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.jsbridge.BridgeWebView;
import com.brirora.ldz.jsbridge.DefaultHandler;
import com.brirora.ldz.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class WebviewCycle extends LinearLayout {
    /**
     * Set to the selected index each time the page listener fires.
     */
    public int Position;
    private Context mContext;
    public WebViewPager mAdvPager = null;
    private CycleAdapter cycleAdapter;
    /**
     * Question IDs, one per page; its size is the page count, and index i here matches index i of
     * videoCode and subjectId and key i of isCollected. setWebResources replaces it.
     */
    public ArrayList<String> timuId = new ArrayList<>();
    private ArrayList<String> videoCode = new ArrayList<>();
    private ArrayList<Integer> subjectId = new ArrayList<>();
    private int Type;
    private int searchId;
    private TextView mTextView;
    /**
     * One numbered indicator per page, built only when Type is below 3; otherwise mTextView alone
     * holds the progress label.
     */
    private TextView mTextViews[];
    private android.widget.Button collect, tests, video;
    /**
     * Keyed by page position; true means the question is a favorite, so the collect button offers
     * cancelling.
     */
    private HashMap<Integer, Boolean> isCollected = new HashMap<>();
    private Callback callback;
    /**
     * Shared by all pages: only the first page to reach full progress clears it, closes the
     * loading dialog and calls callback.show().
     */
    private Boolean loading = true;
    /**
     * Stays true until one timuSysCollect request succeeds; after that this view sends no more of
     * those requests.
     */
    public Boolean timuSysCollect = true;
    /**
     * Code sent with favorite and practice requests, set from Type in setWebResources.
     */
    private int source;
    /**
     * Questions whose template has been asked for once; a page that still can't be fetched after
     * that stays blank.
     */
    private final HashSet<String> generated = new HashSet<>();


    /**
     * Delegates to the two-argument constructor so both paths inflate the same layout.
     */
    public WebviewCycle(Context context) {
        this(context, null);
    }

    /**
     * Builds one page per question ID; views are never reused between positions.
     */
    private class CycleAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping old
            // views.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return timuId.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated against a throwaway parent with attach false, so layout params are resolved
            // but the view joins the pager only further down.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_webview, new LinearLayout(mContext), false);
            try {
                BridgeWebView webview = view.findViewById(R.id.webview);
                webview.setDefaultHandler(new DefaultHandler());
                // Starts the asynchronous HTML fetch; the page stays blank until it returns.
                getTimu(timuId.get(position), webview);
                // If anything above throws, the view is returned without being added to the
                // container.
                container.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Destroying the web view frees it; with an offscreen limit of 1 only the current page
            // and its neighbours stay alive.
            container.removeView((View) object);
            ((WebView) ((View) object).findViewById(R.id.webview)).destroy();
        }
    }

    public WebviewCycle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // In the layout editor the pager is not inflated, so nothing else in this view works
        // there.
        if (isInEditMode())
            return;
        LayoutInflater.from(context).inflate(R.layout.cycle_view, this);
        mAdvPager = (WebViewPager) findViewById(R.id.adv_pager);
        mAdvPager.addOnPageChangeListener(new GuidePageChangeListener());
        // Keeps one page on each side of the current one loaded.
        mAdvPager.setOffscreenPageLimit(1);

    }


    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }

    /**
     * Must run before the pager has content; it replaces all per-question data and the adapter, so
     * calling it again starts over at page 0.
     */
    public void setWebResources(WebviewCycleData mWebdata, final ViewGroup mGroup,
                                Button collect, Button tests, Button video, Callback callback) {
        timuId = mWebdata.timuId;
        videoCode = mWebdata.videoCode;
        subjectId = mWebdata.subjectId;
        isCollected = mWebdata.isCollected;
        searchId = mWebdata.searchId;
        this.Type = mWebdata.Type;
        this.collect = collect;
        this.tests = tests;
        this.video = video;
        this.callback = callback;

        cycleAdapter = new CycleAdapter();
        mAdvPager.setAdapter(cycleAdapter);
        // Maps Type 1, 2, 3 to source 0, 6, 3; any other Type leaves source at its previous value,
        // 0 if never set.
        switch (Type) {
            case 1:
                source = 0;
                break;
            case 2:
                source = 6;
                break;
            case 3:
                source = 3;
                break;
        }


        try {
            // Binds the collect, practice and video buttons to the first question before any swipe
            // happens.
            itemClicked(0);

            // Types 1 and 2 get one tappable numbered indicator per question; other types get one
            // full-width label showing the current number and the total.
            if (Type < 3) {
                mGroup.removeAllViews();
                mTextViews = new TextView[timuId.size()];

                for (int i = 0; i < timuId.size(); i++) {
                    LayoutParams params;

                    mTextView = new TextView(mContext);
                    mTextView.setGravity(Gravity.CENTER);
                    params = new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    params.weight = params.height;
                    params.leftMargin = 30;
                    mTextViews[i] = mTextView;
                    if (i == 0) {
                        mTextViews[i]
                                .setBackgroundResource(R.drawable.point_selected);
                        mTextViews[i].setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                    } else {
                        // Only indicators after the first receive these params with the 30-pixel
                        // left margin; the first keeps its defaults.
                        mTextView.setLayoutParams(params);
                        mTextViews[i]
                                .setBackgroundResource(R.drawable.point_unselected);
                        mTextViews[i].setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    }
                    final int item = i;
                    // Tapping an indicator jumps to its page, which then runs onPageSelected just
                    // as a swipe would.
                    mTextViews[item].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAdvPager.setCurrentItem(item);
                        }
                    });
                    // Labels are 1-based: page 0 shows "1".
                    mTextView.setText(i + 1 + "");

                    mGroup.addView(mTextViews[i]);

                }
            } else {
                mTextView = new TextView(mContext);
                mTextView.setTextSize(20);
                mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                mTextView.setGravity(Gravity.CENTER);
                LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                mTextView.setLayoutParams(params);
                mTextView.setText("第1题/" + "共" + timuId.size() + "题");
                mGroup.addView(mTextView);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Rebinds the three buttons to the question at position; it runs at setup, on each page change
     * and after a favorite toggle, so the collect icon and handler follow isCollected.
     */
    private void itemClicked(final int position) {
        try {
            // A missing map entry fails when unboxed; the catch then skips the icon and video
            // updates, but the listeners below are still attached.
            if (isCollected.get(position)) {
                collect.setBackgroundResource(R.drawable.icon_collect1);
                collect.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CancelFavorite(position);
                    }
                });

            } else {
                collect.setBackgroundResource(R.drawable.icon_collect);
                collect.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectFunction(position);
                    }
                });

            }
            // A video code that is null, the text "null" or empty counts as no video: the practice
            // button turns blue and the video button is hidden.
            if (videoCode.get(position) == null || videoCode.get(position).equals("null") || videoCode.get(position).equals("")) {
                tests.setBackgroundResource(R.drawable.button_blue);
                tests.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                video.setVisibility(View.GONE);
            } else {
                tests.setBackgroundResource(R.drawable.button_gray);
                tests.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                video.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tests.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick())
                    return;
                AppLoading.show(mContext);
                // Asks the server for a similar question; the reply JSON must hold isCollect,
                // isShortAnswer and timuId.
                MainHttp.correctPractice(timuId.get(position), false, new ResponseHandler() {
                    @Override
                    public void onSuccess(String msg) {
                        AppLoading.close();
                        try {
                            Boolean isCollect = new JSONObject(msg).getBoolean("isCollect");
                            int isShortAnswer = new JSONObject(msg).getInt("isShortAnswer");
                            String similarTimuId = new JSONObject(msg).getString("timuId");
                            // An empty similar ID, a missing field and a request failure all end
                            // in the same message, without opening the practice screen.
                            if (!TextUtils.isEmpty(similarTimuId)) {
                                Intent mintent = new Intent(mContext, DzTestActivity.class);
                                mintent.putExtra("timuId", timuId.get(position));
                                mintent.putExtra("isCollect", isCollect);
                                mintent.putExtra("isShortAnswer", isShortAnswer);
                                mintent.putExtra("similarTimuId", similarTimuId);
                                mintent.putExtra("searchId", searchId);
                                mintent.putExtra("source", source);
                                // searchId is sent twice, as searchId and as sourceId.
                                mintent.putExtra("sourceId", searchId);
                                mContext.startActivity(mintent);
                            } else {
                                Utils.showText(mContext, "没有可拓展题目");
                            }
                        } catch (Exception e) {
                            Utils.showText(mContext, "没有可拓展题目");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        AppLoading.close();
                        Utils.showText(mContext, "没有可拓展题目");
                    }
                });
                // For Types 1 and 2 the record with code 1 is sent as soon as the request starts,
                // not after its reply.
                if (Type < 3) {
                    timuSysCollect(position, 1);
                }

            }
        });

        video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick())
                    return;
                videoFunction(position);
            }
        });

    }

    /**
     * Keeps the indicators, label and buttons in step with the visible page.
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            try {
                Position = pos;
                // Example: with 5 indicators and pos 2, indicator 2 turns selected and blue, and
                // 0, 1, 3 and 4 turn unselected and white.
                if (Type < 3) {
                    mTextViews[pos].setBackgroundResource(R.drawable.point_selected);
                    mTextViews[pos].setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                    for (int i = 0; i < mTextViews.length; i++) {
                        if (pos != i) {
                            mTextViews[i].setBackgroundResource(R.drawable.point_unselected);
                            mTextViews[i].setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        }
                    }
                } else {
                    // Type 3 only rewrites the single label; pos 2 of 5 questions shows question 3
                    // of 5.
                    mTextView.setText("第" + (pos + 1) + "题" + "/" + "共" + timuId.size() + "题");
                }
                itemClicked(pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the favorite on the server; only on success does it flip isCollected and rebind
     * through itemClicked, so the next tap adds it again. On failure state and icon stay as they
     * were.
     */
    private void CancelFavorite(final int position) {
        AppLoading.show(mContext);
        MainHttp.cancelCollect(timuId.get(position), new ResponseHandler() {
            @Override
            public void onSuccess(String msg) {
                AppLoading.close();
                isCollected.put(position, false);
                collect.setBackgroundResource(R.drawable.icon_collect);
                itemClicked(position);
            }

            @Override
            public void onFailure(String msg) {
                AppLoading.close();
            }
        });
    }

    /**
     * Adds the favorite with source, question ID and subject ID for position. On success the state
     * flips to collected; on failure the server message is shown as a toast and the cancel request
     * runs for the same question.
     */
    private void collectFunction(final int position) {
        AppLoading.show(mContext);
        MainHttp.timuCollect(source, timuId.get(position), subjectId.get(position), searchId, new ResponseHandler() {
            @Override
            public void onSuccess(String msg) {
                AppLoading.close();
                isCollected.put(position, true);
                collect.setBackgroundResource(R.drawable.icon_collect1);
                itemClicked(position);
            }

            @Override
            public void onFailure(String msg) {
                AppLoading.close();
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                CancelFavorite(position);
            }
        });
        // As on the practice path, code 3 is sent at once for Types 1 and 2, whatever the favorite
        // reply.
        if (Type < 3) {
            timuSysCollect(position, 3);
        }
    }

    /**
     * The source parameter hides the field; callers pass 0 for video, 1 for practice and 3 for
     * favorite. Does nothing once one call has succeeded.
     */
    public void timuSysCollect(int position, int source) {
        if (timuSysCollect) {
            MainHttp.timuSysCollect(source, timuId.get(position), subjectId.get(position), searchId, new ResponseHandler() {
                @Override
                public void onSuccess(String msg) {
                    timuSysCollect = false;
                }

                @Override
                public void onFailure(String msg) {

                }
            });
        }
    }

    /**
     * This local source differs from the field: Type 2 gives 5, Type 3 gives 6 and any other Type
     * gives 1.
     */
    private void newIntent(int position) {
        int source = 1;
        if (Type == 2) {
            source = 5;
        } else if (Type == 3) {
            source = 6;
        }
        // Without a network only a message is shown, but the record below is still attempted.
        if (Utils.isNetworkConnected(mContext)) {
            Intent mintent = new Intent(mContext, SkinActivity.class);
            mintent.putExtra("vid", videoCode.get(position));
            mintent.putExtra("timuId", timuId.get(position));
            mintent.putExtra("searchId", searchId);
            mintent.putExtra("source", source);
            mContext.startActivity(mintent);
        } else {
            Utils.showText(mContext, "当前网络不可用");
        }

        if (Type < 3) {
            timuSysCollect(position, 0);
        }
    }

    /**
     * Only called from the video button, after its double-click guard.
     */
    private void videoFunction(int position) {
        newIntent(position);

    }

    /**
     * Fetches the question's ready-made HTML. If that fails, the server is asked to build template
     * 1, once per question, and the fetch runs again.
     */
    private void getTimu(final String timuid, final BridgeWebView webview) {
        // Every question here uses template 1, with the ID placed straight into the path.
        String timuUrl = "https://questions.example/version5/template1/" + timuid + ".html";
        MainHttp.getTimu(timuUrl, new ContentHandler() {
            @Override
            public void onSuccess(final String msg) {

                // The client is set before loading so the progress callbacks for this content are
                // seen.
                webview.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        try {
                            // Because loading is shared, later pages reaching 100 skip this block.
                            if (newProgress == 100 && loading) {
                                loading = false;
                                onShow();
                                AppLoading.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        super.onProgressChanged(view, newProgress);
                    }
                });
                // Relative resources in the HTML resolve against the app's html asset folder.
                webview.loadDataWithBaseURL("file:///android_asset/html/", msg, "text/html", "utf-8", null);

            }

            @Override
            public void onFailure(String msg) {
                // If generation fails too, or the page fails again after it, the page is left
                // blank with no message.
                if (generated.add(timuid)) createTemplateAll(timuid, webview);
            }
        });
    }

    private void createTemplateAll(final String timuid, final BridgeWebView webview) {
        // Asks the server to build template 1 for the question; on success the fetch restarts for
        // the same web view.
        MainHttp.createTemplateAll(timuid, 1, new ResponseHandler() {
            @Override
            public void onSuccess(String msg) {
                getTimu(timuid, webview);
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Implemented by the host; show() runs once, when the first page finishes rendering.
     */
    public interface Callback {
        void show();

    }

    /**
     * callback is set only by setWebResources.
     */
    public void onShow() {
        callback.show();
    }
}
