/*
 * Shows the settings screen with three rows: language choice, cache clearing and an about page.
 * One shared click listener handles all three rows and the title-bar back control. onCreate sets
 * the layout and title, then initViews looks up the rows before initEvents attaches the listener,
 * so this order must be kept. Clearing the cache runs on the click itself, then shows a one-second
 * spinner and a toast, and rewrites the cache-size label.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.UserModel;
import com.privenex.parent.utils.DataCleanManager;

public class SettingsActivity extends BaseActivity {

	private LinearLayout ll_Language;
	private LinearLayout ll_ClearCache;
	private LinearLayout ll_AboutPrivenex;
	private TextView tv_clearCache;

	private MApplication app;
	private HttpContract http;
	private RotateDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setTitle(this, getResources().getString(R.string.settings_set), R.drawable.common_icon_back, 0);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		app = (MApplication) getApplication();
		ll_Language = (LinearLayout) findViewById(R.id.ll_Language);
		ll_ClearCache = (LinearLayout) findViewById(R.id.ll_ClearCache);
		ll_AboutPrivenex = (LinearLayout) findViewById(R.id.ll_AboutPrivenex);
		tv_clearCache = (TextView) findViewById(R.id.tv_clearCache);
		http = new UserModel();
		dialog = new RotateDialog(this);
	}

	@Override
	protected void initEvents() {
		// The title bar's back control uses this same listener, which is why the switch also
		// handles R.id.ll_back.
		titleListener(this, listener);
		ll_Language.setOnClickListener(listener);
		ll_ClearCache.setOnClickListener(listener);
		ll_AboutPrivenex.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.ll_back:
				// 返回实现效果
				finish();
				AppManager.getInstance().finish(SettingsActivity.this);
				overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
				break;
			case R.id.ll_Language: // 切换语言
				intent = new Intent(SettingsActivity.this, LanguageActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
			case R.id.ll_ClearCache: // 清理缓存
				// This spinner is local to the click and hides the dialog field, so the delayed
				// runnable cancels exactly the one shown here.
				final RotateDialog dialog = new RotateDialog(SettingsActivity.this);
				dialog.show();
				DataCleanManager dcm = new DataCleanManager();// 创建清理缓存对象
				// Both cleanup calls finish on the main thread before the delay is posted, so the
				// spinner only runs after the work is already done.
				dcm.cleanInternalCache(SettingsActivity.this);// 清理内部缓存
				dcm.clearAllCache(SettingsActivity.this);
				Handler handler = new Handler();
				// The fixed 1000 ms delay keeps the spinner up for one second, however long
				// cleaning took, before it is dismissed and a toast confirms.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.cancel();
						Toast.makeText(SettingsActivity.this, getResourcesString(R.string.setting_clear_cache), Toast.LENGTH_SHORT).show();
					}
				}, 1000);
				// 刷新TextView缓存文件大小
				try {
					// The size is measured after the deletions above, so the label shows what
					// remains. If measuring throws, the label keeps its old text.
					String totalCacheSize = DataCleanManager.getTotalCacheSize(SettingsActivity.this);
					tv_clearCache.setText(totalCacheSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.ll_AboutPrivenex:
				intent = new Intent(SettingsActivity.this, AgreementActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				break;
			default:
				break;
			}
		}
	};
}
