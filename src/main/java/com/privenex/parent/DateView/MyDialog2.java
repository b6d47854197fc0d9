/*
 * A popup hour-and-minute picker on two WheelView wheels that reports the selection as an "h:m"
 * string through a MyDialog.OnClick callback. The constructor reduces a start/end pair to a span
 * beginning at "0:0"; initView then inflates dialog_my and runs initHour, initMinute and
 * initListener in that order, since the minute list depends on nowHourId and boundedHourId. Each
 * later hour change rebuilds the minute wheel, and mHourStr and mMinuteStr carry the selection to
 * the confirm button.
 */
package com.privenex.parent.DateView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privenex.parent.R;
import com.privenex.parent.utils.StringUtils;

import java.util.ArrayList;

public class MyDialog2 extends PopupWindow {

	/**
	 * Expected as "hour:minute"; index 0 of the split feeds the hour wheel and index 1 the minute
	 * wheel.
	 */
	private String mCurrentTime;
	/**
	 * Bounds in "hour:minute" form; replaced by "0:0" and the span when both are non-empty.
	 */
	private String mGreaterThanTime = "0";
	private String mLessThanTime = "0";


	/**
	 * List positions of the selected hour and minute, not their values.
	 */
	private int nowHourId = 0;
	private int nowMinuteId = 0;

	private ArrayList<String> arry_hour = new ArrayList<>();
	private ArrayList<String> arry_minute= new ArrayList<>();

	private CalendarTextAdapter mHourAdapter;
	private CalendarTextAdapter mMinuteAdapter;

	/**
	 * Label sizes: 20 for the selected label, 16 for the rest.
	 */
	private final int MAX_TEXT_SIZE = 20;
	private final int MIN_TEXT_SIZE = 16;

	private WheelView mHourWheelView;
	private WheelView mMinuteWheelView;

	private String mHourStr = "0";
	private String mMinuteStr = "0";

	/**
	 * Minute bounds read by initMinute1; they stay at a full hour, 0 to 59, until initMinute
	 * writes the parsed ones.
	 */
	Integer greaterThanTime = 0;
	Integer lessThanTime = 59;

	/**
	 * Typed as MyDialog.OnClick, so setOnClick takes the interface declared in MyDialog.
	 */
	private MyDialog.OnClick click;
	Activity activity;

	/**
	 * With a null or empty bound both are kept as given and parsed directly later; a null bound
	 * leaves the hour range at its default 0 or 23.
	 */
	public MyDialog2(Activity context, String currentTime, String greaterThanTime,String lessThanTime) {
		super(context);
		this.activity = context;
		this.mCurrentTime = currentTime;
		this.mGreaterThanTime = greaterThanTime;
		this.mLessThanTime = lessThanTime;

		// 给定起止时间时，改为从 0:0 到两者之差的区间
		if (!StringUtils.isEmpty(greaterThanTime) && !StringUtils.isEmpty(lessThanTime)){
			String[] startParts = greaterThanTime.split(":");
			String[] endParts = lessThanTime.split(":");
			Integer startHour = Integer.parseInt(startParts[0]);
			Integer startMinute = Integer.parseInt(startParts[1]);
			Integer endHour = Integer.parseInt(endParts[0]);
			Integer endMinute = Integer.parseInt(endParts[1]);

			// Example: "8:30" to "10:15" are 105 minutes apart, so the range is "0:0" to "1:45"
			// and the wheels open at "1:45".
			Integer span = (endHour * 60 + endMinute) - (startHour * 60 + startMinute);
			// Integer division and remainder split the span into whole hours and leftover minutes.
			Integer hour = span / 60;
			Integer minute = span % 60;

			this.mGreaterThanTime = "0:0";
			this.mLessThanTime = hour +":"+ minute;
			// Opening at the top of the span puts the first selected hour on boundedHourId, so the
			// minute wheel starts narrowed.
			this.mCurrentTime = this.mLessThanTime;
		}

		this.initView(context);
	}

	private void initView(Activity context) {

		// 获取窗口布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_my, null);

		// One listener serves both buttons, told apart by view id.
		view.findViewById(R.id.ll_confirm).setOnClickListener(l);
		view.findViewById(R.id.ll_cencal).setOnClickListener(l);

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


		// Order matters: initMinute compares the nowHourId and boundedHourId that initHour sets.
		initHour();

		initMinute();

		initListener();

	}

	/**
	 * 初始化小时
	 */

	private void initHour() {
		arry_hour.clear();
		if (mCurrentTime != null) {
			String[] dd = mCurrentTime.split(":");
			mHourStr = dd[0];
		}


		// Local bounds hide the same-named fields, keeping hour values out of the minute range;
		// defaults give 0 to 23.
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

		// k is the list position, so nowHourId ends as the index of mHourStr, e.g. 1 for "9" in 8
		// to 10, and stays 0 if the hour is not in range.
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
				// Logged before the upper-bound override below, so the final boundedHourId can
				// differ from the logged one.
				Log.e("MMYDIALOG","boundedHourId = "+ boundedHourId);
			}
			k++;
			arry_hour.add(String.valueOf(i));
		}

		if (!StringUtils.isEmpty(mLessThanTime)){
			// Makes boundedHourId the index of the last hour, e.g. 2 for hours 0 to 2.
			boundedHourId = lessThanTime - greaterThanTime;
		}
		// The adapter holds a reference to arry_hour.
		mHourAdapter = new CalendarTextAdapter(activity, arry_hour, nowHourId,
				MAX_TEXT_SIZE, MIN_TEXT_SIZE);
		this.mHourWheelView.setVisibleItems(5);
		this.mHourWheelView.setViewAdapter(mHourAdapter);
		this.mHourWheelView.setCurrentItem(nowHourId);

		// Highlights by exact text match against the labels built with String.valueOf.
		setTextViewStyle(mHourStr, mHourAdapter);
	}


	private void initMinute() {

		if (mCurrentTime != null) {
			String[] dd = mCurrentTime.split(":");
			mMinuteStr = dd[1];
		}

		// Sets the fields that initMinute1 reuses on later hour changes. Only the bounded hour,
		// boundedHourId, gets them; any other hour gets 0 to 59.
		if (mGreaterThanTime != null) {
			String[] dd = mGreaterThanTime.split(":");
			greaterThanTime = Integer.parseInt(dd[1]);
		}
		if (mLessThanTime != null) {
			String[] dd = mLessThanTime.split(":");
			lessThanTime = Integer.parseInt(dd[1]);
		}

		// For "0:0" to "1:45" opening at "1:45", both ids are 1 and the minute wheel shows 0 to
		// 45.
		if (boundedHourId == nowHourId) {
			initMinute1();
		} else {
			initMinute2();
		}


	}

	/**
	 * nowMinuteId becomes the index of mMinuteStr in this range, e.g. 2 for "12" in 10 to 15, or 0
	 * if outside; a lower bound above the upper leaves the list empty.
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
		// A new adapter each rebuild so the wheel shows the list just built.
		mMinuteAdapter = new CalendarTextAdapter(activity, arry_minute,
				nowMinuteId, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
		this.mMinuteWheelView.setVisibleItems(5);
		this.mMinuteWheelView.setViewAdapter(mMinuteAdapter);
		this.mMinuteWheelView.setCurrentItem(nowMinuteId);

		setTextViewStyle(mMinuteStr, mMinuteAdapter);
	}

	/**
	 * Index equals minute value here, since the list starts at 0.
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
				// Restyles once scrolling stops so the highlight follows the settled item.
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
				// confirm reads this label text, not the position.
				mHourStr = arry_hour.get(wheel.getCurrentItem());
				nowHourId = wheel.getCurrentItem();

				// Integer compared with int unboxes to a numeric check. Only the bounded hour (the
				// last one under an upper bound, else the first) gets the narrowed minutes; other
				// hours get 0 to 59.
				if (boundedHourId == nowHourId){
					// The rebuild re-finds mMinuteStr in the new list; a minute outside the
					// narrowed range puts the wheel at index 0.
					initMinute1();
				}else {
					initMinute2();
				}
			}
		});

		this.mMinuteWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue,
								  int newValue) {
				String currentText = (String) mMinuteAdapter
						.getItemText(wheel.getCurrentItem());
				setTextViewStyle(currentText, mMinuteAdapter);
				// Keeps the stored minute in step with the wheel for confirm.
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
	 * Index in arry_hour of the hour whose minutes are narrowed; set by initHour, read by
	 * initMinute and the hour change listener.
	 */
	private Integer boundedHourId = 0;

	/**
	 * String-list adapter; the base class gets the item layout, label id, start position and both
	 * sizes.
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
			// Concatenation yields a String, which the listeners cast to.
			return "" + list.get(index);
		}
	}

	/**
	 * Confirm strips the unit suffixes if present and joins hour and minute with ':', e.g. "1" and
	 * "45" give "1:45", unpadded.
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

	public void setOnClick(MyDialog.OnClick c) {
		click = c;
	}

	/**
	 * Same shape as MyDialog.OnClick but a distinct type, so an instance of it cannot be passed to
	 * setOnClick.
	 */
	public interface OnClick {
		public void confirm(String time);
	}

	/**
	 * Gives each text view from getTextViews whose text equals currentItemText the large size and
	 * text_10 color, the others the small size and text_11; currentItemText must not be null.
	 */
	public void setTextViewStyle(String currentItemText,
								 CalendarTextAdapter adapter) {

		ArrayList<View> arrayList = adapter.getTextViews();

		int size = arrayList.size();

		for (int i = 0; i < size; i++) {
			TextView textView = (TextView) arrayList.get(i);

			String currentText = textView.getText().toString();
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
