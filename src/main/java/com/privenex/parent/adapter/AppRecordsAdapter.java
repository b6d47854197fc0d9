/*
 * Binds usage records to a RecyclerView in which each item is either an app row or a day row,
 * chosen by getType. Type 0 shows the app name, its use time in minutes and a Glide-loaded icon.
 * Any other type shows the day section, with the name as its label and getTtt as the day's total.
 * Both kinds come from one layout whose two sections are switched on and off.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.privenex.parent.R;
import com.privenex.parent.bean.AppRecordsFrag;
import com.privenex.parent.holder.AppRecordsHolder;
import com.privenex.parent.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AppRecordsAdapter extends RecyclerView.Adapter<AppRecordsHolder> {
    /**
     * The empty default is replaced by the constructor argument, so getItemCount reads whatever
     * list the caller passed.
     */
    List<AppRecordsFrag.AppInfoBean> list = new ArrayList<>();
    private Context context;

    public AppRecordsAdapter(Context context, List<AppRecordsFrag.AppInfoBean> list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public AppRecordsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_app_records, parent, false);
        AppRecordsHolder holder = new AppRecordsHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AppRecordsHolder holder, int position) {
        AppRecordsFrag.AppInfoBean  model = list.get(position);
        // Each branch sets the visibility of both sections, because a recycled holder may last
        // have shown the other kind of row.
        if(model.getType() == 0){
            holder.ll_days.setVisibility(View.GONE);
            holder.ll_data.setVisibility(View.VISIBLE);
            holder.tv_name.setText(model.getApp_name());
            String time = model.getUse_time();
            if(!StringUtils.isEmpty(time)){
                holder.tv_time.setText(getTime(time)+" min");
            }
            // Glide cancels any earlier load into iv_img before it starts this one.
            Glide.with(context).load(model.getApp_icon()).into(holder.iv_img);
        }else{
            holder.ll_days.setVisibility(View.VISIBLE);
            holder.ll_data.setVisibility(View.GONE);
            holder.tv_days.setText(model.getApp_name());
            String time = model.getTtt();
            if(!StringUtils.isEmpty(time)){
                // A day total of 7260 s reads "Time  2h 1 min".
                holder.tv_dayTime.setText("Time  "+getTime(time)+" min");
            }
        }
    }

    /**
     * Converts seconds to minutes, dropping leftover seconds, so 59 gives "0". From one hour up it
     * writes hours, then "h ", then the minutes, so the row reads hours and minutes. For example,
     * 3900 s (65 min) gives "1h 5" and 7260 s gives "2h 1".
     */
    private String getTime(String time){
        Long t = Long.parseLong(time);
        int min = (int)(t / 60);
        int hour = min / 60;
        int m = min % 60;
        String s;
        if(hour == 0){
            s = String.valueOf(min);
        }else{
            s = String.valueOf(hour) + "h " + String.valueOf(m);
        }
        return s;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
