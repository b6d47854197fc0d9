/*
 * Binds PurchaseRecord items into a RecyclerView and picks one of four sets of title strings by
 * the record's status. Status 1 shows the duration as the month count plus a fixed suffix string.
 * Statuses 2 to 4 share the second set of column titles and show a number plus a unit word that
 * duration picks from the record's time unit code. Every status shows the price as currency, a
 * space, then amount. The order time is shown only when it is non-empty, after formatting by
 * TimeUtils.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.parent.R;
import com.privenex.parent.bean.PurchaseRecord;
import com.privenex.parent.holder.PurchaseRecordHolder;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseRecordAdapter extends RecyclerView.Adapter<PurchaseRecordHolder> {
    /**
     * The constructor replaces this initial list, and both binding and counting read the caller's
     * list directly, so the caller must pass a non-null list.
     */
    List<PurchaseRecord> list=new ArrayList<PurchaseRecord>();
    Context context;
    public PurchaseRecordAdapter(Context context,List<PurchaseRecord> list){
        this.context=context;
        this.list=list;
    }
    @Override
    public PurchaseRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the parent's layout params apply and
        // RecyclerView adds the view itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_purchase_record,parent,false);
        PurchaseRecordHolder holder =new PurchaseRecordHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(PurchaseRecordHolder holder, int position) {
        PurchaseRecord model=list.get(position);
        // A null entry binds nothing, and a status outside 1 to 4 matches no branch.
        if(model!=null){
            // Status 1 uses the first title set. For example, month 3 shows "3" followed by the
            // zhifu_geyue string.
            if(model.getStatus()==1){
                holder.tv_title.setText(context.getResources().getString(R.string.purchase_record_title));
                holder.prTitle1.setText(context.getResources().getString(R.string.purchase_date_title));
                holder.prTitle2.setText(context.getResources().getString(R.string.purchase_duration_title));
                holder.prTitle3.setText(context.getResources().getString(R.string.purchase_price_title));
                holder.tv_price.setText(model.getCurrency()+" "+model.getAmount());
                holder.tv_purchaseDuration.setText(model.getMonth()+context.getResources().getString(R.string.zhifu_geyue));
                // The date text is set only for a non-empty order time, and the raw value is
                // passed through TimeUtils.formatDate first.
                if(!StringUtils.isEmpty(model.getOrder_time())){
                    String time= TimeUtils.formatDate(model.getOrder_time());
                    holder.tv_purchaseDate.setText(time);
                }

            }else if(model.getStatus()==2){
                // Status 2 joins the number and the unit word with no space between them. For
                // example, number 2 with unit "w" becomes "2" plus the zhifu_xingqi string.
                holder.tv_title.setText(context.getResources().getString(R.string.purchase_record_title2));
                holder.prTitle1.setText(context.getResources().getString(R.string.purchase_date_title2));
                holder.prTitle2.setText(context.getResources().getString(R.string.purchase_duration_title2));
                holder.prTitle3.setText(context.getResources().getString(R.string.purchase_price_title2));
                holder.tv_price.setText(model.getCurrency()+" "+model.getAmount());
                holder.tv_purchaseDuration.setText(model.getNumber()+ duration(model.getTime_unit()));
                if(!StringUtils.isEmpty(model.getOrder_time())){
                    String time= TimeUtils.formatDate(model.getOrder_time());
                    holder.tv_purchaseDate.setText(time);
                }
            }else if(model.getStatus()==3){
                // Statuses 3 and 4 differ from status 2 only in their title string and in putting
                // a space between the number and the unit.
                holder.tv_title.setText(context.getResources().getString(R.string.purchase_record_title3));
                holder.prTitle1.setText(context.getResources().getString(R.string.purchase_date_title2));
                holder.prTitle2.setText(context.getResources().getString(R.string.purchase_duration_title2));
                holder.prTitle3.setText(context.getResources().getString(R.string.purchase_price_title2));
                holder.tv_price.setText(model.getCurrency()+" "+model.getAmount());
                holder.tv_purchaseDuration.setText(model.getNumber()+" "+ duration(model.getTime_unit()));
                if(!StringUtils.isEmpty(model.getOrder_time())){
                    String time= TimeUtils.formatDate(model.getOrder_time());
                    holder.tv_purchaseDate.setText(time);
                }
            }else if(model.getStatus()==4){
                holder.tv_title.setText(context.getResources().getString(R.string.purchase_record_title4));
                holder.prTitle1.setText(context.getResources().getString(R.string.purchase_date_title2));
                holder.prTitle2.setText(context.getResources().getString(R.string.purchase_duration_title2));
                holder.prTitle3.setText(context.getResources().getString(R.string.purchase_price_title2));
                holder.tv_price.setText(model.getCurrency()+" "+model.getAmount());
                holder.tv_purchaseDuration.setText(model.getNumber()+" "+ duration(model.getTime_unit()));
                if(!StringUtils.isEmpty(model.getOrder_time())){
                    String time= TimeUtils.formatDate(model.getOrder_time());
                    holder.tv_purchaseDate.setText(time);
                }
            }
        }
    }
    /**
     * Maps the unit codes "w", "m" and "d" to the week, month and day strings and returns null for
     * any other code. Calling equals on t requires a non-null time unit.
     */
    private String duration(String t){
        if(t.equals("w")){
            return context.getResources().getString(R.string.zhifu_xingqi);
        }else if(t.equals("m")){
            return context.getResources().getString(R.string.month);
        }else if(t.equals("d")){
            return context.getResources().getString(R.string.day);
        }
        return null;
    }
    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor.
        return list.size();
    }
}
