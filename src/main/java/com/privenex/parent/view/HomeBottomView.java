/*
 * Inflates the home_bottom layout into this LinearLayout and exposes its grid view and two
 * RelativeLayouts as public fields for the caller to fill and wire.
 */
package com.privenex.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privenex.parent.R;

public class HomeBottomView extends LinearLayout {


    public GridView gridView;
    public RelativeLayout location,voice;

    /**
     * Both shorter constructors chain to the three-argument one, so configView runs exactly once
     * whichever constructor is used.
     */
    public HomeBottomView(Context context){
        this(context,null);
    }


    public HomeBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configView(context);
    }

    private void configView(Context context){
        LayoutInflater.from(context).inflate(R.layout.home_bottom, this);

        gridView = (GridView) findViewById(R.id.home_bottom_gridView);
        location = (RelativeLayout) findViewById(R.id.home_bottom_undevelop_location);
        voice = (RelativeLayout) findViewById(R.id.home_bottom_undevelop_voice);

    }

}
