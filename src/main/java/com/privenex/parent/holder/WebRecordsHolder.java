package com.privenex.parent.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privenex.parent.R;

/**
 * Row of the web history (adapter_web_records): a page (title, url) or a day header.
 */
public class WebRecordsHolder extends RecyclerView.ViewHolder {
    public View ll_context;
    public View ll_days;
    public TextView tv_name;
    public TextView tv_text;
    public TextView tv_days;

    public WebRecordsHolder(View view) {
        super(view);
        ll_context = view.findViewById(R.id.ll_context);
        ll_days = view.findViewById(R.id.ll_days);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
        tv_days = (TextView) view.findViewById(R.id.tv_days);
    }
}
