/*
 * Shows a three-page intro pager with three indicator buttons, then moves the user on when the
 * third page's start action fires. initViews fills the fragment list before the adapter is
 * attached, and it listens for page changes to move the highlighted indicator. The start action
 * clears the first-run flag on the application. After a short delay it opens the login or home
 * screen, based on the stored account and its role.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.adapter.InterceptionRecordsAdapter;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.fragment.SplashFragment1;
import com.privenex.parent.fragment.SplashFragment2;
import com.privenex.parent.fragment.SplashFragment3;
import com.privenex.parent.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends FragmentActivity {

	private MApplication app;
	private ViewPager vp_pager;
	private Button btn_splashr1;
	private Button btn_splashr2;
	private Button btn_splashr3;

	private SplashFragment1 fragment1;
	private SplashFragment2 fragment2;
	private SplashFragment3 fragment3;

	private List<Fragment> list = new ArrayList<Fragment>();
	private InterceptionRecordsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().add(this);
		setContentView(R.layout.activity_splash);
		initViews();

	}

	private void initViews() {
		app = (MApplication) getApplication();
		btn_splashr1 = (Button) findViewById(R.id.btn_splashr1);
		btn_splashr2 = (Button) findViewById(R.id.btn_splashr2);
		btn_splashr3 = (Button) findViewById(R.id.btn_splashr3);

		vp_pager = (ViewPager) findViewById(R.id.vp_pager);
		// A limit of 3 covers all three pages, so every fragment stays loaded while swiping.
		vp_pager.setOffscreenPageLimit(3);
		vp_pager.setCurrentItem(0);
		// The first indicator is highlighted here because the page listener and the adapter are
		// only attached further down.
		setColor(0);
		adapter = new InterceptionRecordsAdapter(getSupportFragmentManager(), list);

		vp_pager.setOnPageChangeListener(changeListener);
		fragment1 = new SplashFragment1();
		// Fragments are added in display order, so a list index equals the page position that
		// setColor receives.
		list.add(fragment1);
		fragment2 = new SplashFragment2();
		list.add(fragment2);
		fragment3 = new SplashFragment3();
		list.add(fragment3);

		vp_pager.setAdapter(adapter);
		fragment3.setOnStartUpListener(new SplashFragment3.OnStartUpListener() {

			@Override
			public void onClick() {
				// The flag is cleared right away, before the 500 ms delay, so it is already false
				// when the jump happens.
				app.isFirst(false);
				startLogin();
			}
		});
	}

	/**
	 * 点击进入的页面
	 */
	private void startLogin() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent;
				// An empty account id means no saved login. Only a logged-in child account reaches
				// the home screen; the no-login and parent cases both open login. Every branch
				// finishes this screen, so Back does not return to the intro.
				if (StringUtils.isEmpty(app.getAccountId())) { // 未登陆
					// 跳入登陆界面

					intent = new Intent(SplashActivity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
					finish();

				} else { // 已登陆
					if (app.isChildren()) { // 已登陆并且身份为孩子身份
						// 跳入主界面
						intent = new Intent(SplashActivity.this, HomeActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);

					} else { // 已登陆并且身份为家长身份
						// 跳入登陆界面
						intent = new Intent(SplashActivity.this, LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
					}
					finish();

				}
			}
		}, 500);
	}

	/**
	 * 翻页监听
	 */
	ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setColor(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * 翻页改变色值
	 * 
	 * @param tag
	 */
	private void setColor(Integer tag) {
		// Each of positions 0 to 2 gives the focused drawable to one button and the plain one to
		// the other two; for example, position 1 highlights the second button. Any other value
		// leaves all backgrounds unchanged.
		if (tag == 0) {
			btn_splashr1.setBackgroundResource(R.drawable.btn_splashr_f_y);
			btn_splashr2.setBackgroundResource(R.drawable.btn_splashr_y);
			btn_splashr3.setBackgroundResource(R.drawable.btn_splashr_y);
		} else if (tag == 1) {
			btn_splashr1.setBackgroundResource(R.drawable.btn_splashr_y);
			btn_splashr2.setBackgroundResource(R.drawable.btn_splashr_f_y);
			btn_splashr3.setBackgroundResource(R.drawable.btn_splashr_y);
		} else if (tag == 2) {
			btn_splashr1.setBackgroundResource(R.drawable.btn_splashr_y);
			btn_splashr2.setBackgroundResource(R.drawable.btn_splashr_y);
			btn_splashr3.setBackgroundResource(R.drawable.btn_splashr_f_y);
		}
	}

}
