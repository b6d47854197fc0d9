/*
 * Lists contacts in a RecyclerView and reports row clicks by position. onBindViewHolder stores
 * each row's position in the itemView tag and fills in the name and phone. The click handler
 * attached when the row is created reads that tag and forwards it to the OnItemClickListener set
 * through setOnItemClickListener.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.parent.R;
import com.privenex.parent.bean.ContactsInfo;
import com.privenex.parent.holder.MyContactsHolder;
import com.privenex.parent.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class MyContactsAdapter extends RecyclerView.Adapter<MyContactsHolder> {

    private List<ContactsInfo> infos = new ArrayList<>();
    private Context context;

    public MyContactsAdapter(Context context, List<ContactsInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    private MyContactsAdapter.OnItemClickListener mListener;

    public void setOnItemClickListener(MyContactsAdapter.OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public MyContactsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_contacts, parent, false);
        // The handler is fixed when the row is created but reads the listener field at click time,
        // so a listener set later still receives clicks.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The tag exists only after onBindViewHolder has run for this row.
                    int position = (int) view.getTag();
                    mListener.onClick(view, position);
                }
            }
        });
        MyContactsHolder holder = new MyContactsHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyContactsHolder holder, int position) {
        // An empty list returns before the tag is set or any field is filled.
        if (ListUtils.isEmpty(infos)) return;
        holder.itemView.setTag(position);
        ContactsInfo info=infos.get(position);
        // A type of 0 hides the selection mark and any other value shows it. Both cases are set,
        // so recycled rows show the right state.
        if (info.type==0){
            holder.iv_select.setVisibility(View.GONE);
        }else {
            holder.iv_select.setVisibility(View.VISIBLE);
        }
        holder.tv_phone.setText(info.phone);
        holder.tv_name.setText(info.name);

    }

    @Override
    public long getItemId(int position) {
        // Item ids are the row positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

}
