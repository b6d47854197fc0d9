package com.privenex.parent.base;

/** Choice made in the photo dialog: 1 camera, 0 album. */
public interface OnphotoListener {
    /**
     * Called once the user picks a source in the photo dialog.
     */
    void confirm(int tag);
}
