package com.privenex.parent.DateView;

/**
 * Wheel changed listener interface. <br>
 * The onChanged() method is called whenever current wheel positions is changed:
 * <br>
 * New Wheel position is set <br>
 * Wheel view is scrolled <br>
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed.
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
