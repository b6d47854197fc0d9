/*
 * Shows a list of app usage entries, filled by a callback it registers with ActivityRecordActivity
 * once its view exists. Each delivery replaces the contents of the shared data list with the
 * entries that have an app name. configAdapter then sorts that list in place by use time and
 * either refreshes the adapter or shows the no-data state.
 */
package com.privenex.parent.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privenex.parent.R;
import com.privenex.parent.activity.ActivityRecordActivity;
import com.privenex.parent.adapter.ActRecordLeftAdapter;
import com.privenex.parent.bean.AppRecordsFrag;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.view.LoadingLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActRecordLeftFragment extends Fragment {
    private ListView content;
    /**
     * The same list object is handed to the adapter; it is only cleared and refilled, never
     * replaced, so notifyDataSetChanged shows the current contents.
     */
    private List<AppRecordsFrag.AppInfoBean> data = new ArrayList<>();
    private ActRecordLeftAdapter adapter;
    private LoadingLayout emptyView;
    private String TAG = "actRecordLeftFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_act_record_left,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views are found first, then the adapter is made, and only then is the
        // callback registered, so a delivery has both to work with.
        initView(view);
        iniData();
        refreshData();
    }

    /**
     * 适配
     */
    private void configAdapter(){
        if(!ListUtils.isEmpty(data)){
            // Sorts by the longest use time (seconds) first.
            Collections.sort(data, new Comparator<AppRecordsFrag.AppInfoBean>() {
                @Override
                public int compare(AppRecordsFrag.AppInfoBean o1, AppRecordsFrag.AppInfoBean o2) {
                    // The arguments are swapped to sort in descending order: use times "30" and
                    // "120" put the 120 entry first. Each use_time must parse as a long, or the
                    // sort throws NumberFormatException.
                    return Long.compare(Long.parseLong(o2.getUse_time()), Long.parseLong(o1.getUse_time()));
                }
            });
            emptyView.dismiss();
            adapter.notifyDataSetChanged();
        }else{
            // An empty list leaves the adapter untouched and shows the no-data layout.
            emptyView.setErrorType(LoadingLayout.NODATA);
        }
    }

    /**
     * 界面更新
     */
    private void refreshData() {
        ActivityRecordActivity.setActLeftRecord(new ActivityRecordActivity.ActLeftRecord() {
            @Override
            public void actleftRecord(List<AppRecordsFrag.AppInfoBean> app_info) {
                data.clear();
                if(!ListUtils.isEmpty(app_info)){
                    for(int i = 0; i<app_info.size();i++){
                        // Entries whose app name is empty are left out of the list.
                        if(!StringUtils.isEmpty(app_info.get(i).getApp_name())){
                            data.add(app_info.get(i));
                        }

                    }
                }
                configAdapter();
            }
        });
    }

    /**
     * 适配
     */
    private void iniData() {
        // The list starts empty, so the configAdapter call below shows the no-data state until the
        // first delivery.
        data.clear();
        adapter = new ActRecordLeftAdapter(getContext(),data);
        content.setAdapter(adapter);
        configAdapter();
    }

    private void initView(View view) {
        content = (ListView) view.findViewById(R.id.act_record_left_content);
        emptyView = (LoadingLayout) view.findViewById(R.id.ll_empty);
        emptyView.setLoadingLayout(R.drawable.app_empty, getResources().getString(R.string.no_app_history));
    }
}
