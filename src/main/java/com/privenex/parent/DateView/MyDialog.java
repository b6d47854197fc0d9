/*
 * A popup hour-and-minute picker built on two WheelView wheels, which hands the chosen time to an
 * OnClick callback as an "h:m" string. The constructor turns a start/end pair into a span counted
 * from "0:0", then initView inflates the layout and runs initHour, initMinute and initListener in
 * that order, because the minute list depends on nowHourId and boundedHourId set by initHour.
 * After that, each hour change rebuilds the minute wheel, and the shared fields mHourStr and
 * mMinuteStr carry the selection to the confirm button.
 */
package com.privenex.parent.DateView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.utils.StringUtils;

import java.util.ArrayList;

public class MyDialog extends PopupWindow {

	/**
	 * Expected as "hour:minute"; initHour reads the part before the colon and initMinute the part
	 * after it, so a value without a colon fails when initMinute reads index 1.
	 */
	private String mCurrentTime;
	/**
	 * Bounds in the same "hour:minute" form; when both are non-empty the constructor replaces them
	 * with "0:0" and the span between them.
	 */
	private String mGreaterThanTime = "0";
	private String mLessThanTime = "0";

	
	/**
	 * Positions in arry_hour and arry_minute, not hour or minute values; they equal the values
	 * only when a list starts at 0.
	 */
	private int nowHourId = 0;
	private int nowMinuteId = 0;

	private ArrayList<String> arry_hour = new ArrayList<String>();
	private ArrayList<String> arry_minute= new ArrayList<String>();

	private CalendarTextAdapter mHourAdapter;
	private CalendarTextAdapter mMinuteAdapter;

	/**
	 * The label that setTextViewStyle picks as selected gets 20, every other label 16; both sizes
	 * also go to each adapter.
	 */
	private final int MAX_TEXT_SIZE = 20;
	private final int MIN_TEXT_SIZE = 16;

	private WheelView mHourWheelView;
	private WheelView mMinuteWheelView;

	private String mHourStr = "0";
	private String mMinuteStr = "0";

	/**
	 * Minute bounds used by initMinute1; until initMinute overwrites them they cover a whole hour,
	 * 0 to 59.
	 */
	Integer greaterThanTime = 0;
	Integer lessThanTime = 59;
	/**
	 * 0 hides the tv_hour and tv_minute labels in initView; any other value shows them.
	 */
	int tag = 0;

	/**
	 * Receiver for the confirmed time; it may stay null, in which case confirming only dismisses.
	 */
	private OnClick click;
	Activity activity;

	/**
	 * If either bound is null or empty, both are kept as given and initHour and initMinute parse
	 * them directly; a null bound leaves the hour range at its default 0 or 23.
	 */
	public MyDialog(Activity context, String currentTime, String greaterThanTime, String lessThanTime, int tag) {
		super(context);
		this.activity = context;
		this.mCurrentTime = currentTime;
		this.mGreaterThanTime = greaterThanTime;
		this.mLessThanTime = lessThanTime;
		this.tag = tag;

		// 给定起止时间时，改为从 0:0 到两者之差的区间
		if (!StringUtils.isEmpty(greaterThanTime) && !StringUtils.isEmpty(lessThanTime)){
			String[] startParts = greaterThanTime.split(":");
			String[] endParts = lessThanTime.split(":");
			Integer startHour = Integer.parseInt(startParts[0]);
			Integer startMinute = Integer.parseInt(startParts[1]);
			Integer endHour = Integer.parseInt(endParts[0]);
			Integer endMinute = Integer.parseInt(endParts[1]);

			// Example: "8:30" and "10:15" are 105 minutes apart, so the range becomes "0:0" to
			// "1:45" and the wheels open at "1:45".
			Integer span = (endHour * 60 + endMinute) - (startHour * 60 + startMinute);
			Integer hour = span / 60;
			Integer minute = span % 60;

			this.mGreaterThanTime = "0:0";
			this.mLessThanTime = hour +":"+ minute;
			// The wheels therefore open on the last hour of the span, which after initHour is also
			// boundedHourId, so the minute wheel starts narrowed.
			this.mCurrentTime = this.mLessThanTime;
		}


		// Runs last because initHour and initMinute read mCurrentTime and the bounds set above.
		this.initView(context);
	}

	private void initView(Activity context) {

		// 获取窗口布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_my, null);

		// Both buttons share listener l, which tells them apart by view id.
		view.findViewById(R.id.ll_confirm).setOnClickListener(l);
		view.findViewById(R.id.ll_cencal).setOnClickListener(l);

		TextView tv_hour = (TextView) view.findViewById(R.id.tv_hour);
		TextView tv_minute = (TextView) view.findViewById(R.id.tv_minute);

		if (tag == 0){
			tv_hour.setVisibility(View.INVISIBLE);
			tv_minute.setVisibility(View.INVISIBLE);
		}else {
			tv_hour.setVisibility(View.VISIBLE);
			tv_minute.setVisibility(View.VISIBLE);
		}

		this.mHourWheelView = (WheelView) view.findViewById(R.id.wv_month);// 小时

		this.mMinuteWheelView = (WheelView) view.findViewById(R.id.wv_date);// 分钟

		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的高
		this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的宽
		this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体可触摸
		this.setTouchable(true);
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
		this.setBackgroundDrawable(new BitmapDrawable());


		// initHour must come first: it sets nowHourId and boundedHourId, which initMinute compares
		// to choose the narrowed or the full minute list.
		initHour();

		initMinute();

		initListener();

	}

	/**
	 * 初始化小时
	 */

	private void initHour() {
		// Emptied before filling so the list holds only the hours of the current range.
		arry_hour.clear();
		if (mCurrentTime != null) {
			String[] dd = mCurrentTime.split(":");
			mHourStr = dd[0];
		}


		// These locals hide the fields of the same names, so hour bounds never reach the minute
		// fields; with no bounds the wheel lists 0 to 23.
		Integer greaterThanTime = 0;
		Integer lessThanTime = 23;

		if (mGreaterThanTime != null) {
			String[] dd = mGreaterThanTime.split(":");
			greaterThanTime = Integer.parseInt(dd[0]);
		}
		if (mLessThanTime != null) {
			String[] dd = mLessThanTime.split(":");
			lessThanTime = Integer.parseInt(dd[0]);
		}

		// k tracks list positions so nowHourId becomes the index of mHourStr; for hours 8 to 10
		// and "9" it is 1, and if mHourStr lies outside the range it stays 0.
		int k = 0;
		nowHourId = 0;
		for (int i = greaterThanTime; i <= lessThanTime; i++) {
			if (i == Integer.parseInt(mHourStr)) {
				nowHourId = k;
				if (!StringUtils.isEmpty(mGreaterThanTime)){
					// A lower bound narrows the minutes of the first hour.
					boundedHourId = 0;
				}else if (!StringUtils.isEmpty(mLessThanTime)){
				}
			}
			k++;
			arry_hour.add(String.valueOf(i));
		}

		// With an upper bound, this overrides the value set in the loop: boundedHourId becomes the index
		// of the last hour, e.g. 2 for hours 0 to 2.
		if (!StringUtils.isEmpty(mLessThanTime)){
			boundedHourId = lessThanTime - greaterThanTime;
		}
		// The adapter keeps a reference to arry_hour, so it shows whatever this list holds.
		mHourAdapter = new CalendarTextAdapter(activity, arry_hour, nowHourId,
				MAX_TEXT_SIZE, MIN_TEXT_SIZE);
		this.mHourWheelView.setVisibleItems(5);
		this.mHourWheelView.setViewAdapter(mHourAdapter);
		this.mHourWheelView.setCurrentItem(nowHourId);

		// Matching is by exact text; labels come from String.valueOf, so "09" would highlight
		// nothing while "9" would.
		setTextViewStyle(mHourStr, mHourAdapter);
	}


	private void initMinute() {

		// The minute part is index 1 of the split.
		if (mCurrentTime != null) {
			String[] dd = mCurrentTime.split(":");
			mMinuteStr = dd[1];
		}

		// Writes the fields, not locals. initMinute1 reads them again whenever the hour wheel
		// returns to the bounded hour, boundedHourId; any other hour gets 0 to 59.
		if (mGreaterThanTime != null) {
			String[] dd = mGreaterThanTime.split(":");
			greaterThanTime = Integer.parseInt(dd[1]);
		}
		if (mLessThanTime != null) {
			String[] dd = mLessThanTime.split(":");
			lessThanTime = Integer.parseInt(dd[1]);
		}

		// Example: for "0:0" to "2:15" opening at "2:15", nowHourId and boundedHourId are both 2,
		// so the minute wheel shows 0 to 15.
		if (boundedHourId == nowHourId) {
			initMinute1();
		} else {
			initMinute2();
		}


	}

	/**
	 * nowMinuteId is the index of mMinuteStr in this list, or 0 if outside; range 10 to 15 with
	 * "12" gives index 2, and a lower bound above the upper leaves the list empty.
	 */
	private void initMinute1(){  //具体分钟时间区间
		arry_minute.clear();

		int k = 0;
		nowMinuteId = 0;

		for (int i = greaterThanTime; i <= lessThanTime; i++) {

			if (Integer.parseInt(mMinuteStr) == i) {
				nowMinuteId = k;
			}

			k++;
			arry_minute.add(String.valueOf(i));
		}
		// A fresh adapter per rebuild so the wheel shows the list just built.
		mMinuteAdapter = new CalendarTextAdapter(activity, arry_minute,
				nowMinuteId, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
		this.mMinuteWheelView.setVisibleItems(5);
		this.mMinuteWheelView.setViewAdapter(mMinuteAdapter);
		this.mMinuteWheelView.setCurrentItem(nowMinuteId);

		setTextViewStyle(mMinuteStr, mMinuteAdapter);
	}

	/**
	 * The list starts at 0, so the index of a minute equals its value and nowMinuteId can take the
	 * minute directly.
	 */
	private void initMinute2(){  //完整分钟区间 0-59
		arry_minute.clear();

		for (int i = 0; i <= 59; i++) {
			if (Integer.parseInt(mMinuteStr) == i) {
				nowMinuteId = i;
			}
			arry_minute.add(String.valueOf(i));
		}
		mMinuteAdapter = new CalendarTextAdapter(activity, arry_minute,
				nowMinuteId, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
		this.mMinuteWheelView.setVisibleItems(5);
		this.mMinuteWheelView.setViewAdapter(mMinuteAdapter);
		this.mMinuteWheelView.setCurrentItem(nowMinuteId);

		setTextViewStyle(mMinuteStr, mMinuteAdapter);
	}



	private void initListener() {

		this.mHourWheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Reachable although protected because CalendarTextAdapter is nested in this
				// class.
				String currentText = (String) mHourAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewStyle(currentText, mHourAdapter);
			}
		});

		this.mHourWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mHourAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewStyle(currentText, mHourAdapter);
				// Stored as label text; confirm joins these strings, not the positions.
				mHourStr = arry_hour.get(wheel.getCurrentItem());
				nowHourId = wheel.getCurrentItem();

				// Integer == int unboxes, so this is a numeric comparison. Only the bounded hour (the
				// last one under an upper bound, else the first) is limited to its minute span. For
				// "0:0" to "2:15", hour 2 shows 0 to 15 and hours 0 and 1 show 0 to 59.
				if (boundedHourId == nowHourId){
					// The rebuild looks up mMinuteStr again: moving from hour 1 with minute 40 to
					// the bounded hour of "0:0" to "2:15" puts the minute wheel at index 0, since
					// 40 is outside 0 to 15.
					initMinute1();
				}else {
					initMinute2();
				}
			}
		});

		// Keeps mMinuteStr and nowMinuteId in step with the wheel so confirm reads the shown
		// minute.
		this.mMinuteWheelView.addChangingListener(new OnWheelChangedListener() {
					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						String currentText = (String) mMinuteAdapter
								.getItemText(wheel.getCurrentItem());
						setTextViewStyle(currentText, mMinuteAdapter);
						mMinuteStr = arry_minute.get(wheel.getCurrentItem());
						nowMinuteId = wheel.getCurrentItem();
					}
				});

		this.mMinuteWheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) mMinuteAdapter.getItemText(wheel
						.getCurrentItem());
				setTextViewStyle(currentText, mMinuteAdapter);
			}
		});

	}

	/**
	 * Index in arry_hour of the one hour whose minutes are narrowed; set in initHour and compared
	 * in initMinute and the hour change listener.
	 */
	private Integer boundedHourId = 0;

	/**
	 * Wheel adapter over a list of strings; the base class gets the item layout, the label id, the
	 * start position and both text sizes.
	 */
	private class CalendarTextAdapter extends AbstractWheelTextAdapter {
		ArrayList<String> list;

		protected CalendarTextAdapter(Context context, ArrayList<String> list,
				int currentItem, int maxsize, int minsize) {
			super(context, R.layout.item_birth_year, R.id.tempValue, currentItem,
					maxsize, minsize);
			this.list = list;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Concatenation yields a String, which the listeners cast the result to.
			return "" + list.get(index);
		}
	}

	/**
	 * Confirm joins the two label strings; splitting on the unit suffixes strips them if present
	 * and leaves bare numbers as they are, so "1" and "45" give "1:45" with no zero padding.
	 */
	View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ll_confirm:
				String[] hour = mHourStr.split("小时");
				String[] minute = mMinuteStr.split("分钟");
				String now = hour[0] + ":" + minute[0];
				if (click != null) {
					click.confirm(now);
				}
				// Dismisses whether or not a callback is set.
				dismiss();
				break;
			case R.id.ll_cencal:
				dismiss();
				break;
			default:
				dismiss();
			}

		}
	};

	public void setOnClick(OnClick c) {
		click = c;
	}

	public interface OnClick {
		public void confirm(String time);
	}

	/**
	 * Goes through the views returned by getTextViews, cast to TextView, and gives every label
	 * whose text equals currentItemText the large size and text_10 color, the rest the small size
	 * and text_11.
	 */
	public void setTextViewStyle(String currentItemText,
			CalendarTextAdapter adapter) {

		ArrayList<View> arrayList = adapter.getTextViews();

		int size = arrayList.size();

		for (int i = 0; i < size; i++) {
			TextView textView = (TextView) arrayList.get(i);

			String currentText = textView.getText().toString();
			// currentItemText must not be null, since equals is called on it.
			if (currentItemText.equals(currentText)) {

				textView.setTextSize(MAX_TEXT_SIZE);
				textView.setTextColor(activity.getResources().getColor(
						R.color.text_10));

			} else {
				textView.setTextSize(MIN_TEXT_SIZE);
				textView.setTextColor(activity.getResources().getColor(
						R.color.text_11));
			}
		}

	}

}
