package com.privenex.parent.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.parent.R;

/**
 * Row of an app list: an app (icon, name, time) or a day header (day, day's total). Used with
 * adapter_app_records and adapter_game_apps_records; views a layout lacks stay null.
 */
public class AppRecordsHolder extends RecyclerView.ViewHolder {
    public View ll_data;
    public View ll_days;
    public ImageView iv_img;
    public TextView tv_name;
    public TextView tv_time;
    public TextView tv_days;
    public TextView tv_dayTime;

    public AppRecordsHolder(View view) {
        super(view);
        ll_data = view.findViewById(R.id.ll_data);
        ll_days = view.findViewById(R.id.ll_days);
        iv_img = (ImageView) view.findViewById(R.id.iv_img);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_days = (TextView) view.findViewById(R.id.tv_days);
        tv_dayTime = (TextView) view.findViewById(R.id.tv_dayTime);
    }
}
