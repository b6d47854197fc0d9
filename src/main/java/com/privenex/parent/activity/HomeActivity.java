package com.privenex.parent.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.bean.Children;
import com.privenex.parent.bean.Home;
import com.privenex.parent.bean.Version;
import com.privenex.parent.client.ClientServer;
import com.privenex.parent.client.LocalService;
import com.privenex.parent.client.RomoteService;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.dialog.HomeDialog;
import com.privenex.parent.dialog.HomeShareDialog;
import com.privenex.parent.dialog.LockDialog;
import com.privenex.parent.dialog.OtherLoginDialog;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.dialog.SelectChildrenDialog;
import com.privenex.parent.dialog.UpdateManage;
import com.privenex.parent.model.HttpBack;
import com.privenex.parent.model.SettingsModel;
import com.privenex.parent.model.UserModel;
import com.privenex.parent.utils.AESHelper;
import com.privenex.parent.utils.ExternalSdUtils;
import com.privenex.parent.utils.HTLoger;
import com.privenex.parent.utils.InstallationId;
import com.privenex.parent.utils.ListUtils;
import com.privenex.parent.utils.MapUtils;
import com.privenex.parent.utils.RongYun;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.SystemTool;
import com.privenex.parent.view.DynamicWave;
import com.privenex.parent.view.HScrollView;
import com.privenex.parent.view.ScoreBoardView;
import com.privenex.parent.zxing.MipcaActivityCapture;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {

	private LinearLayout ll_title,ll_selectChild;
	private ImageView iv_settings;
	private HScrollView sv_view;
	private TextView tv_childName;
	private ImageView iv_lock;
	HomeDialog homeDialog;
	
	private RotateDialog dialog;
	
	private UpdateManage manager;
	
	private MApplication app;
	
	private HttpContract http;
	private HttpContract settingsHttp;
	
	private ScoreBoardView custom_view;
	private DynamicWave dw_wave;
	private RelativeLayout ll_meng;
	
	private JSONObject json;
	
	private Messenger messenger;
	private Messenger serviceMessenger;
	
	public static String deviceId; //id
	public static String childDeviceId; //对话框选择手机id
	
	private  Map<String, String> h_params = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppManager.getInstance().add(this);
		setContentView(R.layout.activity_home);
		
		initViews();
		initEvents();
		
		isVersion();
		if (app.isChildren()) {
			initSQLite();
		}
		
		initService();
		
		if(!ListUtils.isEmpty(lineList)) {
			lineList.clear();
		}
		
		app.mPushAgent.setMessageHandler(messageHandler);
		
		// A cached token is reused. Otherwise a new one is requested, and onResult caches it, so
		// later launches take the first branch.
		String rong_token = app.isRongToken();
		if(!StringUtils.isEmpty(rong_token)) {
			RongYun.connect(this, rong_token);
		}else {
			String deviceId = app.isDeviceId();
			
		
			try {
				http.getRongCloudImToken(deviceId,"1",httpBackRegDeveice, this);
			} catch (EmptyException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/* 获取融云token */
	ViewContract.View.ViewRegDevice httpBackRegDeveice = new ViewContract.View.ViewRegDevice() {
		
		@Override
		public void onFailure(String msg) {
			Log.e("home_ht", "---> onFailure");
		}
		
		@Override
		public void onToast(String msg) {
			Log.e("home_ht", "---> onToast");
		}
		
		@Override
		public void onResult(Map<String, Object> msg) {
			if(!MapUtils.isEmpty(msg)) {
				String rong_cloud_token = (String) msg.get("rong_cloud_token");
				// The token is stored before connecting so the next onCreate can skip the request.
				app.isRongToken(rong_cloud_token);
				RongYun.connect(HomeActivity.this, rong_cloud_token);
			}
		}
		
		@Override
		public void show() {}
		
		@Override
		public void cancel() {}
	};
	
	/**
	 * 获取未读消息数量
	 */
	private void getMessageCount() {
		String url = "https://api.example/parents/msg/unreadnum";
		
		try {
			json = new JSONObject();
			json.put("uid", app.getAccountId());
			json.put("u_token", app.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The uid and token are sent as JSON, encrypted with AESHelper, in a single form field
		// named "data". The "data" field of the response is decrypted with the same key.
		String data = AESHelper.encrypt(json.toString(),AESHelper.getKey());  
		// h_params is a shared field, so each call overwrites the same "data" entry.
		h_params.put("data", data);
		
		OkGo.<String>post(url)
		.tag(url)
		.params(h_params)
		.execute(new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				HttpBack hb = new Gson().fromJson(response.body(), HttpBack.class);
				// Only code 200 updates the dot. Any other code leaves it as it was.
				if(200 == hb.getCode()) {
					String data = AESHelper.decrypt(hb.getData(),AESHelper.getKey());
					Log.i("httpBack", "data = " + data);
					View view = findViewById(R.id.message_point);
					try {
						JSONObject json = new JSONObject(data);
						// The dot is shown only when all_num is greater than 0. A missing all_num
						// throws JSONException, which is caught, and the dot is left unchanged.
						if(json.get("all_num") != null && json.getInt("all_num") > 0) {
							view.setVisibility(View.VISIBLE);
						}else {
							view.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				Log.i("httpBack", "response = " + response.body());
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The home data, permissions, lock state and unread count are all reloaded each time the
		// activity comes back to the foreground.
		String lan = setLanguage();
		initData(lan);
		
		initPermission();
		
		try {
			settingsHttp.getChildInfo(app.isCurrentChildrenId(), app.getToken(), childInfoBack, this);
		} catch (EmptyException e) {
			e.printStackTrace();
		}
		
		getMessageCount();
	}
	
	//显示分享码
	private void shareDispaly() {
		//获取国际电话区号
		String number = getSharedPreferences("selectCountries",0).getString("number", null); 
		if(StringUtils.isEmpty(number)) {
			String lan = SystemTool.getLanguage(this,app.isLanguage());
			if(lan.equals("zh-cn")){
				popupDialog();
			}
		}else {
			if(number.equals("+86")) {
				popupDialog();
			}
		}
	}
	
	//弹出对话框
	private void popupDialog() {
		// The flag is saved before the dialog is shown, so the share dialog appears at most once
		// for as long as the flag stays stored.
		boolean isShare = app.readShare();
		if(!isShare) { 
			app.readShare(true);
			
			HomeShareDialog	dialog = null;

			if(dialog == null) {
				dialog = new HomeShareDialog(this);
			}
			
			dialog.show();
		}
	}
	
	//已有存储权限时重新写入安装id
	private void writeTo() {
		if (Build.VERSION.SDK_INT >= 23
				&& ActivityCompat.checkSelfPermission(app, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			Log.e("firstRequest", "...home没有读写权限");
			if(!app.isWriteExtra()) {
				if(ExternalSdUtils.saveData(InstallationId.id(this))) {
					Log.e("firstRequest", "...home文件重新写入成功");
					app.isWriteExtra(true);
				}else {
					Log.e("firstRequest", "...home文件重新写入失败");
				}
			}
		}
	}
	
	/**
	 * All three permissions are requested together with request code 11 whenever any one of them
	 * is missing.
	 */
	private void initPermission() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode==11){
            if (grantResults.length==2&&grantResults[0]==PackageManager.PERMISSION_GRANTED&&grantResults[1]==PackageManager.PERMISSION_GRANTED){
                Log.e("initPermission", "允许添加权限");
            } else{
                Log.e("initPermission", "拒接添加权限");
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
		
		// For request code 1232, the update download dialog opens only if every requested
		// permission was granted. manager must already be set by the version check.
		if(requestCode == 1232) { //write
			Log.i("parentapp", "REQUEST_EXTERNAL_STORAGE");
			if (verifyPermissions(grantResults)) {
				manager.showDownloadDialog();
            }
		}
		
	}
	
	/**
	 * Returns true only when no result is denied, so an empty array also returns true.
	 */
	private boolean verifyPermissions(int[] grantResults) {
		boolean isFlag = false;
		
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
            	return isFlag;
            }
        }
        isFlag = true;
        return isFlag;
	}
	
	private void initViews() {
		// app must be assigned first because the dialogs and views below read from it.
		this.app = (MApplication) getApplication();
		
		this.ll_title = (LinearLayout)findViewById(R.id.ll_title);
		this.ll_selectChild = (LinearLayout)findViewById(R.id.ll_selectChild);
		this.tv_childName = (TextView)findViewById(R.id.tv_childName);
		this.iv_settings = (ImageView)findViewById(R.id.iv_settings);
		this.sv_view = (HScrollView)findViewById(R.id.sv_view);
		this.iv_lock = (ImageView)findViewById(R.id.iv_lock);
		
		this.homeDialog = new HomeDialog(this,app.isLanguage());
		this.dialog = new RotateDialog(this);
		
		this.http = new UserModel();
		this.settingsHttp = new SettingsModel();
		
		this.custom_view = (ScoreBoardView) findViewById(R.id.custom_view);
		this.dw_wave = (DynamicWave) findViewById(R.id.dw_wave);
		
		tv_childName.setText(app.isCurrentChildrenName());
		ll_meng = (RelativeLayout)findViewById(R.id.ll_meng);
	}
	private void initEvents() {
		
		this.ll_selectChild.setOnClickListener(listener);
		this.iv_settings.setOnClickListener(listener);
		this.iv_lock.setOnClickListener(listener);
		
		this.iv_lock.setBackgroundResource(R.drawable.home_icon_lock);
		this.sv_view.setScrollViewListener(scrollViewListener);
		// Starting at the top keeps the title icons fully opaque, which matches the alpha set for
		// y=0 in scrollViewListener.
		this.sv_view.smoothScrollTo(0, 0);
		
	}
	
	private boolean isChildren = false;
	private void initData(String lan) {
		//判断是否有孩子
		isChildren = app.isChildren();
		if(SystemTool.checkNet(this)) { // 存在网络
			try {
				if(!ListUtils.isEmpty(lineList)) {
					lineList.clear();
				}
				// "-1" is sent when there is no child. Otherwise the id of the current child is
				// sent.
				String childrenId = "-1";
				if(isChildren) {
					childrenId = app.isCurrentChildrenId();
				}
				http.SelectHome(childrenId,lan,app.getToken(),httpBack, this);
			} catch (EmptyException e) {
				e.printStackTrace();
			}
		}else { // 无网络
			Toast.makeText(this, getResources().getString(R.string.tip_net_error), Toast.LENGTH_SHORT).show();
		}

		// The lock icon is drawn from the locally stored state. childInfoBack later corrects it from
		// the server.
		int lock = app.isLock(app.isCurrentChildrenId());
		if(lock == ClientServer.LOCK) { // lock
			iv_lock.setBackgroundResource(R.drawable.home_icon_lock);
		}else {// unlock
			iv_lock.setBackgroundResource(R.drawable.home_icon_unlock);
		}
		
		//添加孩子提醒
		if(isChildren) {
			if(app.isMengCengHome()) {
				ll_meng.setVisibility(View.GONE);
			}else {
				ll_meng.setVisibility(View.VISIBLE);
			}
		}else {
			homeDialog.show();
		}
		
	}
	
	/**
	 * 获取当前语言
	 * @return 
	 */
	private String setLanguage() {
		return SystemTool.getLanguage(this,app.isLanguage());
	}
	
	private void isVersion() {
		try {
			String version = getVersion();
			// Sends "1" together with the installed versionName, which is null if getVersion
			// fails.
			http.SelectVersionName("1",version,app.getToken(), httpVersion, this, app.isDeviceId());
		} catch (EmptyException e) {
			e.printStackTrace();
		}
	}
	
	/* 版本更新 */
	ViewContract.View.ViewHomeVersion<Version> httpVersion = new ViewContract.View.ViewHomeVersion<Version>() {
		
		@Override
		public void onResult(Version v) {
			if(v != null) {
				// is_force is passed to UpdateManage unchanged in both branches.
				if(v.getIs_force().equals("0")) {
					Log.e("httpBack", "v = " + v.getVersion() + ";" + v.getContent());
					manager = new UpdateManage(HomeActivity.this, "name", v.getVersion(), v.getDownload_url(), v.getIs_force(), v.getContent());
					manager.checkUpdate();
				}else {
					manager = new UpdateManage(HomeActivity.this, "name", v.getVersion(), v.getDownload_url(), v.getIs_force(), v.getContent());
					manager.checkUpdate();
				}
			}
		}
		
		@Override
		public void onFailure(String msg) {}
		
		@Override
		public void show() {}
		
		@Override
		public void cancel() {}
	};
	
	/**
	 *  获取版本号
	 * @return
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null when the package info cannot be read.
			return null;
		}
	}
	
	/**
	 * The table is seeded with one row per weekday (1..7) for each of the types "0" and "1". Each
	 * row allows 1440 minutes (24 × 60, a whole day) within the window 00:00-23:59. Seeding
	 * happens when the type "0" query does not return exactly 7 rows.
	 */
	private void initSQLite() {
		SQLiteHelper sql = new SQLiteHelper(this);
		Cursor cursor = sql.ht_SelectGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), null,"0");
		int count = cursor.getCount();
		if(count != 7) {
			for(int i = 1; i <= 7; i++){
				sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "0", String.valueOf(i), "1440", "00:00-23:59");
				sql.ht_InsertGameSocialSetTime(app.getAccountId(), app.isCurrentChildrenId(), "1", String.valueOf(i), "1440", "00:00-23:59");
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This unbind pairs with the bindService call in initService and must stay balanced with
		// it.
		unbindService(connection);
	}
	
	//service
	private void initService() {
		 // These ids are static so that other classes can read the current pair. They are set
		 // before setSocketUser receives them.
		 childDeviceId = app.isCurrentChildrenId();
		 deviceId = app.isDeviceId();

		app.setSocketUser(childDeviceId, deviceId); 
		
		Intent service = new Intent(this,LocalService.class); 
		// The service is both bound and started, so it keeps running after onDestroy unbinds it.
		bindService(service, connection, BIND_AUTO_CREATE);
		startService(service);
		
		Intent service1 = new Intent(this,RomoteService.class); 
		startService(service1);
	}
	
	private ServiceConnection connection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The handshake message has what=0 and replyTo set to a Messenger over handler, so the
			// service can post what=2 and what=3 back to this activity.
			serviceMessenger = new Messenger(service);
			messenger = new Messenger(handler);
			
			try {
				Message msg = new Message();
				msg.what = 0;
				msg.replyTo = messenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * For what=2, obj must be a numeric string; it is parsed and passed to setLiang on the wave
	 * view. For what=3, the child has disconnected, so the current child is stored as locked and
	 * the icon is changed to match.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				dw_wave.setLiang(Integer.parseInt((String)msg.obj));
				break;
			case 3:
				Toast.makeText(HomeActivity.this, "孩子断开连接！", Toast.LENGTH_SHORT).show();
				
				//设置加锁
				app.isLock(app.isCurrentChildrenId());
				app.isLock(ClientServer.LOCK, app.isCurrentChildrenId());
				
				iv_lock.setBackgroundResource(R.drawable.home_icon_lock);
				break;

			default:
				break;
			}
		}
	};
	private List<Home> lineList = new ArrayList<Home>();
	
	/* 加锁/解锁状态 */
	ViewContract.View.ViewChildInfo childInfoBack = new ViewContract.View.ViewChildInfo() {
		
				 
				@Override
				public void onSuccess(Object t) {
					// The payload has the form "<is_locked>#<second part>", and only the first
					// part is used. A payload with no '#' throws at xx[1]. The icon is painted
					// from the server value, that value is stored, and then the icon is painted
					// again from the stored value, so the screen always ends up matching what
					// isLock returns.
					if(!StringUtils.isEmpty(t.toString())) {
						String[] xx = t.toString().split("#");
						String is_locked = xx[0];
						String s = xx[1];

						Log.e("lockstate", "状态:  " + is_locked);
						if("0".equals(is_locked)) {//0：锁屏  1：解锁
							Log.e("lockstate", "加锁~");
							iv_lock.setBackgroundResource(R.drawable.home_icon_lock);
							
						}else {
							Log.e("lockstate", "解锁~");
							iv_lock.setBackgroundResource(R.drawable.home_icon_unlock);
						}
						app.isLock(Integer.parseInt(is_locked), app.isCurrentChildrenId());

						int lock = app.isLock(app.isCurrentChildrenId());
						if(lock == ClientServer.LOCK) { // lock
							Log.e("lockstate", "加锁1~");
							iv_lock.setBackgroundResource(R.drawable.home_icon_lock);
						}else {// unlock
							Log.e("lockstate", "解锁1~");
							iv_lock.setBackgroundResource(R.drawable.home_icon_unlock);
						}
						

						
					}
				}
				
				@Override
				public void onFailure(String msg) {}
			};
			
	/* 
	 * 孩子首页
	 * */
	ViewContract.View.ViewHome<List<Home>> httpBack = new ViewContract.View.ViewHome<List<Home>>() {
		
		@Override
		public void onSuccess(List<Home> list) {
			// lineList is only ever appended to here, so it must be cleared before every
			// SelectHome request, as initData does; otherwise tiles would repeat. Non-VIP users
			// get only the server entries with ispro "0" in the row, plus eight fixed grid tiles.
			// Tiles 4, 5 and 6 among them lead to PurchaseActivity. VIP users get every server
			// entry in the row plus five fixed tiles.
			List<Home> ll2 = new ArrayList<>();
			if(!ListUtils.isEmpty(list)) {
				
				if(!app.isVip()) { // false
					
					for(int i = 0; i < list.size(); i++) {
						String ispro = list.get(i).getIspro();
						Home home = list.get(i);
						if(ispro.equals("0")) {
							lineList.add(home);
						}
					}
					
					//添加
					Home h1 = new Home();
					h1.setTitle(getResources().getString(R.string.home_intercept_record));
					h1.setFuncId("4");
					h1.setImage("icon_decline");
					h1.setIspro("0");

					Home h2 = new Home();
					h2.setTitle(getResources().getString(R.string.title_activity_record));
					h2.setFuncId("5");
					h2.setImage("icon_monitor_n");
					h2.setIspro("1");
					
					Home h3 = new Home();
					h3.setTitle(getResources().getString(R.string.homepage_group_time));
					h3.setFuncId("6");
					h3.setImage("icon_game_n");
					h3.setIspro("1");
					
					Home h4 = new Home();
					h4.setTitle(getResources().getString(R.string.location_title));
					// The funcIds 10011 to 10015 must match the cases in modularListener. The
					// image keys must match the names checked in setImageResource and setGridList,
					// or the tile gets no icon and keeps its lock badge.
					h4.setFuncId("10011");
					h4.setImage("icon_location");
					
					Home h5 = new Home();
					h5.setTitle(getResources().getString(R.string.homepage_Intercom));
					h5.setFuncId("10012");
					h5.setImage("icon_intercom");
					
					Home h6 = new Home();
					h6.setTitle(getResources().getString(R.string.homepage_Screenshot));
					h6.setFuncId("10013");
					h6.setImage("yuanchengjieping");
					
					Home h7 = new Home();
					h7.setTitle(getResources().getString(R.string.homepage_xiongshequ));
					h7.setFuncId("10014");
					h7.setImage("xiongshequ");
					
					Home h8 = new Home();
					h8.setTitle(getResources().getString(R.string.homepage_xiongtoutiao));
					h8.setFuncId("10015");
					h8.setImage("xiongtoutiao");
					
					ll2.add(h1);
					ll2.add(h2);
					ll2.add(h3);
					ll2.add(h4);
					ll2.add(h5);
					ll2.add(h6);
					ll2.add(h7);
					ll2.add(h8);
				}else {
					
					lineList.addAll(list);
					
					//添加
					Home h4 = new Home();
					h4.setTitle(getResources().getString(R.string.location_title));
					h4.setFuncId("10011");
					h4.setImage("icon_location");
					
					Home h5 = new Home();
					h5.setTitle(getResources().getString(R.string.homepage_Intercom));
					h5.setFuncId("10012");
					h5.setImage("icon_intercom");
					
					Home h6 = new Home();
					h6.setTitle(getResources().getString(R.string.homepage_Screenshot));
					h6.setFuncId("10013");
					h6.setImage("yuanchengjieping");
					
					Home h7 = new Home();
					h7.setTitle(getResources().getString(R.string.homepage_xiongshequ));
					h7.setFuncId("10014");
					h7.setImage("xiongshequ");
					
					Home h8 = new Home();
					h8.setTitle(getResources().getString(R.string.homepage_xiongtoutiao));
					h8.setFuncId("10015");
					h8.setImage("xiongtoutiao");
					
					ll2.add(h4);
					ll2.add(h5);
					ll2.add(h6);
					ll2.add(h7);
					ll2.add(h8);
				}
				
			}
			
			// When the server returns an empty list, neither the row nor the grid is rebuilt, so
			// the views from the previous load stay on screen.
			if(!ListUtils.isEmpty(lineList)) {
				setListData(lineList);
			}
			
			if(!ListUtils.isEmpty(ll2)) {
				LinearLayout ll_gridList = (LinearLayout)findViewById(R.id.ll_gridList);
				setGridList(ll_gridList, ll2);
			}
			
		}
		
		@Override
		public void onResult(String msg) {
			if(!StringUtils.isEmpty(msg)) {
				String[] time = msg.split("#");
				// The message has the form "a#b" and the two parts are passed to setNumber in
				// reverse order. For example, "30#120" calls setNumber("120", "30"). A message
				// without '#' throws.
				custom_view.setNumber(time[1], time[0]);
			}
		}
		
		@Override
		public void onFailure(String msg) {
			if(!StringUtils.isEmpty(msg)) {
				Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void show() {
			dialog.show();
		}
		
		@Override
		public void cancel() {
			if(dialog != null) {
				dialog.cancel();
			}
		}
	};
	
			 
	View.OnClickListener modularListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the funcId string set by setListData or setGridList. A non-numeric tag
			// throws NumberFormatException. Any number without a case, including the "0" used for
			// an empty funcId, opens the coming-soon dialog.
			String tag = view.getTag().toString();
			int xx = Integer.parseInt(tag);
			switch (xx) {
			case 1: //应用限制
				startActivity(new Intent(HomeActivity.this, AppsRestrictsActivity.class));
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
			case 2: // 通讯录
				startActivity(new Intent(HomeActivity.this, ContactsListActivity.class));
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
			case 3: // 浏览限制
				startActivity(new Intent(HomeActivity.this, MarkerListActivity.class));
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
			case 4: // 拦截记录
					boolean vip = app.isVip();
					if(vip) {
						startActivity(new Intent(HomeActivity.this, InterceptionRecordsActivity.class));
						overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
					}else {
						startActivity(new Intent(HomeActivity.this, PurchaseActivity.class));
						overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
					}
				
				
				break;
			case 5: // 活动记录
				
				if(app.isVip()){
					startActivity(new Intent(HomeActivity.this, ActivityRecordActivity.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				}else{
					startActivity(new Intent(HomeActivity.this, PurchaseActivity.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				}
				
				break;
			case 6: // 游戏时间
				
				if(app.isVip()){
					startActivity(new Intent(HomeActivity.this, GameSocialRestrictsActivity.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				}else{
					startActivity(new Intent(HomeActivity.this, PurchaseActivity.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				}
				
				
				break;
			case 10011: // 定位
				
				if(app.isVip()) {
					startActivity(new Intent(HomeActivity.this, GoogleMapActivity.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				}else {
					startActivity(new Intent(HomeActivity.this, PurchaseActivity.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				}
				
				
				break;
			case 10012: // 对讲
				startActivity(new Intent(HomeActivity.this, ChatActivity.class));
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
			case 10013: // 截屏
				
				if(app.isVip()) {
					startActivity(new Intent(HomeActivity.this, ScreenshotActivity.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				}else {
					startActivity(new Intent(HomeActivity.this, PurchaseActivity.class));
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				}
				
				break;
			case 10014: // 雄社区
				Intent caipiao = new Intent(HomeActivity.this, TestWebActivity.class);
				caipiao.putExtra("action", "xiongshequ");
				startActivity(caipiao);
				
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
			case 10015: // 雄头条
				Intent xiongtoutiao = new Intent(HomeActivity.this, TestWebActivity.class);
				xiongtoutiao.putExtra("action", "xiongtoutiao");
				startActivity(xiongtoutiao);
				
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
				

			default:
				kaifazhong();
				break;
			}
		}
	};
	
	/**
	 * 设置显示项目 横向平铺
	 * @param list
	 */
	private void setListData(List<Home> list) {
		HTLoger.debugLog(getClass().getName(), "list.size() = "  + String.valueOf(list.size()));
		LinearLayout ll_lineList = (LinearLayout)findViewById(R.id.ll_lineList);
		ll_lineList.removeAllViews();
		for(int i = 0; i < list.size(); i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.layout_item, null);
			setImageResource((ImageView)v.findViewById(R.id.iv_img), list.get(i).getImage());
			((TextView)v.findViewById(R.id.tv_name)).setText(list.get(i).getTitle());
			((TextView)v.findViewById(R.id.tv_detailTitle)).setText(list.get(i).getDetailTitle());
			String count = list.get(i).getCount();
			// The pattern "[0-9]*" also matches an empty string, so an empty count is shown as
			// blank rather than "0". A count such as "1.5" fails the match and is shown as "0". A
			// null count throws inside matcher.
			Pattern p = Pattern.compile("[0-9]*"); 
	        Matcher m = p.matcher(count); 
	        
			if(m.matches()) {
				((TextView)v.findViewById(R.id.tv_count)).setText(list.get(i).getCount());
				((TextView)v.findViewById(R.id.tv_orderNum)).setText(count);
			}else {
				((TextView)v.findViewById(R.id.tv_count)).setText("0");
				((TextView)v.findViewById(R.id.tv_orderNum)).setText("0");
			}
			
			String id = list.get(i).getFuncId();
			v.setTag(id);
			v.setOnClickListener(modularListener);
			ll_lineList.addView(v);
		}
	}
	
	/**
	 * 设置显示项目 平铺两列
	 * @param layout
	 * @param ll
	 */
	private void setGridList(LinearLayout layout,List<Home> ll) {
		layout.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins, and the item margins below, are raw pixels, not dp.
		layoutParams.setMargins(4, 3, 4, 3);
		
		LinearLayout horizLL = null;
		
		for(int i = 0; i < ll.size(); i++) {
			
			View view = LayoutInflater.from(this).inflate(R.layout.layout_home_item, null);
			LinearLayout.LayoutParams itemParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    // Weight 1 makes the two tiles in a row share its width.
		    itemParams.weight = 1.0f;
		    itemParams.setMargins(5, 5, 5, 5);
		    view.setLayoutParams(itemParams);
		    
		  //图片
		    setImageResource((ImageView)view.findViewById(R.id.iv_img), ll.get(i).getImage());
			// The intercom tile always hides its lock badge and shows the unread dot when the chat
			// library reports more than 0 unread messages for the current child. The location and
			// screenshot tiles hide the lock only for VIP users. The two web tiles always hide it,
			// and every other tile keeps it.
			if (ll.get(i).getImage().equals("icon_intercom")) { //对讲
				((ImageView) view.findViewById(R.id.iv_lock)).setVisibility(View.GONE);
				
				//未读消息数量
				int count = RongYun.getUnreadCount(app.isCurrentChildrenId());
				if(count > 0) {
					((ImageView) view.findViewById(R.id.iv_weidu)).setVisibility(View.VISIBLE);
				}
				Log.e("count", String.valueOf(count));
			}else {
				if(ll.get(i).getImage().equals("icon_location")) { //定位
					if(app.isVip()) {
						((ImageView) view.findViewById(R.id.iv_lock)).setVisibility(View.GONE);
					}
				}else if(ll.get(i).getImage().equals("yuanchengjieping")) { // 截屏
					if(app.isVip()) {
						((ImageView) view.findViewById(R.id.iv_lock)).setVisibility(View.GONE);
					}
				}else if(ll.get(i).getImage().equals("xiongtoutiao")) { //雄头条
					((ImageView) view.findViewById(R.id.iv_lock)).setVisibility(View.GONE);
				}else if(ll.get(i).getImage().equals("xiongshequ")) {//雄社区
					((ImageView) view.findViewById(R.id.iv_lock)).setVisibility(View.GONE);
				}
			}
			
			
			//文字
			((TextView)view.findViewById(R.id.tv_name)).setText(ll.get(i).getTitle());
			
			//tag
			if(!StringUtils.isEmpty(ll.get(i).getFuncId())) {
				view.setTag(ll.get(i).getFuncId());
			}else {
				view.setTag("0");
			}
			view.setOnClickListener(modularListener);
			
		    //水平方向
			if (i % 2 == 0) {// 偶数项开始新的一行
				horizLL = new LinearLayout(this);
				horizLL.setOrientation(LinearLayout.HORIZONTAL);
				horizLL.setLayoutParams(layoutParams);
			}
			
		    horizLL.addView(view);
		    
		    if(i % 2 == 0) {
		    	if((i == ll.size() - 1) || (i % 2 != 0)) {
		    		View v = new View(this);
			    	v.setLayoutParams(itemParams);
			    	horizLL.addView(v);
		    	}
		    	layout.addView(horizLL);
		    }
		}
	}
	
	/**
	 * 开发中弹出框
	 */
	private void kaifazhong() {
		OtherLoginDialog dialog = new OtherLoginDialog(this);
		dialog.setText(getResources().getString(R.string.tip_fun_comingsoon));
		dialog.setOtherLoginListener(new OtherLoginDialog.OtherLoginListener() {
			
			@Override
			public void done() {
				dialog.dismiss();
				
			}
		});
		dialog.show();
	}
	
	
	
	/**
	 * Decline, monitor and game tiles use different drawables depending on VIP status. An unknown
	 * key leaves the image from the layout in place.
	 */
	private void setImageResource(ImageView iv,String image) {
		boolean is = app.isVip();
		if(image.equals("icon_app")) {//应用控制
			iv.setImageResource(R.drawable.icon_app_white);
		}else if(image.equals("icon_speeddial")) { //通讯录
			iv.setImageResource(R.drawable.home_icon_speeddial);
		}else if(image.equals("icon_browsing_n")) {//浏览
			iv.setImageResource(R.drawable.home_icon_browsing_l);
		}else if(image.equals("icon_decline")) { //拦截记录
			if(is) {
				iv.setImageResource(R.drawable.home_icon_decline);
			}else {
				iv.setImageResource(R.drawable.home_icon_decline_blue);
			}
		}else if(image.equals("icon_monitor_n")) { //活动记录
			if(is) {
				iv.setImageResource(R.drawable.icon_monitor_white);
			}else {
				iv.setImageResource(R.drawable.icon_monitor_n);
			}
		}else if(image.equals("icon_game_n")) {//游戏时间
			if(is) {
				iv.setImageResource(R.drawable.home_icon_game_white);
			}else {
				iv.setImageResource(R.drawable.home_icon_game_n);
			}
		}else if(image.equals("icon_location")) { //定位
			iv.setImageResource(R.drawable.home_icon_location_blue);
		}else if(image.equals("icon_intercom")) { //对讲
			iv.setImageResource(R.drawable.home_icon_intercom_blue);
		}else if(image.equals("yuanchengjieping")) { //截屏
			iv.setImageResource(R.drawable.yuanchengjieping);
		}else if(image.equals("xiongshequ")) {//雄社区
			iv.setImageResource(R.drawable.xiongshequ);
		}else if(image.equals("xiongtoutiao")) { //雄头条
			iv.setImageResource(R.drawable.xiongtoutiao);
		}
			
	}
	
	/**
	 * 锁命令
	 */
	private void lock() {
		
		// The locally stored state picks which of the two command codes is sent. The stored state
		// and the icon are not changed here. They flip only when httpBackLock receives "200".
		String l = "";
		int lock = app.isLock(app.isCurrentChildrenId());
		if(lock == ClientServer.LOCK) { // lock
			l = "66656";
			
		}else {// unlock
			l = "77757";
			
		}
		
		try {
			http.command(app.isCurrentChildrenId(), l, app.getToken(), httpBackLock, this);
		} catch (EmptyException e) {
			e.printStackTrace();
		}
	}
	
	ViewContract.View.ViewCommand httpBackLock = new ViewContract.View.ViewCommand() {
		
		@Override
		public void onSuccess(Object t) {
			Log.e("lockstate", "code = " + t.toString());
			// The server answer is compared as a string. "200" flips the stored lock state for the
			// current child. "1038" and "1039" show their own toasts. Any other code changes
			// nothing.
			if("200".equals(t)) {
				
				int lock = app.isLock(app.isCurrentChildrenId());
				if(lock == ClientServer.LOCK) { // lock
					Log.e("lockstate", "正在解锁...");
					app.isLock(ClientServer.UNLOCK,app.isCurrentChildrenId());
					iv_lock.setBackgroundResource(R.drawable.home_icon_unlock);
					
				}else {// unlock
					Log.e("lockstate", "正在加锁...");
					app.isLock(ClientServer.LOCK,app.isCurrentChildrenId());
					iv_lock.setBackgroundResource(R.drawable.home_icon_lock);
					
				}
			}else if("1038".equals(t)) {
				Toast.makeText(HomeActivity.this, getResources().getString(R.string.tishixiezai_kaiguan), Toast.LENGTH_SHORT).show();
			}else if("1039".equals(t)) {
				Toast.makeText(HomeActivity.this, getResources().getString(R.string.tishixiezai_kaiguan_tips), Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onFailure(String msg) {}
		
		
	};
	
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_selectChild:
				getChilds();
				break;
			case R.id.iv_settings:	
				startActivity(new Intent(HomeActivity.this, MeActivity.class));
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
			case R.id.iv_lock: //加锁/解锁
				
				if(isChildren) {
					//添加孩子时 正常用
					goLock();
				}else {
					homeDialog.show();
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 锁
	 */
	private void goLock() {
		// Unlocking requires a password that is stored locally per user and must be at least 6
		// characters long. If none is stored yet, the first entry becomes the password and the
		// command is sent right away. Locking sends the command with no password prompt.
		int lock = app.isLock(app.isCurrentChildrenId());
		
		if(lock == ClientServer.LOCK) {//已经锁屏
			SQLiteHelper db = new SQLiteHelper(this);
			final String pp = db.ht_selectLockPass(app.getAccountId());
			String title,text,text1;
			if(pp == null) {
				title = getResources().getString(R.string.set_unlock_password);
				text = getResources().getString(R.string.set_unlock_message);
				text1 = getResources().getString(R.string.set_unlock_message);
				
			}else {
				title = getResources().getString(R.string.enter_unlock_password);
				text = getResources().getString(R.string.enter_unlock_message);
				text1 = getResources().getString(R.string.enter_unlock_message);
			}
			
			LockDialog dialog = new LockDialog(this);
			dialog.setTitle(title, text, text1);
			dialog.setOnClick(new LockDialog.onClick() {
				
				@Override
				public void done(String pass) {
					if(!StringUtils.isEmpty(pass) && pass.length() >= 6) {
						
						if(pp == null) {
							db.ht_addLockPass(app.getAccountId(), pass);
							
							lock();
						}else {
							if(pass.equals(pp)) {
								lock();
							}else {
								Toast.makeText(HomeActivity.this, getResources().getString(R.string.pass_error), Toast.LENGTH_SHORT).show();
							}
						}
					}else {
						Toast.makeText(HomeActivity.this, getResources().getString(R.string.enter_unlock_password), Toast.LENGTH_SHORT).show();
					}
				}
			});
			dialog.show();
		}else {//加锁命令
			lock();
		}
		
	}
	
	/**
	 * 获取孩子信息
	 */
	private void getChilds() {
		// The picker list is built from the local database, and the int childId column becomes the
		// device id string. The dialog returns a position in this list, or -1 to open the QR
		// scanner and add a child.
		List<Children> list = new ArrayList<Children>();
		SQLiteHelper db = new SQLiteHelper(this);
		Cursor cursor = db.ht_SelectChilds(app.getAccountId(), null);
		while(cursor.moveToNext()) {
			Children cd = new Children();
			Integer childId = cursor.getInt(cursor.getColumnIndex("childId"));
			cd.setDevice_id(String.valueOf(childId));
			String childName = cursor.getString(cursor.getColumnIndex("childName"));
			if(!StringUtils.isEmpty(childName)) {
				cd.setName(childName);
			}
			list.add(cd);
		}
		
		SelectChildrenDialog dialog = new SelectChildrenDialog(this, list,app.isCurrentChildrenId());
		dialog.setSelectChildrenListener(new SelectChildrenDialog.SelectChildrenListener() {
			
			@Override
			public void OnClick(Integer tag) {
				if(tag == -1) {//添加孩子
					Intent intent = new Intent(HomeActivity.this,MipcaActivityCapture.class);
					intent.putExtra("type", "HOME");
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				}else {
					//切换孩子
					app.isCurrentChildrenId(list.get(tag).getDevice_id());
					app.isCurrentChildrenName(list.get(tag).getName());
					tv_childName.setText(app.isCurrentChildrenName());
					
					// The icon is reset to locked before initData repaints it from the stored
					// state of the newly selected child.
					iv_lock.setBackgroundResource(R.drawable.home_icon_lock);
					
					String lan = setLanguage();
					initData(lan);
					
				}
				
			}
		});
		
		dialog.showAsDropDown(ll_selectChild);
	}
	
	//有孩子提醒
	public void onMengCengListener(View v) {
		
	}
	
	//有孩子提醒
	public void onMengCeng(View v) {
		// The flag is saved so the overlay stays hidden on later visits.
		app.isMengCengHome(true);
		ll_meng.setVisibility(View.GONE);
	}
	
	//滑动监听
	HScrollView.ScrollViewListener scrollViewListener = new HScrollView.ScrollViewListener() {
		
		@Override
		public void onScrollChanged(HScrollView scrollView, int x, int y, int oldx,int oldy) {
			
			// The title icons fade as the page scrolls, with alpha = 255 - 3*y clamped to 0..255.
			// For example, y=0 gives 255, y=40 gives 135, and y≥85 gives 0. The children at
			// indexes 0, 1, 3 and 4 of ll_title are reached by position, so their order in the
			// layout must not change. Index 2 is never faded.
			int yy = y * 3;
			
			if (yy <= 0) {
				//第一个 iv_menu
				((ImageView)ll_title.getChildAt(0)).getBackground().setAlpha(255);
				//设置
				LinearLayout ll1 = (LinearLayout)ll_title.getChildAt(1);
				((TextView)ll1.getChildAt(0)).setTextColor(Color.argb(255, 255, 255, 255));
				((ImageView)ll1.getChildAt(1)).getBackground().setAlpha(255);
				
				//锁
				((ImageView)ll_title.getChildAt(3)).getBackground().setAlpha(255);
				//设置
				RelativeLayout ll4 = (RelativeLayout)ll_title.getChildAt(4);
				((ImageView)ll4.getChildAt(0)).getBackground().setAlpha(255);
				ll4.getChildAt(1).getBackground().setAlpha(255);
			} else if ((yy > 0) && (yy <= 255)) {
				//第一个 iv_menu
				((ImageView)ll_title.getChildAt(0)).getBackground().setAlpha(255-yy);
				
				//设置
				LinearLayout ll1 = (LinearLayout)ll_title.getChildAt(1);
				((TextView)ll1.getChildAt(0)).setTextColor(Color.argb(255-yy, 255, 255, 255));
				((ImageView)ll1.getChildAt(1)).getBackground().setAlpha(255-yy);
				
				//锁
				((ImageView)ll_title.getChildAt(3)).getBackground().setAlpha(255-yy);
				//设置
				RelativeLayout ll4 = (RelativeLayout)ll_title.getChildAt(4);
				((ImageView)ll4.getChildAt(0)).getBackground().setAlpha(255-yy);
				
				
				ll4.getChildAt(1).getBackground().setAlpha(255-yy);
			} else if (yy > 255) {
				//第一个 iv_menu
				((ImageView)ll_title.getChildAt(0)).getBackground().setAlpha(0);
				//设置
				LinearLayout ll1 = (LinearLayout)ll_title.getChildAt(1);
				((TextView)ll1.getChildAt(0)).setTextColor(Color.argb(0, 255, 255, 255));
				((ImageView)ll1.getChildAt(1)).getBackground().setAlpha(0);
				
				//锁
				((ImageView)ll_title.getChildAt(3)).getBackground().setAlpha(0);
				//设置
				RelativeLayout ll4 = (RelativeLayout)ll_title.getChildAt(4);
				((ImageView)ll4.getChildAt(0)).getBackground().setAlpha(0);

				ll4.getChildAt(1).getBackground().setAlpha(0);
			}
		}
	};
	
	/**
	 * 友盟推送
	 */
	UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			// The route is chosen by the "code" field. A payload without "code", or a "fb_reply"
			// payload without "fb_id", throws JSONException, which is caught, so nothing opens.
			@Override
		    public void dealWithCustomAction(Context context, UMessage msg) {
			
			try {
				JSONObject js = new JSONObject(msg.custom);
				Log.e("fdsfsfd","fsfsf   " +  msg.custom);
				String code = js.getString("code");
				
				if("bookmark_review".equals(code)) {
					Log.e("fdsfsfd","2222   ");
					Intent intent = new Intent(HomeActivity.this,MarkerListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					
				}else if("fb_reply".equals(code)) {
			
					Log.e("fdsfsfd","1111");
					Intent intent = new Intent(HomeActivity.this,HelpFeedbackDetailsActivity.class);
					
					String fd_id = js.getString("fb_id");
					intent.putExtra("id", fd_id);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				Log.e("fdsfsfd","8888");
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("fdsfsfd","8888   " + e.getMessage());
			}
			
			
		    }
	};
	
	UmengMessageHandler messageHandler = new UmengMessageHandler(){
	        
	    @Override
	    public Notification getNotification(Context context, UMessage msg) {
	    	Log.e("fsfsfs", "异地登录");
	    	View view = findViewById(R.id.message_point);
	    	view.setVisibility(View.VISIBLE);
	    	if(msg.custom != null && msg.custom.equals("other_login")) {
	    		Activity aty = AppManager.getInstance().topActivity();
	    		if(aty != null) {
	    			app.isOtherLogin(1022);
    				app.setUser(null, null);
	        		AppManager.getInstance().finishOthers(aty.getClass());
	        		startActivity(new Intent(AppManager.getInstance().topActivity(), LoginActivity.class));
	        		AppManager.getInstance().finish(aty);
	    			
	    		}
	    		
	    		
	    	}else {
	    		try {
	    			JSONObject js = new JSONObject(msg.custom);
	    			String code = js.getString("code");
	    			
	    			if("bookmark_review".equals(code)) { //浏览审批
	    				// The click handler is installed only when one of these two codes arrives.
	    				// The route is read from the payload again when the notification is
	    				// clicked.
	    				app.mPushAgent.setNotificationClickHandler(notificationClickHandler);
		    		}else if("fb_reply".equals(code)) { //帮助与反馈
		    			app.mPushAgent.setNotificationClickHandler(notificationClickHandler);
		    		}else if("screens_hot".equals(code)) {//截屏
		    			Intent intent = new Intent();
		    			intent.setAction("ScreenshotActivity");
		    			intent.putExtra("hash", js.getString("hash"));
		    			sendBroadcast(intent);
		    			
		    		}else if("lock_and_unlock".equals(code)) { //加锁/解锁
		    			Log.e("parentapp", "lock_and_unlock");
		    			
		    			String lock_status = js.getString("lock_status");
		    			String device_id = js.getString("device_id");
		    			// For the child shown on screen, the new state is stored and the icon is
		    			// updated through runOnUiThread. For any other child, only the stored
		    			// state is updated.
		    			if(app.isCurrentChildrenId().equals(device_id)) {
		    				if("0".equals(lock_status)) {//已经加锁
		    					Log.e("parentapp", "lock");
		    					runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										//设置加锁
										app.isLock(ClientServer.LOCK,app.isCurrentChildrenId());
										iv_lock.setBackgroundResource(R.drawable.home_icon_lock);
									}
								});
		    					
		    				}
		    				if("1".equals(lock_status)) {
		    					Log.e("parentapp", "unlock");
		    					runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										//设置解锁
										app.isLock(ClientServer.UNLOCK,app.isCurrentChildrenId());
										iv_lock.setBackgroundResource(R.drawable.home_icon_unlock);
									}
								});
		    					
		    				}
		    			}else {
		    				
		    				if("0".equals(lock_status)) {//已经加锁
		    					app.isLock(ClientServer.LOCK, device_id);
		    				}
		    				if("1".equals(lock_status)) {
		    					app.isLock(ClientServer.UNLOCK, device_id);
		    				}
		    			}
		    		} 
	    		} catch (JSONException e) {
					e.printStackTrace();
				}
	    		
	    	}
	    	
	    	return super.getNotification(context, msg);
	    }
	 };
	
	
	// 双击退出
	private long mExitTime = 0; // 用来判断用户双击的时间

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first Back press always shows the toast. A second
			// press within 2000 ms finishes the activity.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, getResources().getString(R.string.app_quit), Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
