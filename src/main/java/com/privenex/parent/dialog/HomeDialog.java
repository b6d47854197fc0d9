/*
 * Guide dialog. It picks guide images for the language returned by SystemTool.getLanguage, starts
 * looping sideways animations on the two arrow images, and offers two actions. The now action
 * opens MipcaActivityCapture with type HOME and leaves the dialog open; the later action dismisses
 * it. The theme-only constructor sets no view, so the fields and click wiring stay unset when that
 * constructor is used.
 */
package com.privenex.parent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privenex.parent.R;
import com.privenex.parent.utils.SystemTool;
import com.privenex.parent.zxing.MipcaActivityCapture;

public class HomeDialog extends Dialog {
	Context context;

	LinearLayout ll_now;
	LinearLayout ll_later;
	ImageView iv_home1;
	ImageView iv_home2;
	ImageView iv_left;
	ImageView iv_right;

	ImageView iv_addChild;

	public HomeDialog(Context context, String language) {
		super(context, R.style.custom_alert_dialog);
		this.context = context;
		View view = LayoutInflater.from(context)
				.inflate(R.layout.dialog_home1, null);

		ll_now = (LinearLayout) view.findViewById(R.id.ll_now);
		ll_later = (LinearLayout) view.findViewById(R.id.ll_later);

		iv_home1 = (ImageView) view.findViewById(R.id.iv_home1);
		iv_home2 = (ImageView) view.findViewById(R.id.iv_home2);
		iv_right = (ImageView) view.findViewById(R.id.iv_right);
		iv_left = (ImageView) view.findViewById(R.id.iv_left);

		iv_addChild = (ImageView) view.findViewById(R.id.iv_addChild);

		ll_now.setOnClickListener(listener);
		ll_later.setOnClickListener(listener);

		// Only the exact strings zh-cn and zh-tw select Chinese artwork: simplified or traditional
		// guide images, with the same Chinese step-1 image for both. Any other value falls back to
		// English.
		String lan = SystemTool.getLanguage(context,language);
		if ("zh-cn".equals(lan)) {
			iv_home1.setImageResource(R.drawable.guide_step2_parents_jianti);
			iv_home2.setImageResource(R.drawable.guide_step2_children_jianti);

			iv_addChild.setImageResource(R.drawable.guide_step1_chinese);

		} else if ("zh-tw".equals(lan)) {
			iv_home1.setImageResource(R.drawable.guide_step2_parents_fanti);
			iv_home2.setImageResource(R.drawable.guide_step2_children_fanti);

			iv_addChild.setImageResource(R.drawable.guide_step1_chinese);
		} else {
			iv_home1.setImageResource(R.drawable.guide_step2_parents_english);
			iv_home2.setImageResource(R.drawable.guide_step2_children_english);

			iv_addChild.setImageResource(R.drawable.guide_step1_english);
		}

		// The arguments are fromX, toX, fromY, toY in pixels, so this arrow shifts between 12 and
		// 25 px to the right. The cycle interpolator makes it oscillate, and 10000 repeats of 2000
		// ms keep it moving for about 5.5 hours.
		Animation anParent = new TranslateAnimation(12, 25, 0, 0);
		anParent.setDuration(2000);// 设置动画持续时间
		anParent.setRepeatCount(10000);// 设置重复次数

		anParent.setInterpolator(context, android.R.anim.cycle_interpolator);
		anParent.setFillAfter(true);
		iv_right.startAnimation(anParent);

		// Mirrors the right arrow: offsets from -12 to -25 move the left arrow leftwards with the
		// same timing.
		Animation anChild = new TranslateAnimation(-12, -25, 0, 0);
		anChild.setDuration(2000);// 设置动画持续时间
		anChild.setRepeatCount(10000);// 设置重复次数

		anChild.setInterpolator(context, android.R.anim.cycle_interpolator);
		anChild.setFillAfter(true);
		iv_left.startAnimation(anChild);

		setContentView(view);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Starting the scanner does not dismiss this dialog, so it is still showing when the
			// user comes back.
			case R.id.ll_now: {
				Intent intent = new Intent(context, MipcaActivityCapture.class);
				intent.putExtra("type", "HOME");
				context.startActivity(intent);
			}
				break;
			case R.id.ll_later:
				HomeDialog.this.dismiss();
				break;
			}
		}
	};

	/**
	 * 设置dialog的宽度
	 */
	@Override
	public void show() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Uses the wider SystemTool.getWideDialogW, not the getDialogW used by the smaller
		// dialogs.
		params.width = SystemTool.getWideDialogW(context);
		getWindow().setAttributes(params);
		super.show();
	}

	public HomeDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
