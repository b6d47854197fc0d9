package com.privenex.parent.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import com.privenex.parent.R;
import com.privenex.parent.adapter.ShareContentAdapter;

/**
 * Row of one invite group (adapter_share): the friends registered so far, listed by adapter, and
 * the button that claims the group's reward.
 */
public class ShareHolder extends RecyclerView.ViewHolder {
    public ShareContentAdapter adapter;
    public View shareReceive;

    public ShareHolder(View view) {
        super(view);
        shareReceive = view.findViewById(R.id.share_receive);
        adapter = new ShareContentAdapter(view.getContext());
        ((AbsListView) view.findViewById(R.id.share_content_list)).setAdapter(adapter);
    }
}
