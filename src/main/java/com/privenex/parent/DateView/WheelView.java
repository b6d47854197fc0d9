/*
 * Draws a vertical list of adapter rows centred on currentItem and turns touch into item changes.
 * Row views are fetched lazily by buildItems into itemViews, sized from the current row's height,
 * and drawn in onDraw at positions shifted by scrollingOffset. Drags feed pixel deltas to doScroll
 * directly. Flings and the final snap run through the Scroller, whose positions computeScroll
 * turns into the same deltas, so every path changes items and notifies listeners in doScroll.
 * Scroll state runs from startScrolling (the first move past touch slop) through a fling and
 * justify to finishScrolling, which resets the offset and reports the end.
 */
package com.privenex.parent.DateView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.privenex.parent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. Shows visibleItems items of a WheelViewAdapter around the current one,
 * which sits in the middle between two lines. Dragging or flinging scrolls it; when it stops it
 * settles on the nearest item. Listeners hear about item changes (while scrolling too), scroll
 * start and end, and taps on an item.
 */
public class WheelView extends View {

    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    private static final int JUSTIFY_DURATION = 300;

    private WheelViewAdapter adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    /**
     * Zero means not yet known. getItemHeight measures it on first use, and setViewAdapter resets
     * it.
     */
    private int itemHeight = 0;
    /** Pixels the items are shifted down from their rest position, within one item height. */
    private int scrollingOffset = 0;

    /** Item views by index, asked from the adapter once and then reused. */
    private final SparseArray<View> itemViews = new SparseArray<View>();
    /** Handed to the adapter as the parent, so inflated items keep their layout_height. */
    private final ViewGroup itemParent;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * The last Scroller Y already applied. Flings and snaps start at 0, so each computeScroll
     * passes on only the change since the previous frame.
     */
    private int lastScrollerY;
    private float downY;
    private float lastTouchY;
    /**
     * moved marks that this gesture passed the touch slop. scrollingPerformed spans the whole
     * scroll, from that point through fling and snap, until finishScrolling.
     */
    private boolean moved;
    private boolean dragging;
    private boolean scrollingPerformed;
    /**
     * True while the snap animation runs. This lets computeScroll tell an ended snap, which
     * finishes, from an ended fling, which snaps next.
     */
    private boolean justifying;

    private final Paint linePaint = new Paint();

    /**
     * Registered with each adapter in setViewAdapter and removed from the old one, so only the
     * present adapter's changes reach this wheel.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebindItems();
        }

        @Override
        public void onInvalidated() {
            rebindItems();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        itemParent = new FrameLayout(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        linePaint.setColor(getResources().getColor(R.color.widgets_line));
        // The stroke is one density unit wide, so the selection lines are one dp thick.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setVisibleItems(int count) {
        // Counts below 1 become 1. A count of 5 leaves two rows above and two below the middle
        // one.
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Rows of the previous adapter are dropped, and the row height is measured again from the
        // new adapter's rows.
        itemViews.clear();
        itemHeight = 0;
        scrollingOffset = 0;
        currentItem = clamp(currentItem);
        buildItems();
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index at once (out of range is clamped) and tells the changing listeners. */
    public void setCurrentItem(int index) {
        // An empty wheel keeps currentItem as it is and tells no one.
        if (getCount() == 0) {
            return;
        }
        index = clamp(index);
        // The offset is zeroed even when the index is unchanged, so this also cancels a partial
        // scroll position.
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            buildItems();
            notifyChanged(old, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        int count = getCount();
        // With count 5, -2 becomes 0 and 9 becomes 4. With no items the result is always 0.
        return count == 0 ? 0 : Math.max(0, Math.min(count - 1, index));
    }

    private void notifyChanged(int oldValue, int newValue) {
        // Iterates over a copy, so a listener may add listeners during the callback.
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, oldValue, newValue);
        }
    }

    /** The adapter's items changed: re-fill the views in place and drop the surplus ones. */
    private void rebindItems() {
        int count = getCount();
        // Walks backwards because removeAt shifts the later entries down.
        for (int i = itemViews.size() - 1; i >= 0; i--) {
            int index = itemViews.keyAt(i);
            if (index >= count) {
                itemViews.removeAt(i);
            } else {
                // The old view goes back as convertView, so the adapter refills it in place with
                // the text of the same index.
                View view = adapter.getItem(index, itemViews.valueAt(i), itemParent);
                itemViews.setValueAt(i, view);
            }
        }
        // A selection past the new end is clamped without calling the changing listeners. A caller
        // that needs the clamped value reads getCurrentItem afterwards.
        currentItem = clamp(currentItem);
        scrollingOffset = 0;
        buildItems();
        requestLayout();
        invalidate();
    }

    /** Makes sure the views of the items that can be on screen exist. */
    private void buildItems() {
        int count = getCount();
        // Builds one row beyond each visible edge. With 5 visible rows, half is 3 and indexes
        // current-3 to current+3 are built, so a row sliding in while scrolling already exists.
        int half = visibleItems / 2 + 1;
        for (int i = Math.max(0, currentItem - half); i <= Math.min(count - 1, currentItem + half); i++) {
            if (itemViews.get(i) == null) {
                View view = adapter.getItem(i, null, itemParent);
                if (view != null) {
                    itemViews.put(i, view);
                }
            }
        }
    }

    private int getItemHeight() {
        if (itemHeight == 0) {
            // Measured from the current row with its layout_height as an exact size, which is why
            // items are inflated against itemParent. A row without a height, or no row at all,
            // falls back to 40 dp.
            View view = itemViews.get(currentItem);
            if (view != null) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), lp != null && lp.height > 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = view.getMeasuredHeight();
            }
            if (itemHeight <= 0) {
                itemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
            }
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        buildItems();
        int width = 0;
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.valueAt(i);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(width, view.getMeasuredWidth());
        }
        width += getPaddingLeft() + getPaddingRight();
        // With 40 px rows and 5 visible rows the content is 200 px tall, plus padding.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getCount() == 0) {
            return;
        }
        buildItems();
        int ih = getItemHeight();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        // This is the middle of the padded area. With 200 px content and 40 px rows, the current
        // row is drawn from 80 to 120 and its neighbours 40 px above and below, all moved by
        // scrollingOffset.
        int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View view = itemViews.get(i);
            if (view == null) {
                continue;
            }
            // Measured every time, since callers restyle the item text between draws.
            view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY));
            view.layout(0, 0, w, ih);
            int top = centerY - ih / 2 + (i - currentItem) * ih + scrollingOffset;
            canvas.save();
            canvas.translate(getPaddingLeft(), top);
            view.draw(canvas);
            canvas.restore();
        }
        // At rest the two lines sit on the current row's edges, marking the selection band.
        float lineTop = centerY - ih / 2f;
        float lineBottom = centerY + ih / 2f;
        canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
        canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);
    }

    /** Shifts the items by delta pixels, changing the current item for each full item height. */
    private void doScroll(int delta) {
        int count = getCount();
        int ih = getItemHeight();
        scrollingOffset += delta;
        // Each full row height of offset moves one item, with the sign reversed. With rows of 40,
        // item 5 and offset 0, a delta of +50 gives offset 50, target 4 and 10 px left over.
        // Integer division truncates toward zero, so the remaining offset stays within one row
        // either way.
        int target = clamp(currentItem - scrollingOffset / ih);
        scrollingOffset -= (currentItem - target) * ih;
        if (target != currentItem) {
            int old = currentItem;
            currentItem = target;
            buildItems();
            notifyChanged(old, currentItem);
        }
        // No scrolling past the first or the last item.
        if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling or snap under way. scrollingPerformed is left set, so
                // the release snaps instead of counting as a tap.
                scroller.forceFinished(true);
                justifying = false;
                dragging = true;
                moved = false;
                downY = y;
                lastTouchY = y;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.abs(y - downY) > touchSlop) {
                    moved = true;
                    startScrolling();
                }
                if (moved) {
                    // The delta is truncated to whole pixels, and lastTouchY advances by the same
                    // whole amount. Fractions therefore carry into the next move instead of being
                    // lost.
                    int delta = (int) (y - lastTouchY);
                    if (delta != 0) {
                        doScroll(delta);
                        lastTouchY += delta;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (moved) {
                    // Velocity is in pixels per second and is positive when the finger moved down,
                    // matching the sign doScroll uses.
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        lastScrollerY = 0;
                        // The bounds are wide enough never to stop the fling; the ends are handled
                        // in computeScroll.
                        scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                        postInvalidateOnAnimation();
                    } else {
                        justify();
                    }
                } else if (scrollingPerformed) {
                    // A tap stopped a fling.
                    justify();
                } else {
                    performClick();
                    int centerY = getHeight() / 2;
                    // The tapped row is counted from the view's middle. With rows of 40, a middle
                    // of 100 and a tap at 150, round(1.25) adds 1 to the current item. Listeners
                    // get only indexes that exist.
                    int index = currentItem + Math.round((y - centerY) / (float) getItemHeight());
                    if (index >= 0 && index < getCount()) {
                        for (OnWheelClickedListener l : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
                            l.onItemClicked(this, index);
                        }
                    }
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancelled gesture snaps only if a scroll had begun; a cancelled tap does
                // nothing.
                if (scrollingPerformed) {
                    justify();
                }
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    /** Scrolls the rest of the way to the item nearest the middle. */
    private void justify() {
        int ih = getItemHeight();
        int offset = scrollingOffset;
        int delta;
        // Snaps to whichever row boundary is nearer. With rows of 40, offset 30 needs +10 to move
        // to the previous item, offset 15 needs -15 back to the current one, and offset -30 needs
        // -10 to move to the next.
        if (Math.abs(offset) > ih / 2) {
            delta = offset > 0 ? ih - offset : -ih - offset;
        } else {
            delta = -offset;
        }
        // The list is already aligned, so the scroll ends at once without animating.
        if (delta == 0) {
            finishScrolling();
            return;
        }
        justifying = true;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
        postInvalidateOnAnimation();
    }

    private void finishScrolling() {
        justifying = false;
        scrollingOffset = 0;
        // onScrollingFinished fires only after onScrollingStarted, once per scroll.
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Frames are ignored while the finger is down, because the drag moves the list itself
        // through onTouchEvent.
        if (!scrollingPerformed || dragging) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // A fling stops at either end.
            if (!justifying && scrollingOffset == 0
                    && ((currentItem == 0 && delta > 0) || (currentItem == getCount() - 1 && delta < 0))) {
                scroller.forceFinished(true);
            }
            postInvalidateOnAnimation();
        } else if (!justifying) {
            justify();
        } else {
            finishScrolling();
        }
    }
}
