/*
 * Draws a fixed horizontal line in a translucent blue and keeps redrawing it. Each onDraw advances
 * index by offset and posts a Runnable that invalidates the view 25 ms later, which triggers the
 * next onDraw. offset is a hundredth of 250 dp converted to pixels, computed once in init from the
 * display density.
 */
package com.privenex.parent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class MyProgressBar extends View {
    private Paint progressBarPaint;
    private int index = 0;
    private int length = 0;
    private int offset = 0;
    
    /**
     * Created on the constructing thread, so the invalidate Runnable runs on that thread's Looper.
     */
    private Handler mHandler = new Handler();
    private Runnable mAnimation = new Runnable() {
         public void run() {
             invalidate();
         }
    };
    
    
    Context context;
    
	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init(){

		length = dipToPx(getContext(), 250);
		Log.e("mmm", "length = " + String.valueOf(length));
		
		if(length != 0){
			// For example, at density 2.0 length is (int)(500 + 0.5) = 500 and offset is 5.
			offset = length/100;
		}
		progressBarPaint = new Paint();
		progressBarPaint.setAntiAlias(true);
		progressBarPaint.setStyle(Paint.Style.FILL);
		progressBarPaint.setColor(0xe035a4fd);
		progressBarPaint.setStrokeWidth(20);
		progressBarPaint.setTextAlign(Paint.Align.CENTER);
		
		mDrawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}
	
	public  int dipToPx(Context context, int dip) {
        return (int) (dip * getScreenDensity(context)+ 0.5f);
    }
    /**
     * Reads the density of the default display through WindowManager; on any exception it returns
     * the DENSITY_DEFAULT constant instead.
     */
    public float getScreenDensity(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            return dm.density;
        } catch (Exception e) {
        }
        return DisplayMetrics.DENSITY_DEFAULT;
    }
	


	private DrawFilter mDrawFilter;
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);      
        canvas.setDrawFilter(mDrawFilter);
        
        // Coordinates are in pixels: a 200 px line at y = 100, 20 px thick, whatever the view's
        // size.
        canvas.drawLine(0, 100, 200, 100, progressBarPaint);
        
		index += offset;

        // redraw again after a short delay to keep animating
        mHandler.postDelayed(mAnimation, 25);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
	    super.onSizeChanged(w, h, oldw, oldh);
	}


}
