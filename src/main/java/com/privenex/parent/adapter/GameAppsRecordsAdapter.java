/*
 * Lists restricted apps as rows of name and icon in a RecyclerView and reports long presses by row
 * position. onBindViewHolder stores each row's position as the itemView tag. One shared long-click
 * listener is attached when a row is created; it reads that tag back and forwards it to whatever
 * OnLongClick was registered through setOnLongClick.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.privenex.parent.R;
import com.privenex.parent.bean.AppsRestricts;
import com.privenex.parent.holder.AppRecordsHolder;

import java.util.ArrayList;
import java.util.List;

public class GameAppsRecordsAdapter extends RecyclerView.Adapter<AppRecordsHolder>  {
    private Context context;
    private List<AppsRestricts> list = new ArrayList<>();
    public OnLongClick onLongClick;
    public GameAppsRecordsAdapter(Context context, List<AppsRestricts> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public AppRecordsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_game_apps_records, parent, false);
        AppRecordsHolder holder = new AppRecordsHolder(view);
        // Every row gets the same listener, which finds the row's position through the tag set in
        // onBindViewHolder.
        view.setOnLongClickListener(longClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(AppRecordsHolder holder, int position) {
        AppsRestricts model = list.get(position);
        if (model != null) {
            holder.tv_name.setText(model.getApp_name());
            Glide.with(context).load(model.getApp_icon()).into(holder.iv_img);
        }
        // The tag is set even when the model is null, so a long press on such a row still reports
        // its position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    View.OnLongClickListener longClickListener=new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The cast needs onBindViewHolder to have run for this view, because the tag is an
            // Integer only after that.
            int tag = (int) view.getTag();
            if(onLongClick!=null){
                onLongClick.onLongClick(tag);
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };
    public void setOnLongClick(OnLongClick onLongClick){
    this.onLongClick=onLongClick;
    }
    public interface OnLongClick {
        void onLongClick(int position);
    }
}
