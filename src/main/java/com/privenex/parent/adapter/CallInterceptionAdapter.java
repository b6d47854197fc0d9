/*
 * Shows intercepted calls in a RecyclerView, one row per InterCall, with its caller name, number
 * and call time.
 */
package com.privenex.parent.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.parent.R;
import com.privenex.parent.bean.InterCall;
import com.privenex.parent.holder.CallInterceptionHolder;
import com.privenex.parent.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CallInterceptionAdapter extends RecyclerView.Adapter<CallInterceptionHolder> {
    /**
     * Replaced by the constructor argument; getItemCount reads its size.
     */
    private List<InterCall> list = new ArrayList<>();

    public CallInterceptionAdapter(List<InterCall> list){
        this.list = list;
    }
    @Override
    public CallInterceptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_call_interception, parent, false);
        CallInterceptionHolder holder = new CallInterceptionHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CallInterceptionHolder holder, int position) {
        // A null entry leaves the holder as it was last bound.
        InterCall model = list.get(position);
        if(model != null){
            String name = model.getCall_name();
            // An empty name hides tv_name so the row shows only the number and time. VISIBLE is
            // set again for named calls because holders are reused.
            if(!StringUtils.isEmpty(name)){
                holder.tv_name.setVisibility(View.VISIBLE);
                holder.tv_name.setText(model.getCall_name());
            }else{
                holder.tv_name.setVisibility(View.GONE);
            }
            holder.tv_number.setText(model.getNumber());
            holder.tv_time.setText(model.getCall_time());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
