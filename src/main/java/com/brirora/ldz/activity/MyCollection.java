/*
 * Lists collected items for one subject and reloads them when the filter changes or a detail
 * screen reports a change. A popup grid of five labels sets subjectId, closes itself and calls
 * getList. getList builds a new CollectAdapter, bound to the nodata view and the current
 * subjectId, and attaches a scroll listener. When scrolling stops on the last row, the listener
 * advances the adapter's page and asks it for more items. A result code 1 from a started screen
 * also triggers getList.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.adapter.CollectAdapter;
import com.brirora.ldz.adapter.SubjectAdapter;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.SupportPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class MyCollection extends BaseActivity {
    private LinearLayout nodata;
    private CollectAdapter adapter;
    private View view;
    private TextView subject;
    private SupportPopupWindow popupWindow=null;
    /**
     * Starts at 0, the same value the last popup entry ("全部") sets.
     */
    private int subjectId=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        subject=(TextView)findViewById(R.id.subject);
        nodata=(LinearLayout)findViewById(R.id.nodata);
        initPopupWindow();
        getList();
    }
    private void initPopupWindow(){
        view= LayoutInflater.from(this).inflate(R.layout.popwindow_subject2, new LinearLayout(this),false);
        GridView gridview=(GridView) view.findViewById(R.id.gridview);
        final List<String> list=new ArrayList<String>();
        list.add("数学");
        list.add("物理");
        list.add("化学");
        list.add("生物");
        list.add("全部");
        final SubjectAdapter adapter=new SubjectAdapter(this,list,4);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                subject.setText(list.get(position));
                // The case order must match the label order in the list. For example, tapping
                // position 1 ("物理") sets the label to that text and subjectId to 27 before the
                // list reloads.
                switch (position){
                    case 0:
                        subjectId=25;
                        break;
                    case 1:
                        subjectId=27;
                        break;
                    case 2:
                        subjectId=28;
                        break;
                    case 3:
                        subjectId=31;
                        break;
                    case 4:
                        subjectId=0;
                        break;
                    default:
                        break;
                }
                // Marks only the tapped position as selected in the adapter's map, so exactly one
                // entry shows as selected after the refresh.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (i == position) {
                        adapter.isSelected.put(i, true);
                    } else {
                        adapter.isSelected.put(i, false);
                    }
                }
                adapter.notifyDataSetChanged();
                popupWindow.dismiss();
                getList();
            }
        });
        // The popup fills the screen over its grey background. Being focusable lets it take input,
        // including the back key, while it is open.
        popupWindow=new SupportPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mobile_grey30_bg));
        popupWindow.setFocusable(true);
    }
    private void getList() {
        // The loading indicator is opened here but not closed anywhere in this class.
        AppLoading.show(this);
        ListView listview=(ListView)findViewById(R.id.listview);
        // A new adapter is made on every call, so paging state from the previous filter is dropped
        // with the old adapter.
        adapter=new CollectAdapter(this,nodata,subjectId);
        listview.setAdapter(adapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling comes to rest with the last row in view. With 20 rows,
                // for example, it needs getLastVisiblePosition() to be 19. pageIndex rises on each
                // such stop, while upData runs only while adapter.loading is true.
                if(scrollState==SCROLL_STATE_IDLE&&view.getLastVisiblePosition()==view.getCount()-1){
                    adapter.pageIndex+=1;
                    if(adapter.loading){
                        adapter.upData();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MyCollection2 returns 1 after it removes an item from the collection.
        if(resultCode==1){
            getList();
        }
    }
    /**
     * Takes a View so it can be bound as a layout click handler; it drops the subject popup below
     * the subject label.
     */
    public void popWindow(View v) {
        popupWindow.showAsDropDown(subject);
    }
}
