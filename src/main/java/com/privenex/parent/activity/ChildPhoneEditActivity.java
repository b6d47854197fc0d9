/*
 * Screen that edits one bound child's record (device name, sex, parent role, birth date and an
 * uninstall switch) and can also reset a password or remove the binding. onCreate fills the views
 * from Intent extras, registers listeners, then asks the server for the child's lock and uninstall
 * flags. The listeners write their choices into shared fields (childSexStr, childParentStr,
 * birthday, isUninstall, type), and the save and unbind requests read those fields back. Server
 * callbacks then update or delete the local SQLite row and close the screen, and after an unbind
 * they move the app to another child or to no child.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.DateView.ChangeDatePopwindow;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.dialog.BackDialog;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.SettingsModel;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.SystemTool;
import com.privenex.parent.utils.TimeUtils;

/**
 * 孩子信息编辑页
 */
public class ChildPhoneEditActivity extends BaseActivity {
	private EditText et_DeviceName;
	private Button btn_RemoveBinding;
	private TextView btn_reset;
	private TextView et_DeviceType;
	private TextView et_systemVisition;
	private ImageView iv_uninstall;
	/**
	 * Picks the branch in httpBack: "update" rewrites the local row, any other value deletes it;
	 * the click listener sets it just before each request.
	 */
	private String type =  "update";
	/**
	 * True while the switch shows switch_off; goUninstall and childInfoBack are the only places
	 * that change it.
	 */
	private boolean isUninstall = false;
	private RotateDialog dialog;

	private RadioButton childFather;// 父母身份：父亲
	private RadioButton childMother;// 父母身份：母亲
	private RadioGroup childParents;
	private LinearLayout childBirthDay;// 出生日期
	private TextView childBirthDayDate;

	private RadioGroup childSex;
	private RadioButton childBoy;// 孩子性别：男
	private RadioButton childGirl;// 孩子性别：女,默认为男孩

	/**
	 * Holds the date as year-month-day joined by "-"; initViews replaces this value with today's
	 * date or the passed birth date, and selectBirthday splits it on "-".
	 */
	private String birthday = "2017-12-12";
	/**
	 * Codes used by childParentsListener: "1" is boy or father, "2" is girl or mother.
	 */
	private String childSexStr = "1";
	private String childParentStr = "1";
	private String childBirthstr = null;
	/**
	 * Child id from the "id" extra; it keys every server request and local database call on this
	 * screen.
	 */
	private String deviceId;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child_phone_edit);
		setTitle(this, getResources().getString(R.string.title_child_phone_edit), R.drawable.common_icon_back,
				getResources().getString(R.string.done));
		// Order matters: initViews creates http and dialog, which initEvents' listeners and
		// initDatas' request depend on.
		initViews();
		initEvents();
		initDatas();
    }

	@Override
	protected void initViews() {
		et_DeviceName = (EditText) findViewById(R.id.et_DeviceName);
		btn_RemoveBinding = (Button) findViewById(R.id.btn_RemoveBinding);
		et_DeviceType = (TextView) findViewById(R.id.et_DeviceType);
		et_systemVisition = (TextView) findViewById(R.id.et_systemVisition);
		iv_uninstall = (ImageView) findViewById(R.id.iv_uninstall);
		btn_reset= (TextView) findViewById(R.id.btn_reset);
		childFather = (RadioButton) findViewById(R.id.et_childParents_fa);
		childMother = (RadioButton) findViewById(R.id.et_childParents_mo);
		childParents = (RadioGroup) findViewById(R.id.et_childParents);
		childBirthDay = (LinearLayout) findViewById(R.id.cpe_child_birthday);
		childBirthDayDate = (TextView) findViewById(R.id.cpe_child_birthday_date);
		childSex = (RadioGroup) findViewById(R.id.et_childSex);
		childBoy = (RadioButton) findViewById(R.id.et_childSex_boy);
		childGirl = (RadioButton) findViewById(R.id.et_childSex_girl);

		//默认显示最新的日期
		String day = TimeUtils.getTodayYmd();
		// Splitting and rejoining leaves the text unchanged when it has three parts; fewer parts
		// make split[2] throw.
		String[] split = day.split("-");
		birthday = split[0] + "-" + split[1] + "-" + split[2];

		Intent intent = getIntent();
		deviceId = intent.getStringExtra("id");
		// The other extras are read only when an id was passed; otherwise the defaults above stay
		// in place.
		if (!StringUtils.isEmpty(deviceId)) {
			String deviceName = intent.getStringExtra("deviceName");
			et_DeviceName.setText(deviceName);

			String mobileType = intent.getStringExtra("phoneModel");
			String systemVersion = intent.getStringExtra("systemVersion");
			et_DeviceType.setText(mobileType);
			et_systemVisition.setText(systemVersion);
			// 孩子信息修改
			childSexStr = intent.getStringExtra("childSex");//性别
			childParentStr = intent.getStringExtra("childParent");//父母身份
			childBirthstr = intent.getStringExtra("childBirth");//出生日期
			Log.e("jjj","...孩子信息编辑页childSex:"+childSexStr+"...childParent:"+childParentStr+"...childBirth:"+childBirthstr+"...childId:"+deviceId);
		}

		// 孩子性别
		if (!StringUtils.isEmpty(childSexStr)&&!childSexStr.equals("1")) {
			if (childSexStr.equals("1")) {
				childBoy.setChecked(true);
			}else if (childSexStr.equals("2")){
				childGirl.setChecked(true);
			}
		}else {
			// 默认为男孩
			childBoy.setChecked(true);
		}

		//孩子爸爸妈妈身份
		if (!StringUtils.isEmpty(childParentStr)&&!childParentStr.equals("1")) {
			if (childParentStr.equals("1")) {
				childFather.setChecked(true);
			}else if (childParentStr.equals("2")){
				childMother.setChecked(true);
			}
		}else{
			//默认为父亲
			childFather.setChecked(true);
		}

		//设置出生日期
		if (!StringUtils.isEmpty(childBirthstr)) {
			birthday = childBirthstr;
		}
		childBirthDayDate.setText(birthday);

		http = new SettingsModel();
		// Shown and hidden through the show() and cancel() hooks of the ViewSettings callbacks
		// while a request runs.
		dialog = new RotateDialog(this);

	}

	@Override
	protected void initEvents() {
		// The title bar's back (ll_back) and done (ll_right) buttons share this click listener.
		titleListener(this, listener);
		iv_uninstall.setOnClickListener(listener);
		btn_RemoveBinding.setOnClickListener(listener);
		btn_reset.setOnClickListener(listener);
		// One listener serves both groups because their button ids differ. It is registered after
		// initViews has checked the buttons, so those initial checks do not run it and the fields
		// keep their Intent values until the user picks again.
		childParents.setOnCheckedChangeListener(childParentsListener);
		childSex.setOnCheckedChangeListener(childParentsListener);
		childBirthDay.setOnClickListener(listener);
	}
	
	@Override
	protected void initDatas(){
		super.initDatas();
		try {
			// An EmptyException is only printed, so the switch then keeps its default image.
			http.getChildInfo(deviceId,app.getToken(),childInfoBack, this);
		} catch (EmptyException e) {
			e.printStackTrace();
		}
	}
	HttpContract http;

	ViewContract.View.ViewChildInfo childInfoBack = new ViewContract.View.ViewChildInfo() {
		
		@Override
		public void onSuccess(Object t) {
			// The response is split on "#"; it must hold at least two parts or reading xx[1]
			// throws. The first part (is_locked) is kept for this child, so a save sends it back.
			// A flag of "0" turns the switch image on; any other value, including "1", turns it off.
			if(!StringUtils.isEmpty(t.toString())){
				String[] xx = t.toString().split("#");
				// Integer.parseInt throws on a non-numeric first part; the stored flag is what
				// app.isLock(deviceId) returns when saving.
				app.isLock(Integer.parseInt(xx[0]), deviceId);
				String is_uninstall = xx[1];
				if ("0".equals(is_uninstall)) {
					isUninstall = false;
				} else {
					isUninstall = true;
				}
				if (isUninstall) {
					iv_uninstall.setImageResource(R.drawable.switch_off);
				} else {
					iv_uninstall.setImageResource(R.drawable.switch_on);
				}
			}
		}
		
		@Override
		public void onFailure(String msg) {
		}
	};
	
	ViewContract.View.ViewChildInfo httpBack3 = new ViewContract.View.ViewChildInfo() {
		
		@Override
		public void onSuccess(Object t) {
			
			SystemTool.hideKeyBoard(ChildPhoneEditActivity.this,et_DeviceName);
			SQLiteHelper db =new SQLiteHelper(ChildPhoneEditActivity.this);
			
			overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
			AppManager.getInstance().finish(ChildPhoneEditActivity.this);
		}
		
		@Override
		public void onFailure(String msg) {
			if(!StringUtils.isEmpty(msg.toString())){
				Toast(msg.toString());
			}
		}
	};

	//点击更改孩子信息使用updateBack
	ViewContract.View.ViewSettings updateBack = new ViewContract.View.ViewSettings() {
		@Override
		public void onResult(String msg) {

			SystemTool.hideKeyBoard(ChildPhoneEditActivity.this,et_DeviceName);
			SQLiteHelper db =new SQLiteHelper(ChildPhoneEditActivity.this);

			// The local row is rewritten only after the server accepts the change, using the same
			// values that were sent; the row count is only logged.
			int result = db.ht_updateChildsNew(app.getAccountId(), deviceId, et_DeviceName.getText().toString().trim(), childSexStr,childParentStr,birthday);

			Log.e("jjj","...提交的数据:childSexStr"+childSexStr+"...childParentStr:"+childParentStr+"...birthday:"+birthday+"...result:"+result);
			//修改成功直接关闭当前页面，返回主页
			overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
			AppManager.getInstance().finish(ChildPhoneEditActivity.this);
		}
		
		@Override
		public void onFailure(String msg) {
			if(!StringUtils.isEmpty(msg.toString())){
				Toast(msg.toString());
			}
		}
		@Override
		public void show() {
			dialog.show();
		}
		@Override
		public void cancel() {dialog.cancel();}
	};
	
	ViewContract.View.ViewSettings httpBack = new ViewContract.View.ViewSettings() {
		@Override
		public void onResult(String msg) {

			SystemTool.hideKeyBoard(ChildPhoneEditActivity.this,et_DeviceName);
			SQLiteHelper db =new SQLiteHelper(ChildPhoneEditActivity.this);
			
			// The field type decides whether this success was for a save or an unbind.
			if(type.equals("update")){
				//修改孩子信息
				db.ht_updateChildsNew(app.getAccountId(), deviceId, et_DeviceName.getText().toString().trim(), childSexStr,childParentStr,birthday);
				overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
				AppManager.getInstance().finish(ChildPhoneEditActivity.this);
			}else{
				// After deleting this child, the first remaining child of the account, if any,
				// becomes the current child.
				db.ht_DeleteChilds(app.getAccountId(), deviceId);
				Cursor cursor = db.ht_SelectChilds(app.getAccountId(), null);
				if(cursor.moveToNext()){
					Integer childId = cursor.getInt(cursor.getColumnIndex("childId"));
					String childName = cursor.getString(cursor.getColumnIndex("childName"));
					app.isCurrentChildrenId(String.valueOf(childId));
					app.isCurrentChildrenName(childName);
					// Every other activity is finished and HomeActivity is started fresh, so it
					// shows the new current child.
					AppManager.getInstance().finishOthers(ChildPhoneEditActivity.class);
					AppManager.getInstance().finish(ChildPhoneEditActivity.this);
					startActivity(new Intent(ChildPhoneEditActivity.this,HomeActivity.class));
					overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
				}else{
					// No child is left, so the app's current-child state is cleared before
					// returning home.
					app.isChildren(false);
					app.isCurrentChildrenId(null);
					app.isCurrentChildrenName(null);
					AppManager.getInstance().finishOthers(ChildPhoneEditActivity.class);
					AppManager.getInstance().finish(ChildPhoneEditActivity.this);
					startActivity(new Intent(ChildPhoneEditActivity.this,HomeActivity.class));
					overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
				}
				// Closed after both branches, so the cursor is released whether or not a row was
				// found.
				cursor.close();
			}
		}
		
		@Override
		public void onFailure(String msg) {
			if(!StringUtils.isEmpty(msg)){
				Toast(msg);
			}
		}
		@Override
		public void show() {
			dialog.show();
		}
		@Override
		public void cancel() {dialog.cancel();}
	};

	ViewContract.View.ViewSettings resetHttpBack = new ViewContract.View.ViewSettings() {
		@Override
		public void onResult(String msg) {
			// The server message is ignored; only fixed success or failure texts are shown.
			Toast(R.string.setting_child_resert_success);
		}
		
		@Override
		public void onFailure(String msg) {
			Toast(R.string.setting_child_resert_fail);
		}
		@Override
		public void show() {
			dialog.show();
		}
		@Override
		public void cancel() {dialog.cancel();}
	};

	RadioGroup.OnCheckedChangeListener childParentsListener= new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Ids from both radio groups land here; each case writes only the field its group
			// controls.
			switch (checkedId){
				case R.id.et_childParents_fa:
					childParentStr = "1";
					break;
				case R.id.et_childParents_mo:
					childParentStr = "2";
					break;
				case R.id.et_childSex_boy:
					childSexStr = "1";
					break;
				case R.id.et_childSex_girl:
					childSexStr = "2";
					break;
			}
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.ll_back:
					SystemTool.hideKeyBoard(ChildPhoneEditActivity.this, et_DeviceName);
					AppManager.getInstance().finish(ChildPhoneEditActivity.this);
					overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
					break;
				case R.id.iv_uninstall://卸载
					// Trace: isUninstall true (switch_off shown) asks to turn it on and passes 0;
					// confirming then shows switch_on and sets isUninstall false.
					if (isUninstall) {
						goUninstall(getResourcesString(R.string.kaiqixiezai_kaiguan), 0);
					} else {
						goUninstall(getResourcesString(R.string.guanbixiezai_kaiguan), 1);
					}
					break;
				case R.id.btn_reset:
					// This local BackDialog shadows the RotateDialog field inside this case.
					final BackDialog dialog = new BackDialog(ChildPhoneEditActivity.this);
					dialog.setContent(getResourcesString(R.string.setting_child_resert_notify));
					dialog.setMipcaListener(new BackDialog.MipcaListener() {
						@Override
						public void done() {
							dialog.dismiss();
							try {
								// The reset request is sent only after the user confirms; the
								// result is reported through resetHttpBack's toasts.
								http.resetPassword(deviceId, app.getToken(),
												resetHttpBack, ChildPhoneEditActivity.this);
							} catch (EmptyException e1) {
								e1.printStackTrace();
							}
						}
						@Override
						public void cancel() {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
				case R.id.btn_RemoveBinding:
					try {
						// Setting type first makes httpBack take its delete branch when the server
						// replies.
						type = "delete";
						// Sends app.isDeviceId() along with this child's id; success deletes the
						// local row in httpBack.
						http.DeleteChildBind(app.isDeviceId(), deviceId, app.getToken(),
								httpBack, ChildPhoneEditActivity.this);
					} catch (EmptyException e) {
						e.printStackTrace();
					}
					break;
				case R.id.ll_right://保存编辑内容
					// The trimmed name is sent here, and updateBack trims the field again when it
					// writes the local row.
					String DeviceName = et_DeviceName.getText().toString().trim();
					try {
						type = "update";
						String isUni;
						// The switch state is sent as "1" when on and "0" when off, the same
						// values read back in childInfoBack.
						if (isUninstall) {
							isUni = "1";
						} else {
							isUni = "0";
						}

						// The second argument is null; the lock flag comes from the value
						// childInfoBack stored for this child.
						http.UpdateChildNameNew(deviceId, null, DeviceName, childSexStr, birthday, childParentStr,
								String.valueOf(app.isLock(deviceId)), isUni, app.getToken(),
								updateBack, ChildPhoneEditActivity.this);
					} catch (EmptyException e) {
						e.printStackTrace();
					}
					break;
				case R.id.cpe_child_birthday:
					selectBirthday();
					break;
			}
		}

	};//===========================建立点击事件--管理Listener===================================

	/**
	 * type shadows the field: 0 turns the switch on, any other value turns it off. Only local
	 * state changes; the server sees it on the next save.
	 */
	private void goUninstall(String name, final Integer type) {//========卸载================================================
		final BackDialog dialog = new BackDialog(this);
		dialog.setContent(getResourcesString(R.string.sure_turn) + name + "?");
		dialog.setMipcaListener(new BackDialog.MipcaListener() {
			@Override
			public void done() {
				dialog.dismiss();
				if (type == 0) {
					iv_uninstall.setImageResource(R.drawable.switch_on);
					isUninstall = false;
				} else {
					iv_uninstall.setImageResource(R.drawable.switch_off);
					isUninstall = true;
				}
			}
			@Override
			public void cancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void selectBirthday() {//==================出生日期项==================================
		final ChangeDatePopwindow mChangeBirthDialog = new ChangeDatePopwindow(this);
		// The popup opens on the current birth date, taken from the year, month and day parts of
		// birthday.
		String[] split = birthday.split("-");
		// birthday must split into at least three parts, or split[2] throws.
		mChangeBirthDialog.setDate(split[0], split[1], split[2]);
		// Anchored at the birthday row and shown from the bottom of the window.
		mChangeBirthDialog.showAtLocation(childBirthDay, Gravity.BOTTOM, 0, 0);//以childBirthDay为锚点从底部弹出popwindow
		mChangeBirthDialog.setBirthdayListener(new ChangeDatePopwindow.OnBirthListener() {
			@Override
			public void onClick(String year, String month, String day) {
				// The strings from the popup are joined as given, keeping the three-part form this
				// method splits next time.
				birthday = year + "-" + month + "-" + day;
				childBirthDayDate.setText(birthday);
			}
		});
		// The keyboard is hidden so it does not cover the date popup.
		SystemTool.hideKeyBoard(ChildPhoneEditActivity.this, et_DeviceName);
	}

}
