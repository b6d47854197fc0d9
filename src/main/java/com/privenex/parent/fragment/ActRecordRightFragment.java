/*
 * Lists one row per day of app usage totals, built from day records delivered through a callback
 * registered with ActivityRecordActivity. Each delivery rebuilds two stores: data holds a date
 * label and total for each non-null day, and app_record keeps the whole delivered list. Tapping a
 * row opens ActRecordDetailsActivity with the whole list as JSON, the tapped position and that
 * row's label. configAdapter switches between the list and the empty layout.
 */
package com.privenex.parent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.privenex.parent.R;
import com.privenex.parent.activity.ActRecordDetailsActivity;
import com.privenex.parent.activity.ActivityRecordActivity;
import com.privenex.parent.adapter.ActRecordRightAdapter;
import com.privenex.parent.bean.ActRecordRightBean;
import com.privenex.parent.bean.AppRecordsFrag;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.view.LoadingLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ActRecordRightFragment extends Fragment {
    private ListView content;
    private LoadingLayout emptyView;
    /**
     * Rows for the adapter; this list object is cleared and refilled, never replaced.
     */
    private List<ActRecordRightBean> data = new ArrayList<>();
    private ActRecordRightAdapter adapter;
    private String TAG = "actRecordRightFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_act_record_right,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs before refreshData so the adapter exists when the callback calls
        // configAdapter.
        initView(view);
        initData();
        refreshData();
        initListener();
    }

    /**
     * The position indexes data to get the label, and is also passed on unchanged with the whole
     * app_record list. The details screen therefore receives every day plus the tapped position.
     */
    AdapterView.OnItemClickListener  contentItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e("actRdActivity","...right:"+position);
            /**
             * 跳转
             */
            Intent intent = new Intent(getContext(), ActRecordDetailsActivity.class);
            intent.putExtra("ActRecordDetails",new Gson().toJson(app_record));
            intent.putExtra("ActRecordDetailsItem",position);
            intent.putExtra("ActRecordData",data.get(position).getDayTime());
            startActivity(intent);
        }
    };

    private void initListener() {
        content.setOnItemClickListener(contentItemListener);
    }

    /**
     * 适配
     */
    private void configAdapter(){
        // When there are rows, the list shows and the empty layout is dismissed. Otherwise the
        // list is set to GONE, taking no space.
        if(!ListUtils.isEmpty(data)){
            content.setVisibility(View.VISIBLE);
            emptyView.dismiss();
            adapter.notifyDataSetChanged();
        }else{
            emptyView.setErrorType(LoadingLayout.NODATA);
            content.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the delivered records for the click handler to serialize. Each delivery clears it and,
     * when the delivery is non-empty, adds every element back, nulls included.
     */
    private List<AppRecordsFrag> app_record = new ArrayList<>();
    /**
     * 更新数据
     */
    private void refreshData() {
        ActivityRecordActivity.setActRightRecord(new ActivityRecordActivity.ActRightRecord() {
            @Override
            public void actRightRecord(List<AppRecordsFrag> app_info) {
                data.clear();
                app_record.clear();
                if(!ListUtils.isEmpty(app_info)){
                    for(int i = 0; i<app_info.size();i++){
                        // Null days get no row, but labels still use the loop index i. So if index
                        // 1 is null, the row for index 2 is still labelled two days back.
                        if(app_info.get(i)!=null){
                            data.add(new ActRecordRightBean(setDayTime(i),app_info.get(i).getAll_use_time()));
                        }
                    }
                    app_record.addAll(app_info);
                }
                configAdapter();
            }
        });
    }

    /**
     * 生成 count 天前的“月日”标签
     */
    private String setDayTime(int count){
        // The current time is read once, formatted as yyyy-MM-dd and split on '-', so s[1] holds
        // the month and s[2] the day.
        long curTime = System.currentTimeMillis();
        String[] s = new SimpleDateFormat("yyyy-MM-dd").format(curTime).split("-");
        // A count of 1 to 6 replaces the date with the one that many days back; 0 and any other
        // value keep today. The largest offset, 24*60*60*1000*6 = 518400000 ms, fits in an int.
        switch (count){
            default:
                break;
            case 1:
                String s1 = new SimpleDateFormat("yyyy-MM-dd").format(curTime-24*60*60*1000);
                s = s1.split("-");
                break;
            case 2:
                String s2 = new SimpleDateFormat("yyyy-MM-dd").format(curTime-24*60*60*1000*2);
                s = s2.split("-");
                break;
            case 3:
                String s3 = new SimpleDateFormat("yyyy-MM-dd").format(curTime-24*60*60*1000*3);
                s = s3.split("-");
                break;
            case 4:
                String s4 = new SimpleDateFormat("yyyy-MM-dd").format(curTime-24*60*60*1000*4);
                s = s4.split("-");
                break;
            case 5:
                String s5 = new SimpleDateFormat("yyyy-MM-dd").format(curTime-24*60*60*1000*5);
                s = s5.split("-");
                break;
            case 6:
                String s6 = new SimpleDateFormat("yyyy-MM-dd").format(curTime-24*60*60*1000*6);
                s = s6.split("-");
                break;
        }
        // Month and day keep the leading zeros of the pattern, so month 5 appears as "05".
        return s[1]+"月"+s[2]+"日";
    }

    private void initData() {
        // data is still empty here, so configAdapter shows the no-data state until a delivery
        // arrives.
        adapter = new ActRecordRightAdapter(getContext(),data);
        content.setAdapter(adapter);
        configAdapter();
    }

    private void initView(View view) {
        content = (ListView) view.findViewById(R.id.act_record_right_content);
        emptyView = (LoadingLayout) view.findViewById(R.id.act_record_right_loading);
        emptyView.setLoadingLayout(R.drawable.list_empty,getResources().getString(R.string.no_app_history));
    }
}
