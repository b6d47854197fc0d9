/*
 * Lists intercepted messages in a RecyclerView, one row per InterMessage, showing its number,
 * content and send time. onCreateViewHolder inflates the row, and onBindViewHolder copies the
 * three fields into the holder's text views.
 */
package com.privenex.parent.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.parent.R;
import com.privenex.parent.bean.InterMessage;
import com.privenex.parent.holder.MessageInterceptionHolder;
import com.privenex.parent.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageInterceptionAdapter extends RecyclerView.Adapter<MessageInterceptionHolder>  {
    private List<InterMessage> list = new ArrayList<>();
    /**
     * The list is kept as given rather than copied into the initial empty list, so changes the
     * owner makes appear once the adapter is notified. It must be non-null for getItemCount.
     */
    public MessageInterceptionAdapter(List<InterMessage> list) {
        this.list = list;
    }

    @Override
    public MessageInterceptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_message_interception, parent, false);
        MessageInterceptionHolder holder = new MessageInterceptionHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MessageInterceptionHolder holder, final int position) {
        InterMessage model = list.get(position);
        // A null entry leaves the row untouched, so it keeps the text of whatever message it
        // showed before.
        if (model != null) {
            holder.tv_name.setText(model.getNumber());
            holder.tv_text.setText(model.getContent());
            // When send_time is empty, tv_time is cleared, so a recycled row keeps no earlier time
            // text.
            if (!StringUtils.isEmpty(model.getSend_time())) {
                holder.tv_time.setText(model.getSend_time());
            } else {
                holder.tv_time.setText("");
            }

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
