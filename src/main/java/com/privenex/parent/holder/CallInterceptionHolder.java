package com.privenex.parent.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privenex.parent.R;

/**
 * Row of an intercepted call (adapter_call_interception): name, number, time.
 */
public class CallInterceptionHolder extends RecyclerView.ViewHolder {
    public TextView tv_name;
    public TextView tv_number;
    public TextView tv_time;

    public CallInterceptionHolder(View view) {
        super(view);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_number = (TextView) view.findViewById(R.id.tv_number);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
    }
}
