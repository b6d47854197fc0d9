/*
 * Collects a newly bound child's name, avatar, parent role and birthday, sends them to the server,
 * writes them to the local SQLite table and then opens HomeActivity. initViews reads the child id,
 * entry type, ret code and device details from the launching intent, and onCreate loads how many
 * children are already stored for the account. There are two submit paths, and both use the
 * httpBack callback. The title's right item sends every field through UpdateChildNameNew.
 * btn_Complete sends only the name through UpdateChildName and is capped by the child count unless
 * the account is VIP.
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
import android.widget.Toast;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.DateView.ChangeDatePopwindow;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.SettingsModel;
import com.privenex.parent.model.UserModel;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.SystemTool;
import com.privenex.parent.utils.TimeUtils;

public class BindingActivity extends BaseActivity
{
	private EditText et_DeviceName;
	private Button btn_Complete;
	private TextView et_DeviceType;
	private TextView et_systemVisition;
	private EditText editChildName;
	private RotateDialog dialog;

	private RadioGroup childParents;
	private RadioButton childFather;
	private RadioButton childMother;
	private ImageView headBoy;
	private ImageView headGirl;

	private String childId;
	/**
	 * Copied from the "ret" intent extra. onResult uses this value, not the server reply, to
	 * choose between going home and showing the failure toast.
	 */
	private int ret;
	private String type;
	private String childName;
	private int childCount = 0;
	/**
	 * Avatar code that is sent and stored: 2 for the girl image, which starts selected, and 1 for
	 * the boy image.
	 */
	private int  headImg=2;
    /**
     * Parent role code: 1 for father, 2 for mother, set by childParentsListener.
     */
    private int  faOrMother = 1;
	/**
	 * Held as dash-separated year-month-day. initViews replaces this initial value with today's
	 * date before any request can send it.
	 */
	private String birthday = "2010-12-12";


	private LinearLayout childBirthDay; 
	private TextView childBirthDayDate; 


	// view层请求http接口
	private HttpContract http;
	private HttpContract httpRigster;

	
	
	// view回调
	ViewContract.View.ViewSettings httpBack = new ViewContract.View.ViewSettings()
	{
		@Override
		public void show()
		{
			dialog.show();
		}

		@Override
		public void onResult(String msg)
		{
			Log.e("jjj", "...info:" + msg);
			SQLiteHelper db = new SQLiteHelper(BindingActivity.this);
			// The name stored locally is the one sent, whatever the field holds when the response
			// arrives.
			int result = db.ht_updateChildsNew(app.getAccountId(), childId, childName , String.valueOf(headImg), String.valueOf(faOrMother),birthday);
			Log.e("jjj", "...result:" + result + "...ret:" + ret);
			SystemTool.hideKeyBoard(BindingActivity.this, editChildName); // 回调隐藏键盘
			// ret values 1 and 2 take identical steps: mark this child as current, flag that the
			// account has children, close the other activities AppManager tracks and open
			// HomeActivity. Any other value, including the default 0, only shows the bind-failure
			// toast.
			if (ret == 2)
			{
				app.isCurrentChildrenId(childId);
				app.isCurrentChildrenName(childName);
				app.isChildren(true);
				// type is compared without a null check, so the intent must carry it. LOGIN
				// entries play the opening zoom animation before finishing; other entries finish
				// first and then play the closing animation.
				if (type.equals("LOGIN"))
				{
					AppManager.getInstance().finishOthers(BindingActivity.class);
					startActivity(new Intent(BindingActivity.this, HomeActivity.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
					AppManager.getInstance().finish(BindingActivity.this);
				}
				else
				{
					AppManager.getInstance().finishOthers(BindingActivity.class);
					startActivity(new Intent(BindingActivity.this, HomeActivity.class));
					AppManager.getInstance().finish(BindingActivity.this);
					overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
				}
			}
			else if (ret == 1)
			{
				app.isCurrentChildrenId(childId);
				app.isCurrentChildrenName(childName);
				app.isChildren(true);
				if (type.equals("LOGIN"))
				{
					AppManager.getInstance().finishOthers(BindingActivity.class);
					startActivity(new Intent(BindingActivity.this, HomeActivity.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
					AppManager.getInstance().finish(BindingActivity.this);
				}
				else
				{
					AppManager.getInstance().finishOthers(BindingActivity.class);
					startActivity(new Intent(BindingActivity.this, HomeActivity.class));
					AppManager.getInstance().finish(BindingActivity.this);
					overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
				}

			}
			else
			{
				
				Toast(getResourcesString(R.string.bind_fail));
			}
			
		}

		@Override
		public void cancel()
		{
			dialog.cancel();
		}

		@Override
		public void onFailure(String msg)
		{
			// A network failure only shows a toast. The entered data stays on screen for another
			// attempt.
			Toast(getResourcesString(R.string.bind_fail));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		setTitle(this, getResourcesString(R.string.bing_title_new), R.drawable.common_icon_back, getResourcesString(R.string.done));
		initViews();
		initEvents();
		
		// Counted once here. The limit check on btn_Complete reads this value, and it is not
		// refreshed while this screen is open.
		getChildCount(); //获取孩子个数 
		
	}

	@Override
	protected void initViews()
	{
		et_DeviceName = (EditText) findViewById(R.id.et_DeviceName);
		btn_Complete = (Button) findViewById(R.id.btn_Complete);
		et_DeviceType = (TextView) findViewById(R.id.et_DeviceType);
		et_systemVisition = (TextView) findViewById(R.id.et_systemVisition);
		editChildName = (EditText) findViewById(R.id.bind_child_name);
		// 这个RadioGroup被用来确定父母性别
		childFather = (RadioButton) findViewById(R.id.bind_child_father);
		childMother = (RadioButton) findViewById(R.id.bind_child_mother);
		// 这个是让选用户头像
		headGirl = (ImageView) findViewById(R.id.bind_child_head_girl);
		headBoy = (ImageView) findViewById(R.id.bind_child_head_boy);
		headGirl.setSelected(true);
		
		childParents = (RadioGroup)findViewById(R.id.bind_child_parents);
		childBirthDay = (LinearLayout) findViewById(R.id.bind_child_birthday); //这个用于选择生日 单击弹出 popView
		childBirthDayDate = (TextView) findViewById(R.id.bind_child_birthday_date);
		
		
		// Splitting and rejoining keeps only the first three dash parts. getTodayYmd must
		// therefore return at least three dash-separated fields, or the index access throws.
		birthday = TimeUtils.getTodayYmd(); //获得默认当前年月日
		String ss[] = birthday.split("-");
		birthday = ss[0]+"-"+ss[1]+"-"+ss[2];
		childBirthDayDate.setText(birthday);

		
		
		
		http = new SettingsModel();
		httpRigster = new UserModel();
		dialog = new RotateDialog(this);
		Intent intent = getIntent();
		childId = intent.getStringExtra("childId");
		type = intent.getStringExtra("type"); 
		// A missing extra yields 0, which onResult treats as failure.
		ret = intent.getIntExtra("ret", 0);
		String deviceType = intent.getStringExtra("deviceType");
		String systemVisition = intent.getStringExtra("systemVisition");
		et_DeviceType.setText(deviceType);
		et_systemVisition.setText(systemVisition);
	}

	@Override
	protected void initEvents()
	{
		titleListener(this, listener); // 复写父类title点击事件
		btn_Complete.setOnClickListener(listener);
		editChildName.requestFocus();

		childParents.setOnCheckedChangeListener(childParentsListener);

		headGirl.setOnClickListener(listener);
		headBoy.setOnClickListener(listener);
		
		childBirthDay.setOnClickListener(listener);
	}

	RadioGroup.OnCheckedChangeListener childParentsListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
            case R.id.bind_child_father:
			   faOrMother = 1 ;
				break;
            case R.id.bind_child_mother:
            	faOrMother = 2 ;
				break;
			}
		}
	};
	/**
	 * Click Event Listener
	 */
	View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
            
			switch (view.getId())
			{
			case R.id.ll_back: // 左侧按钮
				SystemTool.hideKeyBoard(BindingActivity.this, et_DeviceName); // 隐藏键盘
				AppManager.getInstance().finish(BindingActivity.this);
				overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
				break;
			// The title's right "done" item submits the full profile without the child-count limit
			// that btn_Complete applies.
			case R.id.ll_right: // 右侧按钮
				childInfoCollection(); // 收集新注册的用户子才信息
				break;
			case R.id.bind_child_head_girl:
				headImg = 2;
				// bind_head_s_shape goes on the chosen avatar and bind_head_n_shape on the other,
				// so the highlighted image always matches headImg.
				headGirl.setBackgroundResource(R.drawable.bind_head_s_shape);
				headBoy.setBackgroundResource(R.drawable.bind_head_n_shape);
				break;
			case R.id.bind_child_head_boy:
				headImg = 1;
				headBoy.setBackgroundResource(R.drawable.bind_head_s_shape);
				headGirl.setBackgroundResource(R.drawable.bind_head_n_shape);
				break;
			case R.id.bind_child_birthday:
				selectBirthday();
				break;
			case R.id.btn_Complete:
				// Non-VIP accounts may submit here only while fewer than two children are stored
				// locally. For example, with childCount at 2 the request is skipped and
				// bind_fail_max is shown.
				if (app.isVip() || childCount < 2) {
					childName = editChildName.getText().toString().trim();
					if (StringUtils.isEmpty(childName)) {
						Toast.makeText(BindingActivity.this,
								getResourcesString(R.string.toast_login_donot),
								Toast.LENGTH_SHORT).show();
					} else {

						try {
							// Sends only the name, yet onResult still writes the current avatar,
							// role and birthday locally.
							http.UpdateChildName(childId, childName,
									app.getToken(), httpBack,
									BindingActivity.this);
						} catch (EmptyException e) {
							e.printStackTrace();
						}
					}
				} else {
					// 提示添加失败
					Toast(getResourcesString(R.string.bind_fail_max));
				}
			default:
				break;
			}
		}
	};
	
	/**
	 * Counts the rows ht_SelectChilds returns for the account. A null cursor leaves childCount at
	 * 0, so the limit check then passes.
	 */
	private void getChildCount(){
		SQLiteHelper db = new SQLiteHelper(BindingActivity.this);
		Cursor  cursor=db.ht_SelectChilds(app.getAccountId(), null);
		if(cursor!=null){				
			childCount = cursor.getCount();
		}
	}

	private void childInfoCollection()
	{
		childName = editChildName.getText().toString().trim();
		if (StringUtils.isEmpty(childName))
		{
			Toast.makeText(BindingActivity.this, getResourcesString(R.string.toast_login_donot), Toast.LENGTH_SHORT).show();
		}
		else
		{

			try
			{
				// headImg and faOrMother are sent as decimal strings; for example, the girl avatar
				// travels as "2". The two null arguments are passed through unchanged.
				http.UpdateChildNameNew(childId,null, childName, String.valueOf(headImg),birthday, String.valueOf(faOrMother),null,null,app.getToken(),httpBack, this);
			} catch (EmptyException e)
			{
				Log.e("httpBack 11" , "..空指针?");
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Presets the popup with the current birthday parts, so birthday must keep its three-part
	 * form. A date picked in the popup replaces both the field and the label. The keyboard is
	 * hidden after the popup opens.
	 */
	private void selectBirthday(){  
		final ChangeDatePopwindow mChangeBirthDialog = new ChangeDatePopwindow(
				this);
		String ss[] = birthday.split("-");
		mChangeBirthDialog.setDate(ss[0], ss[1], ss[2]);
		mChangeBirthDialog.showAtLocation(childBirthDay, Gravity.BOTTOM, 0, 0);
		mChangeBirthDialog
		.setBirthdayListener(new ChangeDatePopwindow.OnBirthListener() {
			@Override
			public void onClick(String year, String month, String day) {
				birthday = year + "-" + month + "-" + day;
				childBirthDayDate.setText(birthday); 
		   }
		});  
		SystemTool.hideKeyBoard(this, editChildName);
		
	}
}
