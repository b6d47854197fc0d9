/*
 * Edits one restriction group: a grid of the apps in the group, and a per-weekday schedule of
 * start time, end time and available minutes supplied by WeekSelectView. onCreate finds views in
 * initViews and then wires them in initEvents, and onResume clears the app list and calls
 * initDatas. initDatas picks app or game mode from the parity of groupId, shows today's stored
 * time from SQLite and requests the group's apps, and httpBack appends the reply to the list that
 * both adapters were built over. The time dialogs edit the planList entry at currentWeek, and the
 * title-bar save sends planList to the server. On success httpBack2 writes each day to the local
 * table and closes the screen, while isBack records whether there are unsaved edits for the back
 * button.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.DateView.MyDialog;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.GameAppsRecordsAdapter;
import com.privenex.parent.adapter.GsRetrictAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.AppsRestricts;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.dialog.BackDialog;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.AppsRestrictsModel;
import com.privenex.parent.model.GameSocialModel;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.TimeUtils;
import com.privenex.parent.view.LoadingLayout;
import com.privenex.parent.view.MyRecyclerView;
import com.privenex.parent.view.WeekSelectView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 游戏应用的集体设置界面
 */
public class GameSocialRestrictsSetActivity extends BaseActivity{
	/**
	 * A click at position list.size() is handled as the add cell, so the grid is expected to draw
	 * one cell past the last app.
	 */
	private GridView gridViews;// 已经添加的应用列表
	private LoadingLayout llEmpty;
	/** 已经添加的应用列表 */
	private List<AppsRestricts> list = new ArrayList<>();
	private RotateDialog pDialog;// 加载框
	/**
	 * Comes from the intent extra "id". initDatas parses it as an integer, and odd or even chooses
	 * app or game mode.
	 */
	private String groupId;// 分组id
	private String name = "游戏";// 名字
	private String time = "00:00";
	private MApplication app;
	private MyRecyclerView rv_recycler;
	private GsRetrictAdapter gsAdapter;// 展示使用（九宫格）的adapter
	/**
	 * Intent extra "count", defaulting to 0. Only 0 and 1 set status here; any other value leaves
	 * status null until initDatas assigns it.
	 */
	private int count;
	private EditText group_name_edit;
	/**
	 * "0" checks one_time and anything else checks all_time. The radio listeners keep it current,
	 * and it is sent on save and passed to GroupEditActivity.
	 */
	private String group_time_type;
	private RadioButton one_time;
	private RadioButton all_time;
	private GameAppsRecordsAdapter adapter;// 这个是扣除的使用记录
	private Button btnAdd;// 这个是添加使用（添加那个按钮）
	private ImageView imgIcon;// 分组图标
	private TextView tv_name, tv_time, tv_details;// --组名，时间，详情
	private LinearLayout ll_appsSet;
	/**
	 * In initViews this is set from count and given to setControlPlan. initDatas later overwrites
	 * it by groupId parity, and that value decides which rows httpBack2 writes.
	 */
	private String status;// 游戏："1" APP  "0"

	private TextView setTitle;// 组名
	private ImageView setTitleImage;// 分组图标
	private TextView setStartTime;// 开始
	private TextView setEndTime;// 结束
	private TextView setAvailTime;// 可使用时间
	private WeekSelectView selectWeek;// 一周
	/**
	 * Index of the weekday tab on screen and of its entry in planList. Every time dialog writes to
	 * planList at this index.
	 */
	private int currentWeek = 0;

	/**
	 * One map per weekday. "time" holds "HH:MM-HH:MM", "availabletime" holds minutes as a string,
	 * and "weekNum" is read as an Integer when saving.
	 */
	private List<Map<String, Object>> planList = new ArrayList<>();

	/**
	 * true means nothing is left to save. Confirming a start or end time sets it to false, which
	 * makes the back button ask first.
	 */
	private boolean isBack = true;

	/**
	 * http handles group reads and saves; appsHttp deletes single apps from the group.
	 */
	HttpContract http;
	HttpContract appsHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initEvents, because initEvents attaches listeners to views
		// found there and reads the name and group_time_type read from the intent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_social_restricts_set_back);
		setTitle(this, getResources().getString(R.string.group_restrict_profile), R.drawable.common_icon_back, getResources().getString(R.string.done));
		// 初始化views
		initViews();
		// 初始化监听
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate and again after AddAppsActivity or GroupEditActivity
		// close, so the list is emptied first and then reloaded by initDatas.
		if (!ListUtils.isEmpty(list)) {
			list.clear();
			adapter.notifyDataSetChanged();// 更新
		}
		initDatas();
	}

	/*
	 * 初始化views
	 */
	@Override
	protected void initViews() {
		app = (MApplication) getApplication();
		// 初始化控件的数据
		ll_appsSet = (LinearLayout) findViewById(R.id.ll_appsSet);
		imgIcon = (ImageView) findViewById(R.id.lv_img);
		tv_name = (TextView) findViewById(R.id.tv_name);// ---------->分组名字
		tv_time = (TextView) findViewById(R.id.tv_time);// ---------->时间
		tv_details = (TextView) findViewById(R.id.tv_details);// ---------->详细
		btnAdd = (Button) findViewById(R.id.btn_addApps);// 添加按钮
		llEmpty = (LoadingLayout) findViewById(R.id.ll_empty);
		rv_recycler = (MyRecyclerView) findViewById(R.id.rv_recycler);
		group_name_edit = (EditText) findViewById(R.id.group_name_edit);
		one_time = (RadioButton) findViewById(R.id.one_time);
		all_time = (RadioButton) findViewById(R.id.all_time);
		setStartTime = (TextView) findViewById(R.id.game_social_set_starttime);
		setEndTime = (TextView) findViewById(R.id.game_social_set_endtime);
		setAvailTime = (TextView) findViewById(R.id.game_social_set_availtime);
		setTitle = (TextView) findViewById(R.id.game_social_set_title_text);
		setTitleImage = (ImageView) findViewById(R.id.game_social_set_title_img);
		selectWeek = (WeekSelectView) findViewById(R.id.game_social_set_week);
		gridViews = (GridView) findViewById(R.id.game_social_set_list);// 已经添加使用的应用列表
		// Both adapters are built over the same list, so each change to list is followed by
		// notifyDataSetChanged on them.
		gsAdapter = new GsRetrictAdapter(this, list);
		adapter = new GameAppsRecordsAdapter(this, list);
		pDialog = new RotateDialog(this);// 加载dialog
		// A long press on a recycler row asks for confirmation, then deletes the app at that
		// index; deleteRestricts reloads the screen afterwards.
		adapter.setOnLongClick(new GameAppsRecordsAdapter.OnLongClick() {

			@Override
			public void onLongClick(final int tag) {
				if (!ListUtils.isEmpty(list)) {
					final BackDialog dialog = new BackDialog(GameSocialRestrictsSetActivity.this);
					dialog.setContent(getResourcesString(R.string.sure_delete_app) + "?");
					dialog.setMipcaListener(new BackDialog.MipcaListener() {

						@Override
						public void done() {
							dialog.dismiss();
							// tag is used as an index into list when the user confirms, so list
							// must not shrink while the dialog is open.
							AppsRestricts ar = list.get(tag);
							// Only the child id, groupId, the app's id and the token are given;
							// the other arguments are null or empty.
							appsHttp.DeleteRestrictsApps(null, app.isCurrentChildrenId(), null, groupId, "",
									ar.getId(), app.getToken(), deleteRestricts, GameSocialRestrictsSetActivity.this);
						}

						@Override
						public void cancel() {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});

		http = new GameSocialModel();
		appsHttp = new AppsRestrictsModel();
		// 获得 分组id
		Intent in = getIntent();
		groupId = in.getStringExtra("id");

		// Without a group id, name and time keep their field defaults and count stays 0.
		if (!StringUtils.isEmpty(groupId)) {
			name = in.getStringExtra("name");
			time = in.getStringExtra("time");
			count = in.getIntExtra("count", 0);
			group_time_type = in.getStringExtra("group_time_type");

			// count 0 maps to status "0" and 1 maps to "1". status is read just below by
			// setControlPlan.
			if (count == 0) {
				status = "0";
			} else if (1 == count) {
				status = "1";
			}
			tv_name.setText(name);
			setTitle.setText(name);
		}
 
		// Today's index picks the first tab shown and the planList entry that setWeek reads.
		currentWeek = TimeUtils.dayOfWeek();
		// setControlPlan is given today's index and status, and planList is then taken from the
		// view's getData.
		selectWeek.setControlPlan(this, currentWeek, app.getAccountId(), app.isCurrentChildrenId(), status);
		planList = selectWeek.getData();
		Log.e("textview", "...currentWeek:" + currentWeek + "...planList.size()" + planList.size());
		// Picking a tab moves currentWeek first, so later dialog edits go to that day's entry, and
		// then redraws it.
		selectWeek.setOnSelectTag(new WeekSelectView.OnSelectTag() {
			
			@Override
			public void selectTag(int tag) {
				currentWeek = tag;
				setWeek(tag);
			}
		});
		
		// Draws today's entry before any tab is tapped.
		setWeek(currentWeek);

		// The grid's delete button follows the same confirm-then-delete path as a long press on a
		// recycler row.
		gsAdapter.setOnDeleteClickListener(new GsRetrictAdapter.OnDeleteClickListener() {

			@Override
			public void delete(final Integer tag) {
				if (!ListUtils.isEmpty(list)) {
					final BackDialog dialog = new BackDialog(GameSocialRestrictsSetActivity.this);
					dialog.setContent(getResources().getString(R.string.sure_delete_app) + "?");
					dialog.setMipcaListener(new BackDialog.MipcaListener() {

						@Override
						public void done() {
							dialog.dismiss();
							AppsRestricts ar = list.get(tag);
							appsHttp.DeleteRestrictsApps(null, app.isCurrentChildrenId(), null, groupId, "",
									ar.getId(), app.getToken(), deleteRestricts, GameSocialRestrictsSetActivity.this);
						}

						@Override
						public void cancel() {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});

	}
	
	/**
	 * Shows the start, end and available time of planList entry k. For example, "time"
	 * "08:00-20:00" with "availabletime" "90" shows 08:00, 20:00 and 1.5 hours; "45" shows 45
	 * minutes.
	 */
	private void setWeek(int k) {
		// planList is re-read from selectWeek when it is null or has fewer than k entries.
		if (planList ==null || planList.size() < k ) {
			planList = selectWeek.getData();
		} else {
			Log.e("textview","...哈哈哈");
		}
		Log.e("textview","...星期:"+k+ "...planList:" + planList.size());
		Map<String, Object> map = planList.get(k);
		// 设置开始时间和结束时间
		String[] startEndTime = ((String) map.get("time")).split("-");
		setStartTime.setText(startEndTime[0]);// 开始时间
		setEndTime.setText(startEndTime[1]);// 结束时间

		String availabletime = (String) map.get("availabletime");
		Integer mm = Integer.parseInt(availabletime);
		// From 60 minutes on, the value is shown in hours with one decimal. For 100 minutes: h=1,
		// m=40, fraction 0.666…, and "######0.0" prints 1.7.
		if (mm >= 60) {
			// 计算详情中的可用时间
			Integer h = mm / 60;
			Integer m = mm % 60;
			Double fraction = 0.0;
			if (m != 0) {
				fraction = m / 60.0;
			}
			Double hours = h + fraction;
			DecimalFormat df = new DecimalFormat("######0.0");
			setAvailTime.setText(df.format(hours) + " " + getResources().getString(R.string.dialog_hour));
			// 设置详情
			tv_details.setText(getResources().getString(R.string.group_header_title)
					+ getResources().getString(R.string.group_header_enabel_use) + df.format(hours) + " "
					+ getResources().getString(R.string.dialog_hour));
		} else {
				tv_details.setText(getResources().getString(R.string.group_header_title)
						+ getResources().getString(R.string.group_header_enabel_use) + mm + " "
						+ getResources().getString(R.string.dialog_minute));
				setAvailTime.setText(mm + " " + getResources().getString(R.string.dialog_minute));
		}
	}

	@Override
	protected void initEvents() {
		// The listener's ll_back and ll_right cases serve as the title bar's back and save
		// actions.
		titleListener(this, listener);
		ll_appsSet.setOnClickListener(listener);
		btnAdd.setOnClickListener(listener);
		// 对list列表进行初始化
		rv_recycler.setDecoration(true);
		// Pulling down on the recycler calls initDatas again through refreshListener.top.
		rv_recycler.setOnRefreshListener(refreshListener);
		rv_recycler.setAdapter(adapter);
		// 展示界面（类似于首页的那个界面）
		gridViews.setAdapter(gsAdapter);
		gridViews.setOnItemLongClickListener(gridviewLongClick);
		gridViews.setOnItemClickListener(gridviewItemClick);

		setStartTime.setOnClickListener(listener);
		setEndTime.setOnClickListener(listener);
		setAvailTime.setOnClickListener(listener);

		// The same text is read back, trimmed, as the group name when saving.
		group_name_edit.setText(name);
		// A null group_time_type, from an intent without that extra, also checks all_time.
		if ("0".equals(group_time_type)) {
			one_time.setChecked(true);
		} else {
			all_time.setChecked(true);
		}

		// The buttons are checked above before these listeners are attached, so that first check
		// does not change group_time_type; only later taps do.
		one_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					group_time_type = "0";
				}
			}
		});

		all_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					group_time_type = "1";
				}

			}
		});
	}

	/*
	 * 初始化datas
	 */
	@Override
	protected void initDatas() {
		// 根据组的id初始化界面
		Integer currentWeek = TimeUtils.dayOfWeek();
		// Stays "0" when the table has no row for today, so the details then read 0 minutes.
		String availableTime = "0";
		SQLiteHelper db = new SQLiteHelper(this);
		Cursor cursor =null;
		// Odd group ids are app groups and even ids are game groups, and status is set to "0" or
		// "1" to match. groupId must parse as an integer here, so a missing or non-numeric id
		// throws.
		if (Integer.parseInt(groupId) % 2 != 0) {// 奇数id为应用分组
			
			btnAdd.setText(getResources().getString(R.string.group_restrict_app));
			llEmpty.setLoadingLayout(R.drawable.social_empty, getResourcesString(R.string.no_group_social));
			imgIcon.setImageResource(R.drawable.icon_social_white);
			setTitleImage.setImageResource(R.drawable.icon_social_white);
			status = "0";
			// The stored day is currentWeek + 1, one more than the index used into planList. This
			// local currentWeek is today's day, not the tab picked in selectWeek.
			cursor = db.ht_SelectGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(),
					String.valueOf(currentWeek + 1), "0");
		} else {
			btnAdd.setText(getResources().getString(R.string.group_restrict_game));
			llEmpty.setLoadingLayout(R.drawable.game_empty, getResourcesString(R.string.no_group_game));
			imgIcon.setImageResource(R.drawable.icon_game_white);
			setTitleImage.setImageResource(R.drawable.control_game);
			status = "1";
			cursor = db.ht_SelectGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(),
					String.valueOf(currentWeek + 1), "1");
		}
		if (cursor != null) {
			if (cursor.moveToNext()) {
				time = cursor.getString(cursor.getColumnIndex("time"));
				availableTime = cursor.getString(cursor.getColumnIndex("availabletime"));
			}
			cursor.close();
		}

		// Same hours-or-minutes formatting as setWeek, but the text goes only into tv_details
		// here.
		Integer mm = Integer.parseInt(availableTime);
		String str = "";
		if (mm >= 60) {
			// 计算详情中的可用时间
			Integer h = mm / 60;
			Integer m = mm % 60;
			Double fraction = 0.0;
			if (m != 0) {
				fraction = m / 60.0;
			}
			Double hours = h + fraction;
			DecimalFormat df = new DecimalFormat("######0.0");

			str = getResourcesString(R.string.group_header_title) + getResourcesString(R.string.group_header_enabel_use)
					+ df.format(hours) + " " + getResourcesString(R.string.dialog_hour);
		} else {
			str = getResourcesString(R.string.group_header_title) + getResourcesString(R.string.group_header_enabel_use)
					+ mm + " " + getResourcesString(R.string.dialog_minute);
		}
		setTitle.setText(name);// 设置组名
		tv_time.setText(time);// 设置持续时间
		tv_details.setText(str);// 设置详情
		try {
			// The reply arrives in httpBack. If EmptyException is thrown it is only printed and
			// the list stays empty.
			http.SelectGameSocialApps(groupId, app.getToken(), httpBack, this);
		} catch (EmptyException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监听gridview的长按
	 */
	AdapterView.OnItemLongClickListener gridviewLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Flags only the long-pressed item with IsMakerDelete "1" and every other item with
			// "0", so one item at a time is marked for deletion in gsAdapter. Returning false
			// reports the event as not consumed.
			if (!ListUtils.isEmpty(list)) {
				int k = 0;
				for (AppsRestricts ar : list) {
					if (k == position) {
						ar.setIsMakerDelete("1");
					} else {
						ar.setIsMakerDelete("0");
					}
					list.set(k, ar);
					k++;
				}
				gsAdapter.notifyDataSetChanged();
			}
			return false;
		}
	};

	/**
	 * 点击事件
	 */
	AdapterView.OnItemClickListener gridviewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the cell after the last app, the "+" cell, opens the add screen.
			if (position == list.size()) {
				Intent intent = new Intent(GameSocialRestrictsSetActivity.this, AddAppsActivity.class);
				Log.e("HTLOG", "groupId = " + groupId);
				intent.putExtra("groupId", groupId);
				startActivity(intent);
			}
		}
	};

	/**
	 * 标题栏及各控件的点击事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// With unsaved start or end edits (isBack false) the user is asked first; otherwise
			// the screen closes at once.
			case R.id.ll_back:// 返回上一层
				if (!isBack){
					goBackDialog();
				} else {
					goBack();
				}
				break;
			case R.id.btn_addApps:// 添加按钮
				Intent intent = new Intent(GameSocialRestrictsSetActivity.this, AddAppsActivity.class);
				intent.putExtra("groupId", groupId);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
			// Opens GroupEditActivity with the current id, name, time and time type; onResume
			// reloads when it returns.
			case R.id.ll_appsSet:
				Intent in = new Intent(GameSocialRestrictsSetActivity.this, GroupEditActivity.class);
				in.putExtra("id", groupId);
				in.putExtra("name", name);
				in.putExtra("time", time);
				in.putExtra("group_time_type", group_time_type);
				startActivity(in);
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
			// Each time view opens a picker whose result is written into planList at currentWeek.
			case R.id.game_social_set_starttime:
				setStartTimes();
				break;
			case R.id.game_social_set_endtime:
				setEndTimes();
				break;
			case R.id.game_social_set_availtime:
				setAvailTimes();
				break;
			case R.id.ll_right:// 保存

				try {
					// This sends every weekday in planList together with group_time_type. Local
					// storage is updated only in httpBack2, once the call reports success.
					http.UpdateGameSocial(app.isCurrentChildrenId(), groupId, group_name_edit.getText().toString().trim(), planList, app.getToken(),
							group_time_type, httpBack2, GameSocialRestrictsSetActivity.this);
				} catch (EmptyException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
 

	/*
	 * 网络请求回调接口
	 */
	ViewContract.View.ViewGameSocial<List<AppsRestricts>> httpBack = new ViewContract.View.ViewGameSocial<List<AppsRestricts>>() {

		@Override
		public void onSuccess(List<AppsRestricts> lt) {
			// 返回的数据应用装进list集合，并且更新gsAdapter
			llEmpty.dismiss();
			if (!ListUtils.isEmpty(lt)) {
				llEmpty.dismiss();
				// The recycler is hidden once apps arrive, so they are shown only in the grid.
				rv_recycler.setVisibility(View.GONE);
				list.addAll(lt);
				adapter.notifyDataSetChanged();
				gsAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(String msg) {
			// A failure with an empty message shows nothing.
			if (!StringUtils.isEmpty(msg)) {
				Toast(msg);
			}
		}
	};

	/**
	 * Save callback: show and cancel wrap the request in pDialog, and onResult or onFailure ends
	 * it.
	 */
	ViewContract.View.ViewGameSocialTime httpBack2 = new ViewContract.View.ViewGameSocialTime() {

		@Override
		public void onResult(String msg) {
			// Saving succeeded, so every weekday in planList is written to the local table under
			// the current status before the screen closes. initDatas reads these rows back later.
			isBack = true;
			for (Map<String, Object> map : planList) {
				Integer weekNum = (Integer) map.get("weekNum");
				String time = (String) map.get("time");
				String availabletime = (String) map.get("availabletime");

				// A new helper is made for each weekday, and each row is keyed by account, child,
				// status and weekNum.
				SQLiteHelper db = new SQLiteHelper(GameSocialRestrictsSetActivity.this);
				db.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), status,
						String.valueOf(weekNum), availabletime, time);
			}
			goBack();
		}

		@Override
		public void onFailure(String msg) {
			// Failure also resets isBack, so a later back press closes without asking even though
			// the edits were not saved.
			isBack = true;
			if (!StringUtils.isEmpty(msg)) {
				Toast(msg);
			}
			
		}

		@Override
		public void show() {
			pDialog.show();
		}

		@Override
		public void cancel() {
			pDialog.cancel();

		}
	};

	/**
	 * 删除列表中应用数据 返回
	 */
	ViewContract.View.ViewRestrictsAppDelete deleteRestricts = new ViewContract.View.ViewRestrictsAppDelete() {

		// After a delete the list is emptied and initDatas requests the group's apps again, so the
		// grid shows what the server now holds.
		@Override
		public void onResult(String msg) {
			if (!ListUtils.isEmpty(list)) {
				list.clear();
				adapter.notifyDataSetChanged();// 更新
				gsAdapter.notifyDataSetChanged();
			}
			initDatas();

		}

		@Override
		public void onFailure(String msg) {
			Toast(msg);
		}

		@Override
		public void show() {
			pDialog.show();
		}

		@Override
		public void cancel() {
			pDialog.cancel();
		}
	};

	/*
	 * 列表刷新监听
	 */
	MyRecyclerView.OnRefreshListener refreshListener = new MyRecyclerView.OnRefreshListener() {

		// Pull-to-refresh empties the list and reloads; bottom only ends the loading indicator and
		// fetches nothing more.
		@Override
		public void top() {
			if (!ListUtils.isEmpty(list)) {
				list.clear();
				gsAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();// 更新
			}
			initDatas();
		}

		@Override
		public void bottom() {
			rv_recycler.closeLoading();
		}
	};

	/**
	 * Confirm dialog shown when leaving with unsaved edits; done closes the screen and cancel
	 * stays.
	 */
	private void goBackDialog() {
		final BackDialog dialog = new BackDialog(GameSocialRestrictsSetActivity.this);
		dialog.setContent(getResourcesString(R.string.setting_logout_sure));// 确定
		dialog.setMipcaListener(new BackDialog.MipcaListener() {

			@Override
			public void done() {
				dialog.dismiss();
				goBack();
			}

			@Override
			public void cancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void goBack() {
		// Finishes through AppManager and then plays the zoom exit animation.
		AppManager.getInstance().finish(this);
		overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
	}

	// 设置00：00
	private String getNumber(String num) {
		// Pads one digit to two: "7" gives "07" and "07" gives "07" again after parsing, while
		// "12" is kept as is.
		Integer number = Integer.parseInt(num);
		Integer length = String.valueOf(number).length();
		if (length == 2)
			return String.valueOf(number);
		return "0" + number;
	}

	// 设置开始时间
	private void setStartTimes() {
		final String time = setStartTime.getText().toString();
		String _endTime = setEndTime.getText().toString();
		String endTime = null;
		// An end time of "00:00" is passed to the picker as null; any other end time is passed as
		// shown.
		if (_endTime.equals("00:00")) {
			String[] end = _endTime.split(":");
			if (Integer.parseInt(end[0]) != 0 || Integer.parseInt(end[1]) != 0){
				endTime = _endTime;
			}
		} else {
			endTime = _endTime;
		}
		// Mode 0 is also used by setEndTimes, where the start time is given instead; setAvailTimes
		// uses mode 1.
		final MyDialog dialog = new MyDialog(GameSocialRestrictsSetActivity.this, time, null, endTime, 0);
		dialog.setOnClick(new MyDialog.OnClick() {

			@Override
			public void confirm(String date) {
				dialog.dismiss();
				String[] se0 = date.split(":");
				// A picked "8:5" becomes "08:05" before it is shown and stored.
				String s = getNumber(se0[0]) + ":" + getNumber(se0[1]);
				setStartTime.setText(s);

				isBack = false;

				// Changes the entry of the tab on screen. The map is changed in place, and the set
				// below stores it back at the same index.
				Map<String, Object> map = planList.get(currentWeek);
				String[] se = ((String) map.get("time")).split("-");
				se[0] = s; // 赋值开始时间
				String startTime = se[0] + "-" + se[1];
				map.put("time", startTime);
				// 计算可用时间
				String[] s1 = se[0].split(":");
				String[] e = se[1].split(":");
				// Available time is recomputed only when the end hour is not 0. With an end such
				// as "00:30" only "time" changes and "availabletime" keeps its old value.
				if (Integer.parseInt(e[0]) != 0) {
					Integer sMin = Integer.parseInt(s1[0]) * 60 + Integer.parseInt(s1[1]);
					Integer eMin = Integer.parseInt(e[0]) * 60 + Integer.parseInt(e[1]);

					// For 08:30-20:00: sMin 510, eMin 1200, mm 690, shown as 11.5 hours.
					Integer mm = eMin - sMin;

					if (mm >= 60) {
						// 计算详情中的可用时间
						Integer h = mm / 60;
						Integer m = mm % 60;
						Double fraction = 0.0;
						if (m != 0) {
							fraction = m / 60.0;
						}
						Double hours = h + fraction;
						DecimalFormat df = new DecimalFormat("######0.0");
						setAvailTime.setText(df.format(hours) + " " + getResources().getString(R.string.dialog_hour));
						// 设置详情
						tv_details.setText(getResources().getString(R.string.group_header_title)
								+ getResources().getString(R.string.group_header_enabel_use) + df.format(hours) + " "
								+ getResources().getString(R.string.dialog_hour));
					} else {
							setAvailTime.setText(mm + " " + getResources().getString(R.string.dialog_minute));
							tv_details.setText(getResources().getString(R.string.group_header_title)
									+ getResources().getString(R.string.group_header_enabel_use) + mm + " "
									+ getResources().getString(R.string.dialog_minute));
					}
					// Stored as a minutes string, the same form that setWeek and httpBack2 read.
					map.put("availabletime", String.valueOf(mm));
				}
				planList.set(currentWeek, map);
			}
		});
		dialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	// 可用时间
	private void setAvailTimes() {
		// 修改可用时间
		String availTime = setStartTime.getText().toString();
		String availEndTime = setEndTime.getText().toString();

		Log.e("jjj", "...start:" + availTime + "...end:" + availEndTime);
		final MyDialog dialog = new MyDialog(GameSocialRestrictsSetActivity.this, null, availTime, availEndTime, 1);
		dialog.setOnClick(new MyDialog.OnClick() {

			@Override
			public void confirm(String date) {
				dialog.dismiss();

				// Edits the entry of the tab on screen and sets no flag on isBack.
				Map<String, Object> map = planList.get(currentWeek);
				String[] availabletime = date.split(":");
				// The picked "H:M" becomes minutes, so "1:30" stores 90. It is stored as a string,
				// like the other planList entries.
				Integer mm = Integer.parseInt(availabletime[0]) * 60 + Integer.parseInt(availabletime[1]);

				if (mm >= 60) {
					// 计算详情中的可用时间
					Integer h = mm / 60;
					Integer m = mm % 60;
					Double fraction = 0.0;
					if (m != 0) {
						fraction = m / 60.0;
					}
					Double hours = h + fraction;
					DecimalFormat df = new DecimalFormat("######0.0");
					setAvailTime.setText(df.format(hours) + " " + getResources().getString(R.string.dialog_hour));
					// 设置详情
					tv_details.setText(getResources().getString(R.string.group_header_title)
							+ getResources().getString(R.string.group_header_enabel_use) + df.format(hours) + " "
							+ getResources().getString(R.string.dialog_hour));
				} else {
					setAvailTime.setText(mm + " " + getResources().getString(R.string.dialog_minute));
					tv_details.setText(getResources().getString(R.string.group_header_title)
							+ getResources().getString(R.string.group_header_enabel_use) + mm + " "
							+ getResources().getString(R.string.dialog_minute));
				}
				
				map.put("availabletime", String.valueOf(mm));
				planList.set(currentWeek, map);

			}
		});
		dialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

	}

	// 设置结束时间
	private void setEndTimes() {
		String time = setStartTime.getText().toString();
		String endTime = setEndTime.getText().toString();
 
		// The current end is the picker's initial value and the start is passed with it.
		final MyDialog dialog = new MyDialog(GameSocialRestrictsSetActivity.this, endTime, time, null, 0);
		dialog.setOnClick(new MyDialog.OnClick() {
			@Override
			public void confirm(String date) {
				dialog.dismiss();
				String[] se1 = date.split(":");
				// Padded the same way as in setStartTimes, so "21:0" becomes "21:00".
				String s = getNumber(se1[0]) + ":" + getNumber(se1[1]);
				setEndTime.setText(s);


				isBack = false;

				Map<String, Object> map = planList.get(currentWeek);
				// Only the end part of "time" is replaced; the start part is kept from the stored
				// entry, not from the text view.
				String[] se = ((String) map.get("time")).split("-");
				se[1] = s; // 赋值结束时间
				String endTime = se[0] + "-" + se[1];
				map.put("time", endTime);
				// 计算可用时间
				String[] s1 = se[0].split(":");
				String[] e = se[1].split(":");
				// The same end-hour rule as in setStartTimes decides whether availabletime is
				// recomputed.
				if (Integer.parseInt(e[0]) != 0) {
					Integer sMin = Integer.parseInt(s1[0]) * 60 + Integer.parseInt(s1[1]);
					Integer eMin = Integer.parseInt(e[0]) * 60 + Integer.parseInt(e[1]);
					// For 09:00-09:45: sMin 540, eMin 585, mm 45, shown as 45 minutes.
					Integer mm = eMin - sMin;
					if (mm >= 60) {
						// 计算详情中的可用时间
						Integer h = mm / 60;
						Integer m = mm % 60;
						Double fraction = 0.0;
						if (m != 0) {
							fraction = m / 60.0;
						}
						Double hours = h + fraction;
						DecimalFormat df = new DecimalFormat("######0.0");
						setAvailTime.setText(df.format(hours) + " " + getResources().getString(R.string.dialog_hour));
						// 设置详情
						tv_details.setText(getResources().getString(R.string.group_header_title)
								+ getResources().getString(R.string.group_header_enabel_use) + df.format(hours) + " "
								+ getResources().getString(R.string.dialog_hour));
					} else {
						setAvailTime.setText(mm + " " + getResources().getString(R.string.dialog_minute));
						tv_details.setText(getResources().getString(R.string.group_header_title)
								+ getResources().getString(R.string.group_header_enabel_use) + mm + " "
								+ getResources().getString(R.string.dialog_minute));
					}
					map.put("availabletime", String.valueOf(mm));
				}
				// The edited map is put back at currentWeek, whether or not availabletime changed.
				planList.set(currentWeek, map);
			}
		});
		dialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

}
