/*
 * Draws a solid line after each RecyclerView row, inside a gap the decoration reserves itself.
 * getItemOffsets adds a gap of size pixels below or to the right of every row, and onDraw paints a
 * rectangle of the same size into that gap. Both methods therefore rely on the same orientation
 * and size, and the last row gets a line as well.
 */
package com.privenex.parent.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Solid divider line between RecyclerView rows.
 */
public class MyDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    /**
     * This is also the gap reserved per row; the default is one pixel.
     */
    private int size = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param orientation LinearLayoutManager.VERTICAL (1) draws lines under the rows,
     *                    HORIZONTAL (0) to the right of them
     */
    public MyDecoration(int orientation) {
        this.orientation = orientation;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffeaeaea);
    }

    /** Line thickness in pixels. */
    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any value other than VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line starts just past the bottom margin, where the reserved gap begins. A
                // row with bottom 200, margin 8 and size 1 gets a line from 208 to 209.
                int top = child.getBottom() + params.bottomMargin;
                // The line spans the list's width inside its left and right padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                // In horizontal mode the line starts past the right margin and spans the height
                // inside the top and bottom padding.
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
