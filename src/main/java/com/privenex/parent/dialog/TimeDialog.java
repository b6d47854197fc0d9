/*
 * Lets the user pick one entry from a fixed list in a ListView dialog. Type 0 loads the hours of
 * the day, "01:00" to "24:00"; any other type loads durations from "1.0" to "12.0" in half steps.
 * Tapping a row flags it as the only selected entry and stores its position. Done notifies the
 * TimeDialogDoneListener, which reads the choice through getSelectTime(). Cancel dismisses the
 * dialog, but done leaves it open for the listener to close.
 */
package com.privenex.parent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.privenex.parent.R;
import com.privenex.parent.adapter.TimeAdapter;
import com.privenex.parent.bean.Time;

import java.util.ArrayList;
import java.util.List;

public class TimeDialog extends Dialog{

	private Context context;
	/**
	 * Replaced in the constructor by one of the generated lists, which is then handed to the
	 * adapter. Item clicks mark entries in this list.
	 */
	private List<Time> list = new ArrayList<Time>();

	private ListView lv_list;
	private TimeAdapter adapter;

	/**
	 * Defaults to 0, so getSelectTime returns the first entry's name if no row is tapped.
	 */
	private Integer nSelectTime = 0;	// 选中的位置

	private Button btn_cancel, btn_done;

	private TimeDialogDoneListener doneListener;

	public TimeDialog(Context context, Integer type) {
		super(context, R.style.custom_alert_dialog);

		this.context = context;

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_time, null);

		lv_list = (ListView) view.findViewById(R.id.lv_list);

		// type is unboxed here, so a null type throws NullPointerException. 0 picks clock hours,
		// and every other value picks the half-hour durations.
		if (type == 0) {
			this.list = getTime();
		}else {
			this.list = getHour();
		}

		adapter = new TimeAdapter(context, list);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(itemClickListener);

		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(listener);

		btn_done = (Button) view.findViewById(R.id.btn_done);
		btn_done.setOnClickListener(listener);

		setContentView(view);
	}

	/**
	 * Writes type 1 on the tapped entry and 0 on all the others, so at most one entry is flagged,
	 * then asks the adapter to redraw. Tapping row 3 of the hour list sets nSelectTime to 3, which
	 * is "04:00".
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Time s = (Time) parent.getItemAtPosition(position);
			s.type = 1;
			nSelectTime = position;
			for (int i = 0; i < list.size(); i++) {
				if (i == position) {
					list.get(i).type = 1;
				}else {
					list.get(i).type = 0;
				}
			}
			adapter.notifyDataSetChanged();
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				// 取消
				dismiss();
				break;
			case R.id.btn_done:
				// 完成
				if (doneListener != null) {
					doneListener.Done();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Looks up the stored position in the current list. The position is in range because it comes
	 * from taps on the same list the adapter shows.
	 */
	public String getSelectTime(){
		return list.get(nSelectTime).name;
	}

	/**
	 * 监听器
	 */
	public interface TimeDialogDoneListener{
		public void Done();
	}

	//要实现这个监听器。
	public void setTimeDialogDoneListener(TimeDialogDoneListener doneListener) {
		this.doneListener = doneListener;
	}

	/**
	 * Builds 23 entries from "1.0" to "12.0" in steps of 0.5, and only the first one has an id
	 * set.
	 */
	private List<Time> getHour(){
		List<Time> list = new ArrayList<Time>();
		Time l1 = new Time();
		l1.id = "0";
		l1.name = "1.0";
		Time l2 = new Time();
		l2.name = "1.5";
		Time l3 = new Time();
		l3.name = "2.0";
		Time l4 = new Time();
		l4.name="2.5";
		Time l5 = new Time();
		l5.name="3.0";
		Time l6 = new Time();
		l6.name="3.5";
		Time l7 = new Time();
		l7.name ="4.0";
		Time l8 = new Time();
		l8.name ="4.5";
		Time l9 = new Time();
		l9.name ="5.0";
		Time l10 = new Time();
		l10.name ="5.5";
		Time l11 = new Time();
		l11.name ="6.0";
		Time l12 = new Time();
		l12.name ="6.5";
		Time l13 = new Time();
		l13.name ="7.0";
		Time l14 = new Time();
		l14.name ="7.5";
		Time l15 = new Time();
		l15.name ="8.0";
		Time l16 = new Time();
		l16.name ="8.5";
		Time l17 = new Time();
		l17.name = "9.0";
		Time l18 = new Time();
		l18.name= "9.5";
		Time l19 = new Time();
		l19.name ="10.0";
		Time l20 = new Time();
		l20.name = "10.5";
		Time l21 = new Time();
		l21.name="11.0";
		Time l22 = new Time();
		l22.name="11.5";
		Time l23 = new Time();
		l23.name="12.0";

		// Entries are added in ascending order, so index i holds 1.0 + 0.5 * i; for example, index
		// 22 is "12.0".
		list.add(l1);
		list.add(l2);
		list.add(l3);
		list.add(l4);
		list.add(l5);
		list.add(l6);
		list.add(l7);
		list.add(l8);
		list.add(l9);
		list.add(l10);
		list.add(l11);
		list.add(l12);
		list.add(l13);
		list.add(l14);
		list.add(l15);
		list.add(l16);
		list.add(l17);
		list.add(l18);
		list.add(l19);
		list.add(l20);
		list.add(l21);
		list.add(l22);
		list.add(l23);

		return list;
	}

	// 整点时间列表，一直到24:00
	private List<Time> getTime(){
		// Builds 24 entries, "01:00" through "24:00", and again only the first is given id "0".
		List<Time> list = new ArrayList<Time>();

		Time l1 = new Time();
		l1.id = "0";
		l1.name = "01:00";

		Time l2 = new Time();
		l2.name = "02:00";

		Time l3 = new Time();
		l3.name = "03:00";

		Time l4 = new Time();
		l4.name = "04:00";

		Time l5 = new Time();
		l5.name = "05:00";

		Time l6 = new Time();
		l6.name = "06:00";

		Time l7 = new Time();
		l7.name = "07:00";

		Time l8 = new Time();
		l8.name = "08:00";

		Time l9 = new Time();
		l9.name = "09:00";

		Time l10 = new Time();
		l10.name = "10:00";

		Time l11 = new Time();
		l11.name = "11:00";

		Time l12 = new Time();
		l12.name = "12:00";

		Time l13 = new Time();
		l13.name = "13:00";

		Time l14 = new Time();
		l14.name = "14:00";

		Time l15 = new Time();
		l15.name = "15:00";

		Time l16 = new Time();
		l16.name = "16:00";

		Time l17 = new Time();
		l17.name = "17:00";

		Time l18 = new Time();
		l18.name = "18:00";

		Time l19 = new Time();
		l19.name = "19:00";

		Time l20 = new Time();
		l20.name = "20:00";

		Time l21 = new Time();
		l21.name = "21:00";

		Time l22 = new Time();
		l22.name = "22:00";

		Time l23 = new Time();
		l23.name = "23:00";

		Time l24 = new Time();
		l24.name = "24:00";

		// Index i holds hour i + 1, so index 0 is "01:00" and index 23 is "24:00".
		list.add(l1);
		list.add(l2);
		list.add(l3);
		list.add(l4);
		list.add(l5);
		list.add(l6);
		list.add(l7);
		list.add(l8);
		list.add(l9);
		list.add(l10);
		list.add(l11);
		list.add(l12);
		list.add(l13);
		list.add(l14);
		list.add(l15);
		list.add(l16);
		list.add(l17);
		list.add(l18);
		list.add(l19);
		list.add(l20);
		list.add(l21);
		list.add(l22);
		list.add(l23);
		list.add(l24);

		return list;
	}
}
