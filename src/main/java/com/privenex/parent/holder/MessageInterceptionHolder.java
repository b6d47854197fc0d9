package com.privenex.parent.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privenex.parent.R;

/**
 * Row of an intercepted SMS (adapter_message_interception): number, text, time.
 */
public class MessageInterceptionHolder extends RecyclerView.ViewHolder {
    public TextView tv_name;
    public TextView tv_text;
    public TextView tv_time;

    public MessageInterceptionHolder(View view) {
        super(view);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
    }
}
