/*
 * Binds bookmark requests into a RecyclerView, one card per Marker, each with a picture loaded by
 * Glide and two tap targets. The two listeners are optional and are read only when a tap happens,
 * so they may be set before or after the list is shown. The positions passed to them come from the
 * holder at tap time, which keeps them right after rows move.
 */
package com.privenex.parent.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privenex.parent.R;
import com.privenex.parent.base.OnRecyclerItemListener;
import com.privenex.parent.base.OnRecyclerSelectListener;
import com.privenex.parent.bean.Marker;
import com.privenex.parent.utils.StringUtils;

import java.util.List;

/**
 * Bookmarks the child asked for: icon, title, address and the name given with the request, and a
 * button to view the request. A tap on the row goes to the item listener; the button goes to the
 * select listener as type 0.
 */
public class MarkerList2Adapter extends RecyclerView.Adapter<MarkerList2Adapter.Holder> {
    private Context context;
    private List<Marker> list;
    /**
     * Receives taps on the whole row; while it is null, those taps are ignored.
     */
    private OnRecyclerItemListener itemListener;
    /**
     * Receives taps on the preview button, always with type 0; while it is null, those taps are
     * ignored.
     */
    private OnRecyclerSelectListener selectListener;

    public MarkerList2Adapter(Context context, List<Marker> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnRecyclerItemClicklistener(OnRecyclerItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setOnRecyclerSelectClicklistener(OnRecyclerSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent's context gives the card the RecyclerView's theme.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marker_list2, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Marker model = list.get(position);
        holder.tv_title.setText(model.getMarker_title());
        holder.tv_address.setText(model.getMarker_adress());
        holder.tv_name.setText(model.getMarker_ftitle());
        // With no picture url the bundled default icon is loaded instead. Loading into the view in
        // both branches replaces any earlier Glide request on this ImageView, so a recycled card
        // never shows another bookmark's picture.
        if (StringUtils.isEmpty(model.getMarker_pic())) {
            // The application context keeps the load from being tied to the activity's lifecycle.
            Glide.with(context.getApplicationContext()).load(R.drawable.icon_default_small).into(holder.iv_img);
        } else {
            Glide.with(context.getApplicationContext()).load(model.getMarker_pic()).into(holder.iv_img);
        }
        // A new listener is set on every bind, replacing the one from the card's earlier use.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // getAdapterPosition gives the row's current place rather than the bound one.
                    // It is RecyclerView.NO_POSITION (-1) if the row was just removed and the
                    // layout has not caught up.
                    itemListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.btn_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    // The 0 tells the select listener that the preview button was tapped.
                    selectListener.onSelectClick(0, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the card's views once per inflation so that later binds reuse them.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView iv_img;
        TextView tv_title, tv_address, tv_name;
        View btn_preview;

        Holder(View view) {
            super(view);
            iv_img = (ImageView) view.findViewById(R.id.iv_img);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            btn_preview = view.findViewById(R.id.btn_preview);
        }
    }
}
