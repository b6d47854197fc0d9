package com.privenex.parent.base;

import android.view.View;

/** Click on a RecyclerView row. */
public interface OnRecyclerItemListener {
    /**
     * Called with the tapped row's view and that row's adapter position.
     */
    void onItemClick(View view, int position);
}
