package com.privenex.parent.base;

/** Click on one of the actions of a RecyclerView row; type names the action. */
public interface OnRecyclerSelectListener {
    /**
     * type says which action was tapped, and position is the row's adapter position.
     */
    void onSelectClick(int type, int position);
}
