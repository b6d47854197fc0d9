/*
 * Builds and refills the text rows a wheel shows, and relays data changes to the wheels watching
 * it. A wheel asks getItem for an index and passes a view to reuse, or null. The row is inflated
 * if needed, its TextView is found, filled from the subclass's getItemText and sized by whether
 * the index equals the fixed currentItem. Every TextView made is kept in one list so a caller can
 * restyle rows later. Registered observers are told through notifyDataChangedEvent when a subclass
 * changes its items.
 */
package com.privenex.parent.DateView;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose items are text: each item is the itemResource layout with getItemText(index)
 * in its itemTextResource TextView. The item at currentItem starts in maxsize text, the others in
 * minsize. getTextViews() lists every TextView made, for callers that restyle the selection.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private final LayoutInflater inflater;
    private final int itemResourceId;
    private final int itemTextResourceId;
    private final int currentItem;
    private final int maxTextSize;
    private final int minTextSize;

    /**
     * Grows by one entry per distinct TextView ever bound and is never cleared. It therefore holds
     * recycled rows showing any index, not just the visible ones.
     */
    private final ArrayList<View> textViews = new ArrayList<View>();
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentItem, int maxsize, int minsize) {
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentItem = currentItem;
        this.maxTextSize = maxsize;
        this.minTextSize = minsize;
    }

    protected abstract CharSequence getItemText(int index);

    public ArrayList<View> getTextViews() {
        return textViews;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null, and WheelView.buildItems skips a null row rather than
        // storing it.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView != null ? convertView : inflater.inflate(itemResourceId, parent, false);
        TextView textView = getTextView(view);
        if (textView != null) {
            // The same TextView comes back when a row is rebound through convertView, so this
            // check keeps each view listed once.
            if (!textViews.contains(textView)) {
                textViews.add(textView);
            }
            textView.setText(getItemText(index));
            // Sizes go through TextView.setTextSize(float), which reads them as scaled pixels.
            // currentItem is the constructor value and never follows later selections.
            textView.setTextSize(index == currentItem ? maxTextSize : minTextSize);
        }
        return view;
    }

    /** A blank item (the item layout with no text), for places before the first or after the last item. */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(itemResourceId, parent, false);
        TextView textView = getTextView(view);
        if (textView != null) {
            textView.setText("");
        }
        return view;
    }

    private TextView getTextView(View view) {
        // With a text id of 0 the row itself must be the TextView. Otherwise a lookup that finds
        // nothing returns null, and both getItem and getEmptyItem then leave the text alone.
        if (itemTextResourceId == 0 && view instanceof TextView) {
            return (TextView) view;
        }
        return (TextView) view.findViewById(itemTextResourceId);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /** Tells the wheels showing this adapter that its items changed. */
    protected void notifyDataChangedEvent() {
        // Iterates over a copy, so an observer may unregister itself inside onChanged without
        // breaking the loop.
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            observer.onChanged();
        }
    }
}
