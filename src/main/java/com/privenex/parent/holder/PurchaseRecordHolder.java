package com.privenex.parent.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privenex.parent.R;

/**
 * Row of the purchase history (adapter_purchase_record): a title and three label / value lines
 * (date, duration, price).
 */
public class PurchaseRecordHolder extends RecyclerView.ViewHolder {
    public TextView tv_title;
    public TextView prTitle1;
    public TextView prTitle2;
    public TextView prTitle3;
    public TextView tv_purchaseDate;
    public TextView tv_purchaseDuration;
    public TextView tv_price;

    public PurchaseRecordHolder(View view) {
        super(view);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        prTitle1 = (TextView) view.findViewById(R.id.prTitle1);
        prTitle2 = (TextView) view.findViewById(R.id.prTitle2);
        prTitle3 = (TextView) view.findViewById(R.id.prTitle3);
        tv_purchaseDate = (TextView) view.findViewById(R.id.tv_purchaseDate);
        tv_purchaseDuration = (TextView) view.findViewById(R.id.tv_purchaseDuration);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
    }
}
