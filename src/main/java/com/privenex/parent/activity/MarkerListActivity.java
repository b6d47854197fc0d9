/*
 * Shows the bound child's markers in one recycler view with two tabs, index 0 and 1, which swap
 * the attached adapter, the tab text colours and the add button. Both adapters are built over the
 * same list field, so each clear or addAll on it changes what either adapter shows. Each onResume
 * re-reads the bound-child flag, empties the list and calls initDatas, which asks MarkerModel for
 * the current tab's markers and passes the reply to httpBack. On tab 0, item taps open
 * MarkerSetActivity with the marker's id, title and address; the select callback opens
 * MarkerPreviewActivity; the add button opens MarkerSetActivity or, without a child, a HomeDialog.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.adapter.MarkerList2Adapter;
import com.privenex.parent.adapter.MarkerListAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.base.OnRecyclerItemListener;
import com.privenex.parent.base.OnRecyclerSelectListener;
import com.privenex.parent.bean.Marker;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.HomeDialog;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.MarkerModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.view.LoadingLayout;
import com.privenex.parent.view.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MarkerListActivity extends BaseActivity {

    private LoadingLayout ll_empty;
    private LinearLayout ll_shenqing,ll_baimingdan;
    private TextView tv_shenqing,tv_baimingdan;
    private Button btn_addMarkers;
    private RelativeLayout ll_meng;

    private MyRecyclerView rv_recycler;
    private MarkerListAdapter adapter;
    private MarkerList2Adapter adapter2;

    /**
     * Backing list shared by adapter and adapter2; positions from the item and select callbacks
     * index into it, so it has to match what the attached adapter shows.
     */
    private List<Marker> list = new ArrayList<>();

    private RotateDialog dialog;
    HttpContract http;

    private boolean isChildren = false;//是否绑定孩子

    /**
     * Also sent to getBookmarkInfo as the list type, and read by the callbacks to pick the adapter
     * and to decide whether item taps navigate.
     */
    private Integer nCurrentIndex = 0;// 0-白名单  1-申请

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker_list);
        setTitle(this,getResources().getString(R.string.title_marker_list), R.drawable.common_icon_back,0);
        initViews();
        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first request is made here too, because onResume follows onCreate; re-reading
        // isChildren picks up any change made while the screen was paused.
        isChildren = app.isChildren();
        if(!ListUtils.isEmpty(list)){
            list.clear();
            adapter.notifyDataSetChanged();
        }
        // Clearing the list and hiding the recycler first means each reload starts from the empty
        // layout; the list is refilled only in httpBack.onSuccess.
        rv_recycler.setVisibility(View.GONE);
        ll_empty.setVisibility(View.VISIBLE);
        initDatas();
    }

    @Override
    protected void initViews() {
        ll_empty = (LoadingLayout) findViewById(R.id.ll_empty);
        ll_empty.setLoadingLayout(R.drawable.list_empty,getResources().getString(R.string.marker_no_data_title));
        ll_shenqing = (LinearLayout) findViewById(R.id.ll_shenqing);
        ll_baimingdan = (LinearLayout) findViewById(R.id.ll_baimingdan);
        tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
        tv_baimingdan = (TextView) findViewById(R.id.tv_baimingdan);
        btn_addMarkers = (Button) findViewById(R.id.btn_addMarkers);
        rv_recycler = (MyRecyclerView) findViewById(R.id.rv_recycler);
        // Both adapters wrap the same list instance, so filling it once serves whichever adapter
        // is attached.
        adapter = new MarkerListAdapter(this,list);
        adapter2 = new MarkerList2Adapter(this,list);
        dialog = new RotateDialog(this);
        http = new MarkerModel();
        ll_meng = (RelativeLayout) findViewById(R.id.ll_meng);
        // overlay is only shown until it has been dismissed once
        if(app.isMengCengMarker()){
            ll_meng.setVisibility(View.GONE);
        }else{
            ll_meng.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        ll_shenqing.setOnClickListener(listener);
        ll_baimingdan.setOnClickListener(listener);
        btn_addMarkers.setOnClickListener(listener);
        adapter.setOnRecyclerItemClicklistener(itemListener);
        adapter2.setOnRecyclerItemClicklistener(itemListener);
        adapter2.setOnRecyclerSelectClicklistener(selectListener);
        rv_recycler.setOnRefreshListener(refreshListener);
        // Applies the tab 0 state before any data arrives: add button visible and adapter2
        // attached.
        setClick(nCurrentIndex);
    }

    @Override
    protected void initDatas() {
        // Without a bound child no request is made and the NODATA empty state is shown.
        if(isChildren) {//绑定儿童
            try {
                // The token and current child id are sent together with nCurrentIndex, and results
                // arrive in httpBack; on EmptyException only the stack trace is printed and the
                // screen keeps its current empty state.
                http.getBookmarkInfo(app.isCurrentChildrenId(), app.getToken(), nCurrentIndex, httpBack, this);
            } catch (EmptyException e) {
                e.printStackTrace();
            }
        }else{
            ll_empty.setErrorType(LoadingLayout.NODATA);
        }
    }

    /**
     * Tag 0 selects index 0 and any other value selects index 1; the list is cleared here, before
     * initDatas refills it, so the other tab's markers are not kept.
     */
    private void setClick(int tag){
        if(tag == 0){
            btn_addMarkers.setVisibility(View.VISIBLE);
            nCurrentIndex = 0;
            list.clear();
            tv_shenqing.setTextColor(Color.parseColor("#E6E6E6"));
            tv_baimingdan.setTextColor(Color.parseColor("#FFFFFF"));
            rv_recycler.setAdapter(adapter2);
        }else{
            btn_addMarkers.setVisibility(View.GONE);
            nCurrentIndex = 1;
            list.clear();
            tv_shenqing.setTextColor(Color.parseColor("#FFFFFF"));
            tv_baimingdan.setTextColor(Color.parseColor("#E6E6E6"));
            rv_recycler.setAdapter(adapter);
        }
    }

    ViewContract.View.ViewMarker<List<Marker>> httpBack = new ViewContract.View.ViewMarker<List<Marker>>(){
        @Override
        public void onSuccess(List<Marker> lists) {
            // An empty or null result only switches the empty layout to NODATA; the list and the
            // recycler are left as they are.
            if (ListUtils.isEmpty(lists)) {
                ll_empty.setErrorType(LoadingLayout.NODATA);
            }else{
                ll_empty.dismiss();
                rv_recycler.setVisibility(View.VISIBLE);
                // The adapter is attached again before the list is refilled. Example: a tap on
                // ll_shenqing runs setClick(1), which sets index 1 and clears the list; initDatas
                // requests type 1; a reply of three markers is copied into the list, with adapter2
                // attached and notified.
                if(nCurrentIndex == 0){
                    list.clear();
                    rv_recycler.setAdapter(adapter);
                    list.addAll(lists);
                    adapter.notifyDataSetChanged();
                }else{
                    list.clear();
                    rv_recycler.setAdapter(adapter2);
                    list.addAll(lists);
                    adapter2.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailure(String msg) {
            // A failure with an empty message shows nothing; otherwise the message is toasted as
            // it is.
            if(!StringUtils.isEmpty(msg))
                Toast(msg);
        }
    };


    // 地址列表事件
    OnRecyclerItemListener itemListener = new OnRecyclerItemListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Registered on both adapters, but only index 0 opens the editor; position indexes the
            // shared list, and a null entry is skipped.
            if(nCurrentIndex == 0) {
                Intent intent = new Intent(MarkerListActivity.this, MarkerSetActivity.class);
                Marker marker = list.get(position);
                if (marker != null) {
                    intent.putExtra("id", marker.getId());
                    intent.putExtra("name", marker.getMarker_title());
                    intent.putExtra("address", marker.getMarker_adress());
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                }
            }
        }
    };


    /**
     * Drives the RotateDialog through show and cancel; any failure shows the fixed
     * marker_error_notify text instead of msg.
     */
    ViewContract.View.ViewUpdateMarker httpBackUpdate = new ViewContract.View.ViewUpdateMarker(){
        @Override
        public void onResult(String msg) {

        }

        @Override
        public void onFailure(String msg) {
            Toast(getResourcesString(R.string.marker_error_notify));
        }

        @Override
        public void show() {
            dialog.show();
        }

        @Override
        public void cancel() {
            dialog.cancel();
        }
    };

    OnRecyclerSelectListener selectListener = new OnRecyclerSelectListener() {
        @Override
        public void onSelectClick(int type, int position) {
            // Only type 0 acts: it passes the marker's address as url and its ftitle as
            // contact_name to the preview screen.
            Marker marker = list.get(position);
            if(type == 0){//查看详情
                Intent intent = new Intent(MarkerListActivity.this, MarkerPreviewActivity.class);
                String url = marker.getMarker_adress();
                intent.putExtra("type","MARKER_LIST");
                intent.putExtra("makerId",marker.getId());
                intent.putExtra("contact_name",marker.getMarker_ftitle());
                intent.putExtra("url",url);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            }
        }
    };

    MyRecyclerView.OnRefreshListener refreshListener = new MyRecyclerView.OnRefreshListener() {
        @Override
        public void top() {
        }

        @Override
        public void bottom() {
            // Reaching the bottom loads nothing more; the loading indicator is closed at once.
            rv_recycler.closeLoading();
        }
    };

    /**
     * 事件监听
     * */
    View.OnClickListener listener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.ll_back:
                    AppManager.getInstance().finish(MarkerListActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.ll_baimingdan:
                    // Each tab tap resets state through setClick and then requests that tab's
                    // list, even when the tab is already selected.
                    setClick(0);
                    initDatas();
                    break;
                case R.id.ll_shenqing:
                    setClick(1);
                    initDatas();
                    break;
                case R.id.btn_addMarkers:
                    if(isChildren) {// 绑定儿童了
                        Intent intent = new Intent(MarkerListActivity.this, MarkerSetActivity.class);
                        // An empty id is sent here, unlike the item tap, which opens the same
                        // screen with a marker's id.
                        intent.putExtra("id", "");
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    }else{
                        // Without a bound child, a HomeDialog built with app.isLanguage() is shown
                        // instead of the editor.
                        HomeDialog dialog = new HomeDialog(MarkerListActivity.this,app.isLanguage());
                        dialog.show();
                    }
                    break;
            }
        }
    };


    public void onMengCengListener(View v){}

    /**
     * Hides the overlay and stores the flag that initViews reads on later creations.
     */
    public void onMengCeng(View v){
        ll_meng.setVisibility(View.GONE);
        app.isMengCengMarker(true);
    }
}
