/*
 * Lists the student's messages through a MessageAdapter that loads its own pages, and routes taps
 * and row actions to three requests. A tap on a row, or on the message pane inside it, marks the
 * message read with open set; the left action marks it read without opening, and the right action
 * deletes it. Each change that does not open a paper ends in getList, which replaces the adapter;
 * when a paper is opened, the reload is left to onResume on return. The adapter's list is a JSON
 * array indexed by row position and is read directly for the message id, paraId and type.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brirora.ldz.R;
import com.brirora.ldz.adapter.MessageAdapter;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.widget.AppLoading;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息. Opening a message marks it read; a message about a paper (paraId above 0) then opens the paper, or its
 * report once the paper is done. A row's actions mark it read or delete it. The list is reloaded after each change
 * and on every resume.
 */
public class ListMessage extends BaseActivity {

    private LinearLayout nodata;
    private ListView listview;
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        nodata = findViewById(R.id.nodata);
        listview = findViewById(R.id.listview);

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // The next page is asked for once scrolling stops on the last row.
                if (i == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    // pageIndex is raised on each idle stop at the bottom; upData is called only
                    // while the adapter's loading flag is set.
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

        // A row's message fills the list's width, so a swipe brings the row's actions into view.
        listview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, final View child) {
                View left = child.findViewById(R.id.item_left);
                left.setMinimumWidth(parent.getWidth());
                // The scrolling row takes the touches, so a tap on its message is passed on as the list's row click.
                left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPositionForView finds this row's adapter position, so the tap reaches
                        // the same onItemClick as a tap on the row itself, with id 0.
                        listview.performItemClick(child, listview.getPositionForView(child), 0);
                    }
                });
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A row click marks the message read and, for a paper message, goes on to open the
                // paper.
                updateMessageStatus(i, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getList();
    }

    private void getList() {
        AppLoading.show(this);
        // The no-data view is hidden before loading and handed to the adapter, which is left to
        // show it again.
        nodata.setVisibility(View.GONE);
        // The right pane holds the two row actions.
        adapter = new MessageAdapter(this, nodata, (int) (120 * getResources().getDisplayMetrics().density));
        adapter.setOnLeftItemClickListener(new MessageAdapter.onLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v, int position) {
                // The left action marks the message read without opening it, so the list is simply
                // reloaded.
                updateMessageStatus(position, false);
            }
        });
        adapter.setOnRightItemClickListener(new MessageAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                delMessage(position);
            }
        });
        listview.setAdapter(adapter);
    }

    private void updateMessageStatus(int position, final boolean open) {
        try {
            // A position past the array's end throws JSONException, and then nothing is sent.
            final JSONObject message = adapter.list.getJSONObject(position);
            AppLoading.show(this);
            MainHttp.updateMessageStatus(message.getInt("id"), new ResponseHandler() {
                @Override
                public void onSuccess(String object) {
                    AppLoading.close();
                    try {
                        // Only an open with a positive paraId goes on to the paper; the list is
                        // then reloaded by onResume on return rather than here.
                        if (open && message.getInt("paraId") > 0) {
                            exampaperStatus(message.getInt("type"), message.getInt("paraId"));
                        } else {
                            getList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    AppLoading.close();
                    showText(msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void delMessage(int position) {
        try {
            // The message's server id, not its row position, tells the server which message to
            // delete.
            int id = adapter.list.getJSONObject(position).getInt("id");
            AppLoading.show(this);
            MainHttp.delMessage(id, new ResponseHandler() {
                @Override
                public void onSuccess(String object) {
                    AppLoading.close();
                    getList();
                }

                @Override
                public void onFailure(String msg) {
                    AppLoading.close();
                    showText(msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The paper's row, as the paper lists give it: status 2 opens the report, any other the test.
     */
    private void exampaperStatus(int type, int paraId) {
        AppLoading.show(this);
        MainHttp.exampaperStatus(type, paraId, new ResponseHandler() {
            @Override
            public void onSuccess(String object) {
                AppLoading.close();
                try {
                    // The "exampaper" object must hold all five fields; a missing one throws
                    // before startActivity, so nothing opens, though the loading view is already
                    // closed.
                    JSONObject paper = new JSONObject(object).getJSONObject("exampaper");
                    Intent intent = new Intent();
                    intent.putExtra("name", paper.getString("name"));
                    intent.putExtra("id", paper.getInt("id"));
                    intent.putExtra("status", paper.getInt("status"));
                    intent.putExtra("studentExampaperId", paper.getInt("studentExampaperId"));
                    intent.putExtra("practice", paper.getBoolean("practice"));
                    // For example, status 2 opens PaperReport with these extras, and 0 or 1 opens
                    // PaperTest with the same extras.
                    if (paper.getInt("status") == 2) {
                        intent.setClass(ListMessage.this, PaperReport.class);
                    } else {
                        intent.setClass(ListMessage.this, PaperTest.class);
                    }
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                AppLoading.close();
                showText(msg);
            }
        });
    }
}
