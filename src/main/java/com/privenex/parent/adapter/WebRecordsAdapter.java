/*
 * Shows WebRecords in a RecyclerView using one layout with two sections. Type 0 shows the title
 * and URL in the content section. Any other type hides that section and shows only the title in
 * the days section.
 */
package com.privenex.parent.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.parent.R;
import com.privenex.parent.bean.WebRecords;
import com.privenex.parent.holder.WebRecordsHolder;

import java.util.ArrayList;
import java.util.List;

public class WebRecordsAdapter extends RecyclerView.Adapter<WebRecordsHolder> {
    private List<WebRecords> list=new ArrayList<WebRecords>();

    public WebRecordsAdapter(List<WebRecords> list){
        // Keeps the caller's list by reference, so later changes show after the caller notifies
        // the adapter.
        this.list=list;

    }

    @Override
    public WebRecordsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_web_records,parent,false);
        WebRecordsHolder holder=new WebRecordsHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(WebRecordsHolder holder, int position) {
        WebRecords model=list.get(position);
        // getType returns a boxed value, so it must be non-null here. Both sections' visibility is
        // set on every bind because the holder may come from a row of the other type.
        if(model.getType().intValue()==0){
            holder.ll_context.setVisibility(View.VISIBLE);
            holder.ll_days.setVisibility(View.GONE);
            holder.tv_name.setText(model.getTitle());
            holder.tv_text.setText(model.getUrl());
        }else {
            holder.ll_context.setVisibility(View.GONE);
            holder.ll_days.setVisibility(View.VISIBLE);
            holder.tv_days.setText(model.getTitle());
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
