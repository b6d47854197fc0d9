package com.privenex.parent.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.parent.R;

/**
 * Row of the parent's own contacts (adapter_my_contacts): name, phone and a selected mark.
 */
public class MyContactsHolder extends RecyclerView.ViewHolder {
    public TextView tv_name;
    public TextView tv_phone;
    public ImageView iv_select;

    public MyContactsHolder(View view) {
        super(view);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        iv_select = (ImageView) view.findViewById(R.id.iv_select);
    }
}
