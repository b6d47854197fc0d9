package com.privenex.parent.DateView;

/**
 * Wheel scrolled listener interface. <br>
 * The onScrollingStarted method is called when the user starts scrolling. <br>
 * The onScrollingFinished method is called when scrolling stops. <br>
 * The onScollingStarted and onScrollingFinished could be used to restrict
 * Wheel view updating nearly while scrolling
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
