/*
 * Shows one subject's wrong questions as a paged list, with filters by source, label and knowledge
 * point, and lets the user pick rows to print or to remove. onCreate reads the subject and the
 * exam-source switch from the intent extras, builds the views, loads the knowledge tree for the
 * drawer and loads the first page. Every filter change writes the type, labelIds or knowledgeIds
 * field, sets pageIndex to 1 and calls findWrongBySubject. That method rebuilds the adapter on
 * page 1 and appends to wlist on later pages, which a scroll to the end requests. The print and
 * remove buttons share one checkbox mode held in isSelect, and the bottom action's text decides
 * which operation runs. Screens opened for a result reload the list when they report a change.
 */
package com.brirora.ldz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.KnowLedgeExAdapter;
import com.brirora.ldz.adapter.WrongFromAdapter;
import com.brirora.ldz.adapter.WrongLabelAdapter;
import com.brirora.ldz.adapter.WrongListAdapter;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.KnowledgeListModel;
import com.brirora.ldz.model.LabelListModel;
import com.brirora.ldz.model.WrongFromGridModel;
import com.brirora.ldz.model.WrongKnowledgeListModel;
import com.brirora.ldz.model.WrongListModel;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.SupportPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错题本
 */
public class FixListActivity extends BaseActivity {
    private static final String TAG="FixListActivity";
    /**
     * Subject whose wrong questions are listed; it comes from the "subjectId" extra and is sent
     * with the list, knowledge-tree and print requests.
     */
    private int subjectid=0;
    /**
     * The source popup replaces this with a single id (0, 1 or 2), and tv_allreset restores "4";
     * initPopfrom tests it with contains, so "4" leaves every source unhighlighted.
     */
    private String type="4";//试题类型：0（收藏）1（练习），2（测试）,4全部
    private DrawerLayout dl_nav;
    private ExpandableListView el_list;
    private TextView tv_allreset,tv_hschool,tv_mschool,tv_sschool,allmatter
            ,tv_rest,tv_sumit,tv_fixfrom,tv_tip,tv_moresx,tv_title,tv_dz;
    private LinearLayout nav_view,ll_seall;
    private RelativeLayout rl_bottom;
    private ImageView iv_print,iv_select,iv_selall,iv_totop;
    private TextView tv_bottomaction;
    /**
     * School level sent with the knowledge-tree request; the three level buttons set it to 11, 10
     * or 9, and 11 is the level loaded from onCreate.
     */
    private int school_degree_id=11;
    private SupportPopupWindow popupWindowfrom,popupWindowlabel,popupWindowPrint;
    private View fromPopupView,labelPopupView,printPopupView;
    /**
     * Knowledge tree built by setValue, with top-level groups each holding their children; it is
     * null until the first knowledge response, and tv_rest, tv_allreset and tv_sumit read or clear
     * its selection flags.
     */
    List<KnowledgeListModel> values;
    private ListView lv_matter;
    private WrongListAdapter wlAdapter;
    /**
     * Rows from every page loaded so far; page 1 replaces it with a new list, and the adapter is
     * rebuilt in the callback so that it points at the new list.
     */
    private List<WrongListModel.ListBean> wlist;
    private AlertDialog clearDialog;
    /**
     * Empty means no label filter; the label popup fills it with joined ids and tv_allreset
     * empties it again.
     */
    private String labelIds="";//标签
    /**
     * Empty means no knowledge filter; only the drawer's submit sets it, and only to child-level
     * ids.
     */
    private String knowledgeIds="";//知识点
    /**
     * 1-based page requested next; it is raised before a scroll-triggered request and lowered
     * again if that request fails.
     */
    private int pageIndex=1;//页码
    /**
     * Becomes false when a page returns no rows or the server reports no more data, and true again
     * only when a page returns rows.
     */
    private boolean canloading=true;
    /**
     * True while rows show checkboxes; the print and multi-select buttons both toggle this one
     * mode.
     */
    private boolean isSelect=false;
    private KnowLedgeExAdapter exAdapter;
    /**
     * Label choices with two fixed entries ahead of the server's labels; null or empty makes the
     * next label tap fetch them again.
     */
    private List<LabelListModel.ListBean> labellist;
    private List<WrongKnowledgeListModel.KnowledgeListBean> list;
    /**
     * From the "showlable" extra, defaulting to 0; only 0 adds the exam source (id 2) to the
     * source popup.
     */
    private int showlable;
    /**
     * Set to 0 or 1 by the template popup and sent as the type parameter of the print request.
     */
    private int printtype=0;//打印模板类型
    /**
     * Question ids taken from the latest page that returned rows and handed to WrongPaperTest;
     * while it is empty the correction button only shows a toast.
     */
    private String dztimuid="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixlist);
        // getInt falls back to 0 for both keys when they are absent from the extras.
        subjectid=getIntent().getExtras().getInt("subjectId",0);
        showlable=getIntent().getExtras().getInt("showlable");//为0时显示考试错题
        initView();
        // Requests the knowledge tree for the default level 11; its callback fills the drawer
        // separately from the list load below.
        getKnowledgeList();
        // Only the list load shows the indicator; findWrongBySubject closes it in both callbacks.
        AppLoading.show(this);
        wlist=new ArrayList<>();
        findWrongBySubject();
    }

    /**
     * Loads page pageIndex using the current type, knowledgeIds and labelIds. Callers set
     * pageIndex to 1 for any filter change and show the loading indicator themselves when they
     * want it. Page 1 starts a new list and adapter, while later pages append to wlist and refresh
     * the adapter that already exists.
     */
    private void findWrongBySubject(){
        // The old adapter still holds the previous list until the response builds a new one, so
        // the old rows stay on screen while the request runs.
        if(pageIndex==1){
            wlist=new ArrayList<>();
            iv_totop.setVisibility(View.GONE);
        }

        MainHttp.findWrongBySubject(subjectid, type, pageIndex, knowledgeIds, labelIds, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                Log.e(TAG,"MKSun----->"+response);
                // The whole response is parsed into WrongListModel, and a null list is treated the
                // same as an empty one.
                WrongListModel wm=new Gson().fromJson(response,WrongListModel.class);
                // A page with rows keeps paging open and overwrites dztimuid with this page's ids.
                if(wm.getList()!=null&&wm.getList().size()!=0){
                    canloading=true;
                    findViewById(R.id.nodata).setVisibility(View.GONE);
                    dztimuid=wm.getTimuIds();
                }else {
                    canloading=false;
                    // An empty first page shows the no-data view and hides the correction button;
                    // an empty later page only stops paging, because the earlier rows are still
                    // shown.
                    if(pageIndex==1){
                        findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                        tv_dz.setVisibility(View.INVISIBLE);
                    }else {
                        findViewById(R.id.nodata).setVisibility(View.GONE);
                    }
                }
                if(wm.getList()!=null){
                    wlist.addAll(wm.getList());
                }
                // The new adapter receives the current isSelect and the select-all icon, so rows
                // start in the current mode; the scroll listener is set again each time, replacing
                // the one set before.
                if(pageIndex==1){
                    wlAdapter=new WrongListAdapter(FixListActivity.this,FixListActivity.this,wlist,isSelect,iv_selall);
                    lv_matter.setAdapter(wlAdapter);
                    lv_matter.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            Log.e(TAG,"MKSun--->"+(scrollState == SCROLL_STATE_IDLE));
                            Log.e(TAG,"MKSun--->"+view.getLastVisiblePosition()+"  "+view.getCount());
                            // The back-to-top button shows only once the first row has scrolled
                            // out of view.
                            if(view.getFirstVisiblePosition()==0){
                                findViewById(R.id.iv_totop).setVisibility(View.GONE);
                            }else {
                                findViewById(R.id.iv_totop).setVisibility(View.VISIBLE);
                            }

                            // Example: with 20 rows loaded, stopping with row 19 as the last
                            // visible row asks for page 2. pageIndex rises even when canloading is
                            // false, so later end-of-list scrolls raise it with no request until a
                            // filter change resets it to 1.
                            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                                pageIndex++;
                                //存在下一页，继续请求获取下一页的数据
                                if (canloading) {
                                    findWrongBySubject();
                                }
                            }
                        }
                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                        }
                    });
                }else {
                    // Appended rows arrive unchecked, so the select-all icon and tag return to the
                    // unchecked state.
                    iv_selall.setImageResource(R.drawable.icon_noselect);
                    iv_selall.setTag(R.drawable.icon_noselect);
                    wlAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String message) {
                // A failed first page swaps in an empty list and adapter, so rows from the
                // previous filter are not left showing under the no-data view.
                if(pageIndex==1){
                    findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    tv_dz.setVisibility(View.INVISIBLE);
                    wlist=new ArrayList<>();
                    wlAdapter=new WrongListAdapter(FixListActivity.this,FixListActivity.this,wlist,isSelect,iv_selall);
                    lv_matter.setAdapter(wlAdapter);
                }
                AppLoading.close();
                // On later pages the server's no-data message ends paging and is shown as an
                // end-of-list notice instead.
                if("暂无数据".equals(message)&&pageIndex!=1){
                    canloading=false;
                    showText("没有更多的题目信息");
                }else {
                    showText(message);
                }
                // A later page that failed is asked for again on the next scroll to the end.
                if(pageIndex!=1){
                    pageIndex--;
                }
            }
        });
    }


    /**
     * Builds the template popup for the comma-joined ids of the checked questions; it is rebuilt
     * on every print action. Submit needs one of the two radio buttons. It stores printtype,
     * builds the PDF request from the device id, subject, template and ids, and opens
     * PdfWebActivity with request code 1001, so a result of 1000 reloads the list.
     */
    private void initpopupWindowPrint(final String timuid) {
        printPopupView=LayoutInflater.from(this).inflate(R.layout.pop_selectprinttype, new LinearLayout(this),false);
        ImageView iv_close= (ImageView) printPopupView.findViewById(R.id.iv_close);
        final RadioButton type1= (RadioButton) printPopupView.findViewById(R.id.type1);
        final RadioButton type2= (RadioButton) printPopupView.findViewById(R.id.type2);
        TextView tv_sumit= (TextView) printPopupView.findViewById(R.id.tv_sumit);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowPrint.dismiss();
            }
        });
        tv_sumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type1.isChecked()){
                    printtype=0;
                    popupWindowPrint.dismiss();
                }else if(type2.isChecked()){
                    printtype=1;
                    popupWindowPrint.dismiss();
                }else {
                    // With no template chosen the popup stays open and nothing is launched.
                    showText("您尚未选择一个模板");
                    return;
                }
                // timuid is inserted exactly as joined, for example 12,15, with no further
                // encoding.
                String url= "https://api.example/api/wrong/findTimuByIds?deviceId="+MainHttp.deviceId+"&subjectId="+subjectid+"&type="+printtype+"&timuIds="+timuid;
                startActivityForResult(new Intent(FixListActivity.this, PdfWebActivity.class).putExtra("url",url),1001);
                popupWindowPrint.dismiss();
            }
        });

        // Full-screen popup over a grey background; setting it focusable lets it receive touches
        // and the back key.
        popupWindowPrint = new SupportPopupWindow(printPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindowPrint.setBackgroundDrawable(getResources().getDrawable(R.drawable.mobile_grey30_bg));
        popupWindowPrint.setFocusable(true);
    }

    /**
     * Builds the label popup over labellist, which must already be filled; the tv_tip handler and
     * getLabel both make sure of this first. Submit reads the selection flags on the labellist
     * entries that the adapter was given, joins the chosen ids into labelIds, leaves selection
     * mode and reloads page 1.
     */
    private void initPoplaber() {
        labelPopupView=LayoutInflater.from(this).inflate(R.layout.popwindow_label, new LinearLayout(this),false);
        final GridView gv_tips= (GridView) labelPopupView.findViewById(R.id.gv_tips);
        final TextView tv_sumit= (TextView) labelPopupView.findViewById(R.id.tv_sumit);
        final WrongLabelAdapter wladapter=new WrongLabelAdapter(labellist,this);
        gv_tips.setAdapter(wladapter);

        final int size=labellist.size();

        tv_sumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ids="";
                for(int i=0;i<size;i++){
                    if(labellist.get(i).isIsselect()){
                        // Each chosen id gets a leading comma, so picking -1 and 7 gives ",-1,7",
                        // which the substring below trims to "-1,7"; the fixed entries are sent
                        // like any other id.
                        ids+=","+labellist.get(i).getId();
                    }
                }

                // With nothing chosen the popup stays open and labelIds keeps its previous value.
                if(TextUtils.isEmpty(ids)){
                    showText("至少选择一个标签");
                }else {
                    Log.e(TAG,"MKSun--->"+ids);
                    labelIds=ids.substring(1,ids.length());
                    pageIndex=1;
                    initSelect();
                    findWrongBySubject();
                    popupWindowlabel.dismiss();
                }
            }
        });

        popupWindowlabel = new SupportPopupWindow(labelPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindowlabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.mobile_grey30_bg));
        popupWindowlabel.setFocusable(true);
    }

    /**
     * Leaves checkbox mode and shows the correction button again. wlAdapter must already exist,
     * which holds once a first list response or failure has arrived.
     */
    private void initSelect() {
        iv_selall.setImageResource(R.drawable.icon_noselect);
        // The tag mirrors the drawable id because the select-all handler reads the tag, not the
        // image, to decide the current state.
        iv_selall.setTag(R.drawable.icon_noselect);
        isSelect=false;
        wlAdapter.showBox(isSelect);
        tv_dz.setVisibility(View.VISIBLE);
        rl_bottom.setVisibility(View.GONE);
    }

    /**
     * Builds the source popup with practice (1), exam (2, only when showlable is 0) and favourites
     * (0), highlighting the entries that match type. A tap applies at once: type becomes that
     * single id, selection mode ends and page 1 reloads.
     */
    private void initPopfrom() {
        boolean practiceSelected=false,examSelected=false,collectSelected=false;
        // Because each digit is tested with contains, a value such as "12" would highlight two
        // entries, while "4" highlights none.
        if(type.contains("4")){
            practiceSelected=false;examSelected=false;collectSelected=false;
        }else {
            if(type.contains("0")){
                collectSelected=true;
            }
            if(type.contains("1")){
                practiceSelected=true;
            }
            if(type.contains("2")){
                examSelected=true;
            }
        }

        fromPopupView=LayoutInflater.from(this).inflate(R.layout.popwindow_tips, new LinearLayout(this),false);
        final GridView gv_tips= (GridView) fromPopupView.findViewById(R.id.gv_tips);
        TextView tv_sumit= (TextView) fromPopupView.findViewById(R.id.tv_sumit);
        // The submit button is hidden because a tap on an entry applies the choice directly.
        tv_sumit.setVisibility(View.GONE);
        final List<WrongFromGridModel> list=new ArrayList<>();
        list.add(new WrongFromGridModel("练习错题",practiceSelected,1));
        if(showlable==0){
            list.add(new WrongFromGridModel("考试错题",examSelected,2));
        }
        list.add(new WrongFromGridModel("收藏错题",collectSelected,0));

        final WrongFromAdapter wfadapter=new WrongFromAdapter(list,this);
        gv_tips.setAdapter(wfadapter);
        gv_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every entry first, so only one source can be highlighted at a time.
                for (int i=0;i<list.size();i++){
                    list.get(i).setSelect(false);
                }
                type=String.valueOf(list.get(position).getId());
                list.get(position).setSelect(true);
                wfadapter.notifyDataSetChanged();
                popupWindowfrom.dismiss();
                wlist=new ArrayList<>();
                initSelect();
                pageIndex=1;

                findWrongBySubject();
            }
        });
        popupWindowfrom = new SupportPopupWindow(fromPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindowfrom.setBackgroundDrawable(getResources().getDrawable(R.drawable.mobile_grey30_bg));
        popupWindowfrom.setFocusable(true);
    }

    /**
     * Shared click handler for the toolbar, drawer and bottom-bar views, dispatched on view id.
     */
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_fixfrom://选择错题来源
                    // Filter popups do not open while the knowledge drawer is showing.
                    if(nav_view.isShown()){
                        return;
                    }
                    initPopfrom();
                    popupWindowfrom.showAsDropDown(tv_fixfrom);
                    break;
                case R.id.tv_tip://标签
                    if(nav_view.isShown()){
                        return;
                    }
                    // Labels are fetched on first use, and getLabel opens the popup itself when
                    // the response arrives, so this tap returns without opening anything.
                    if(labellist==null||labellist.size()==0){
                        getLabel();
                        return;
                    }
                    initPoplaber();
                    popupWindowlabel.showAsDropDown(tv_tip);
                    break;
                case R.id.iv_print://打印
                    if(wlist==null||wlist.size()==0){
                        return;
                    }
                    // Print and multi-select share isSelect, so tapping either while the mode is
                    // on turns it off, whichever button started it. Turning it on clears every
                    // row's flag and sets the bottom action text that tv_bottomaction later
                    // compares against.
                    if(isSelect){
                        isSelect=false;
                        wlAdapter.showBox(isSelect);
                        rl_bottom.setVisibility(View.GONE);
                        tv_dz.setVisibility(View.VISIBLE);
                        iv_selall.setImageResource(R.drawable.icon_noselect);
                        iv_selall.setTag(R.drawable.icon_noselect);
                    }else {
                        for (int i=0;i<wlist.size();i++){
                            wlist.get(i).setIsselect(false);
                        }
                        rl_bottom.setVisibility(View.VISIBLE);
                        tv_bottomaction.setText("生成文件");
                        isSelect=true;
                        tv_dz.setVisibility(View.INVISIBLE);
                        wlAdapter.showBox(isSelect);
                    }

                    break;
                case R.id.iv_select://多选
                    if(wlist==null||wlist.size()==0){
                        return;
                    }
                    // Works the same way as print but sets the removal label on the bottom action;
                    // with no rows loaded neither toggle does anything.
                    if(isSelect){
                        isSelect=false;
                        wlAdapter.showBox(isSelect);
                        rl_bottom.setVisibility(View.GONE);
                        iv_selall.setImageResource(R.drawable.icon_noselect);
                        iv_selall.setTag(R.drawable.icon_noselect);
                        tv_dz.setVisibility(View.VISIBLE);
                    }else {
                        for (int i=0;i<wlist.size();i++){
                            wlist.get(i).setIsselect(false);
                        }
                        tv_bottomaction.setText("移出错题本");
                        isSelect=true;
                        tv_dz.setVisibility(View.INVISIBLE);
                        wlAdapter.showBox(isSelect);
                        rl_bottom.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.iv_selall://全选
                    // A null tag counts as unchecked, so the first tap checks all rows. The icon
                    // is set inside the loop, so with an empty wlist the icon and tag stay as they
                    // were.
                    if(iv_selall.getTag()!=null&&(int)iv_selall.getTag()!=R.drawable.icon_noselect ){
                        for (int i=0;i<wlist.size();i++){
                            wlist.get(i).setIsselect(false);
                            iv_selall.setImageResource(R.drawable.icon_noselect);
                            iv_selall.setTag(R.drawable.icon_noselect);
                        }
                    }else {
                        for (int i=0;i<wlist.size();i++){
                            wlist.get(i).setIsselect(true);
                            iv_selall.setImageResource(R.drawable.icon_select);
                            iv_selall.setTag(R.drawable.icon_select);
                        }
                    }
                    wlAdapter.notifyDataSetChanged();
                    break;
                case R.id.tv_bottomaction://底部操作
                    // The action is chosen by comparing the visible text with the string the print
                    // button set; any other text means removal.
                    if(tv_bottomaction.getText().toString().equals("生成文件")){
                        String printIds="";
                        // Ids of the checked rows are joined with commas, so checked rows with ids
                        // 3 and 8 give "3,8" after the leading comma is cut.
                        for (int i=0;i<wlist.size();i++){
                            if(wlist.get(i).isIsselect()){
                                printIds+=","+wlist.get(i).getTimu_id();
                            }
                        }
                        if(TextUtils.isEmpty(printIds)){
                            showText("您没有选中任何题目");
                            return;
                        }
                        printIds=printIds.substring(1,printIds.length());

                        initpopupWindowPrint(printIds);
                        popupWindowPrint.showAtLocation((View) findViewById(R.id.fl_nav_layout), Gravity.CENTER,0,0);
                    }else {//移出错题本
                        String removeid="";
                        for (int i=0;i<wlist.size();i++){
                            if(wlist.get(i).isIsselect()){
                                removeid+=","+wlist.get(i).getTimu_id();
                            }
                        }
                        if(TextUtils.isEmpty(removeid)){
                            showText("您没有选中任何题目");
                            return;
                        }
                        removeid=removeid.substring(1,removeid.length());

                        // Copied into a final local so that the dialog's positive-button callback
                        // can use it.
                        final String remoidlast=removeid;

                        AlertDialog.Builder dialog=new AlertDialog.Builder(FixListActivity.this);
                        dialog.setTitle("提示")
                                .setMessage("确定移除这些题目吗?")
                                .setCancelable(false)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        toDeleteTi(remoidlast);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Kept in a field so that onKeyDown can dismiss it.
                        clearDialog=dialog.create();
                        clearDialog.show();
                    }
                    break;
                // Resets every filter: it unchecks all knowledge nodes and labels, returns type to
                // "4", empties both id strings, leaves selection mode and reloads page 1.
                case R.id.tv_allreset:
                    //刷新全部
                    AppLoading.show(FixListActivity.this);
                    if(values!=null&&values.size()>0){
                        for (int i=0;i<values.size();i++){
                            values.get(i).setIsselect(false);
                            // setValue gives every group a child list, so this inner loop can read
                            // it without a null check.
                            for (int j=0;j<values.get(i).getChildlist().size();j++){
                                values.get(i).getChildlist().get(j).setIsselect(false);
                            }
                        }
                        exAdapter.notifyDataSetChanged();
                    }
                    if(labellist!=null&&labellist.size()>0){
                        for (int i=0;i<labellist.size();i++){
                            labellist.get(i).setIsselect(false);
                        }
                    }
                    type="4";
                    pageIndex=1;
                    knowledgeIds="";
                    labelIds="";
                    iv_selall.setImageResource(R.drawable.icon_noselect);
                    iv_selall.setTag(R.drawable.icon_noselect);
                    isSelect=false;
                    // Needs wlAdapter to exist, that is, a first list callback must have run.
                    wlAdapter.showBox(isSelect);
                    rl_bottom.setVisibility(View.GONE);
                    tv_dz.setVisibility(View.VISIBLE);


                    findWrongBySubject();
                    break;
                // Clears only the knowledge checks in the drawer. It does not reload, and does
                // nothing while the knowledge tree has not loaded.
                case R.id.tv_rest:
                    //重置
                    if(values==null){
                        break;
                    }
                    // Only the flags on values are cleared; knowledgeIds keeps the applied filter
                    // until the next submit or full reset.
                    for (int i=0;i<values.size();i++){
                        values.get(i).setIsselect(false);
                        for (int j=0;j<values.get(i).getChildlist().size();j++){
                            values.get(i).getChildlist().get(j).setIsselect(false);
                        }
                    }
                    exAdapter.notifyDataSetChanged();
                    break;
                // Applies the drawer's knowledge choice: it joins the checked child ids into
                // knowledgeIds, closes the drawer, leaves selection mode and reloads page 1. With
                // nothing checked the drawer stays open and the previous filter stands.
                case R.id.tv_sumit:
                    //确定
                    String strknowledgeIds="";
                    // Only child-level knowledge ids are collected, so a checked group with no
                    // checked children, or a tree that has not loaded, contributes nothing.
                    for (int i=0;values!=null&&i<values.size();i++){
                        Log.e(TAG,"MKSun--->1"+values.size());
                        Log.e(TAG,"MKSun--->2"+i);
                        for (int j=0;j<values.get(i).getChildlist().size();j++){
                            Log.e(TAG,"MKSun--->3"+values.get(i).getChildlist().size());
                            Log.e(TAG,"MKSun--->4"+j);
                            if(values.get(i).getChildlist().get(j).isIsselect()){
                                strknowledgeIds+=","+values.get(i).getChildlist().get(j).getId();
                            }
                        }
                    }
                    if(TextUtils.isEmpty(strknowledgeIds)){
                        showText("至少选择一个知识点");
                        return;
                    }
                    Log.e(TAG,"MKSun-->"+strknowledgeIds);
                    knowledgeIds=strknowledgeIds.substring(1,strknowledgeIds.length());
                    dl_nav.closeDrawer(Gravity.RIGHT);
                    pageIndex=1;
                    initSelect();
                    findWrongBySubject();
                    break;
                case R.id.iv_totop:
                        // Does nothing until at least one row has been loaded.
                        if(wlist!=null&&wlist.size()!=0){
                            findViewById(R.id.iv_totop).setVisibility(View.GONE);
                            lv_matter.setSelection(0);
                        }
                    break;
                // Each level button greys all three through initBtnSchool, highlights itself,
                // stores its level id and reloads the knowledge tree. The reload rebuilds values
                // with every check cleared, while knowledgeIds stays as it was until the next
                // submit.
                case R.id.tv_hschool:
                    //高中
                    initBtnSchool();
                    tv_hschool.setTextColor(ContextCompat.getColor(FixListActivity.this, R.color.white));
                    tv_hschool.setBackgroundResource(R.drawable.button_blue);
                    school_degree_id=11;
                    getKnowledgeList();
                    break;
                case R.id.tv_mschool:
                    //初中
                    initBtnSchool();
                    tv_mschool.setTextColor(ContextCompat.getColor(FixListActivity.this, R.color.white));
                    tv_mschool.setBackgroundResource(R.drawable.button_blue);
                    school_degree_id=10;
                    getKnowledgeList();
                    break;
                case R.id.tv_sschool:
                    //小学
                    initBtnSchool();
                    tv_sschool.setTextColor(ContextCompat.getColor(FixListActivity.this, R.color.white));
                    tv_sschool.setBackgroundResource(R.drawable.button_blue);
                    school_degree_id=9;
                    getKnowledgeList();
                    break;
                // Opens WrongPaperTest with the ids from the latest page that returned rows.
                // Request code 1001 means a result of 1000 reloads the list, and the shared
                // HttpBase.ISLISTJOIN flag is cleared before launching.
                case R.id.tv_dz://订正
                    if(TextUtils.isEmpty(dztimuid)){

                        Toast.makeText(FixListActivity.this,"无可订正的题目",Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("name", "");
                    intent.putExtra("id", dztimuid);
                    intent.putExtra("practice", true);
                    intent.setClass(getApplicationContext(), WrongPaperTest.class);
                    HttpBase.ISLISTJOIN = false;
                    startActivityForResult(intent, 1001);
                    break;
            }
        }
    };

    /**
     * Fetches the student's labels and rebuilds labellist with the fixed entries -1 and 0 first,
     * both unchecked, followed by the server's labels, so earlier label checks are lost. On
     * success it builds and opens the label popup straight away; on failure the message is shown
     * and labellist stays unchanged.
     */
    private void getLabel() {
        AppLoading.show(this);
        MainHttp.findStudentLabel("", new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                Log.e(TAG,"MKSun-->"+response);
                LabelListModel lm=new Gson().fromJson(response,LabelListModel.class);

                labellist=new ArrayList<LabelListModel.ListBean>();
                labellist.add(new LabelListModel.ListBean(-1,"全部",false));
                labellist.add(new LabelListModel.ListBean(0,"未定义标签",false));
                if(lm.getList()!=null&&lm.getList().size()>0){
                    labellist.addAll(lm.getList());
                }
                initPoplaber();
                popupWindowlabel.showAsDropDown(tv_tip);
            }

            @Override
            public void onFailure(String message) {
                AppLoading.close();
                showText(message);
            }
        });
    }

    /**
     * 恢复所有学段按钮状态
     */
    private void initBtnSchool(){
        tv_hschool.setTextColor(ContextCompat.getColor(FixListActivity.this, R.color.black));
        tv_hschool.setBackgroundResource(R.drawable.button_gray2);

        tv_mschool.setTextColor(ContextCompat.getColor(FixListActivity.this, R.color.black));
        tv_mschool.setBackgroundResource(R.drawable.button_gray2);

        tv_sschool.setTextColor(ContextCompat.getColor(FixListActivity.this, R.color.black));
        tv_sschool.setBackgroundResource(R.drawable.button_gray2);
    }

    /**
     * Sends the comma-joined ids for removal. Selection mode ends either way, but only success
     * reloads page 1, showing the indicator again because it was closed just before.
     */
    private void toDeleteTi(String removeid) {
        AppLoading.show(this);
        MainHttp.removeWrongs(removeid, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                AppLoading.close();
                showText("移出成功");
                isSelect=false;
                wlAdapter.showBox(isSelect);
                rl_bottom.setVisibility(View.GONE);
                iv_selall.setImageResource(R.drawable.icon_noselect);
                iv_selall.setTag(R.drawable.icon_noselect);
                tv_dz.setVisibility(View.VISIBLE);

                pageIndex=1;
                AppLoading.show(FixListActivity.this);
                findWrongBySubject();
            }

            @Override
            public void onFailure(String message) {
                // Row flags stay as they were after a failure; entering either selection mode
                // clears them again.
                isSelect=false;
                wlAdapter.showBox(isSelect);
                rl_bottom.setVisibility(View.GONE);
                iv_selall.setImageResource(R.drawable.icon_noselect);
                iv_selall.setTag(R.drawable.icon_noselect);
                tv_dz.setVisibility(View.VISIBLE);
                AppLoading.close();
                showText(message);
            }
        });
    }

    /**
     * Looks up the views and wires their clicks, most to the shared listener; it runs before any
     * request because the callbacks use these fields.
     */
    private void initView() {
        tv_allreset= (TextView) findViewById(R.id.tv_allreset);

        dl_nav= (DrawerLayout) findViewById(R.id.dl_nav);
        tv_title= (TextView) findViewById(R.id.tv_title);
        iv_print= (ImageView) findViewById(R.id.iv_print);
        iv_select= (ImageView) findViewById(R.id.iv_select);
        tv_fixfrom= (TextView) findViewById(R.id.tv_fixfrom);
        tv_tip= (TextView) findViewById(R.id.tv_tip);
        tv_moresx= (TextView) findViewById(R.id.tv_moresx);
        nav_view= (LinearLayout) findViewById(R.id.nav_view);
        lv_matter= (ListView) findViewById(R.id.lv_matter);
        tv_dz= (TextView) findViewById(R.id.tv_dz);
        iv_totop= (ImageView) findViewById(R.id.iv_totop);
        rl_bottom= (RelativeLayout) findViewById(R.id.rl_bottom);
        ll_seall= (LinearLayout) findViewById(R.id.ll_seall);
        iv_selall= (ImageView) findViewById(R.id.iv_selall);
        tv_bottomaction= (TextView) findViewById(R.id.tv_bottomaction);
        // setFlags replaces the paint's whole flag set with the underline flag rather than adding
        // to it.
        tv_bottomaction.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        tv_fixfrom.setOnClickListener(listener);
        tv_tip.setOnClickListener(listener);

        tv_hschool= (TextView) findViewById(R.id.tv_hschool);
        tv_mschool= (TextView) findViewById(R.id.tv_mschool);
        tv_sschool= (TextView) findViewById(R.id.tv_sschool);
        allmatter= (TextView) findViewById(R.id.allmatter);

        tv_allreset.setOnClickListener(listener);

        el_list= (ExpandableListView) findViewById(R.id.el_list);
        tv_rest= (TextView) findViewById(R.id.tv_rest);
        tv_sumit= (TextView) findViewById(R.id.tv_sumit);


        // Opens the knowledge drawer from the right unless it is already showing.
        tv_moresx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nav_view.isShown()){
                    return;
                }
                dl_nav.openDrawer(Gravity.RIGHT);
            }
        });

        tv_hschool.setOnClickListener(listener);
        tv_mschool.setOnClickListener(listener);
        tv_sschool.setOnClickListener(listener);
        allmatter.setOnClickListener(listener);
        tv_rest.setOnClickListener(listener);
        tv_sumit.setOnClickListener(listener);

        iv_print.setOnClickListener(listener);
        iv_select.setOnClickListener(listener);
        iv_selall.setOnClickListener(listener);
        tv_bottomaction.setOnClickListener(listener);

        tv_dz.setOnClickListener(listener);
        iv_totop.setOnClickListener(listener);

    }

    /**
     * Back closes, in this order, the drawer, the removal dialog and then selection mode,
     * consuming the key for the first one that applies; otherwise the activity handles back as
     * usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            if(nav_view.isShown()){
                dl_nav.closeDrawer(Gravity.RIGHT);
                return true;
            }
            if(clearDialog!=null&&clearDialog.isShowing()){
                clearDialog.dismiss();
                return true;
            }
            if(isSelect){
                isSelect=false;
                wlAdapter.showBox(isSelect);
                rl_bottom.setVisibility(View.GONE);
                iv_selall.setImageResource(R.drawable.icon_noselect);
                iv_selall.setTag(R.drawable.icon_noselect);
                tv_dz.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the knowledge tree for subjectid and the current school level and hands it to
     * setValue. On failure the tree is hidden, but values keeps any tree built earlier, so
     * tv_sumit can still read its flags.
     */
    private void getKnowledgeList() {
               MainHttp.wrongKnowledgeList(subjectid, school_degree_id, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                WrongKnowledgeListModel wm=new Gson().fromJson(response,WrongKnowledgeListModel.class);
                list=wm.getKnowledgeList();

                el_list.setVisibility(View.VISIBLE);
                setValue(list);

            }

            @Override
            public void onFailure(String message) {
                el_list.setVisibility(View.GONE);
                showText(message);
            }
        });
    }

    /**
     * Builds a two-level tree in two passes. The first pass turns every entry with parent_id 0
     * into a group keyed by id; the second adds every entry with parent_id above 0 to its group,
     * so a child may come before its parent in the response. Groups come out in HashMap order
     * rather than response order.
     */
    private void setValue(List<WrongKnowledgeListModel.KnowledgeListBean> list) {
        Map<Integer, KnowledgeListModel> modelMap = new HashMap<>();
        KnowledgeListModel.KnowledgeListchildModel kkm;
        KnowledgeListModel km;
        for (WrongKnowledgeListModel.KnowledgeListBean knowledgeListBean : list) {
            if (knowledgeListBean.getParent_id() == 0) {
                km = new KnowledgeListModel();
                km.setName(knowledgeListBean.getName());
                km.setSize(knowledgeListBean.getSize());
                km.setIsselect(false);
                km.setId(knowledgeListBean.getId());
                km.setParent_id(0);
                km.setChildlist(new ArrayList<KnowledgeListModel.KnowledgeListchildModel>());
                modelMap.put(knowledgeListBean.getId(), km);
            }
        }

        int sumnum=0;
        for (WrongKnowledgeListModel.KnowledgeListBean knowledgeListBean : list) {
            if (knowledgeListBean.getParent_id() > 0) {
                // Children whose parent is not a top-level entry are skipped, so deeper levels
                // never appear and are not counted.
                if (modelMap.get(knowledgeListBean.getParent_id()) == null) {
                    continue;
                }

                kkm = new KnowledgeListModel.KnowledgeListchildModel();
                kkm.setParent_id(knowledgeListBean.getParent_id());
                kkm.setSize(knowledgeListBean.getSize());
                kkm.setName(knowledgeListBean.getName());
                kkm.setId(knowledgeListBean.getId());
                kkm.setIsselect(false);
                modelMap.get(knowledgeListBean.getParent_id()).getChildlist().add(kkm);

                //用于统计
                sumnum+=knowledgeListBean.getSize();
            }
        }


        allmatter.setText("全部错题（"+sumnum+"道)");
        values = new ArrayList<>(modelMap.values());

        // The handler is passed so that the adapter can request expand and collapse through it.
        exAdapter = new KnowLedgeExAdapter(FixListActivity.this, values,handler);

        el_list.setAdapter(exAdapter);
        el_list.setGroupIndicator(null);
        // Returning true consumes header taps, so groups open and close only through handler
        // messages.
        el_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

    }

    /**
     * Given to KnowLedgeExAdapter in setValue: what 1 expands and what 2 collapses the group at
     * arg1, and any other code is ignored. The no-argument constructor ties it to the thread that
     * creates the activity.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int position=msg.arg1;
            switch (msg.what){
                case 1:
                    el_list.expandGroup(position);
                    break;
                case 2:
                    el_list.collapseGroup(position);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG,"MKSun--->requestCode="+requestCode);
        Log.e(TAG,"MKSun--->resultCode="+resultCode);
        // Print and correction both launch with 1001; only a result code of 1000 reloads page 1,
        // and unlike request 1 this leaves selection mode as it is.
        if(requestCode==1001&&resultCode==1000){
            pageIndex=1;
            AppLoading.show(this);
            findWrongBySubject();
        }
        // Request code 1 reloads only when the shared refresh flag is set. The flag is cleared
        // right after, so the reload happens once. The labels are fetched again on the next
        // label tap, since they may have changed too.
        if (requestCode==1){
            if (HttpBase.ISNEEDREFRESH){
                labellist=null;
                pageIndex=1;
                AppLoading.show(this);
                findWrongBySubject();
                HttpBase.ISNEEDREFRESH = false;
                if(isSelect){
                    isSelect=false;
                    wlAdapter.showBox(isSelect);
                    rl_bottom.setVisibility(View.GONE);
                    iv_selall.setImageResource(R.drawable.icon_noselect);
                    iv_selall.setTag(R.drawable.icon_noselect);
                    tv_dz.setVisibility(View.VISIBLE);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
