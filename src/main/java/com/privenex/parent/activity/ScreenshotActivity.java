/*
 * Displays the child's newest screenshot once a broadcast announces it. A receiver is registered
 * in initEvents for the action ACTION and unregistered in onDestroy. Each broadcast passes its
 * "hash" extra to showScreenshot, which hides the tips text and loads IMAGE_HOST followed by the
 * key into the image view with Glide. Nothing is fetched when the screen opens; an image appears
 * only after a broadcast.
 */
package com.privenex.parent.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.utils.StringUtils;

/**
 * Shows the child's latest screenshot (Home tile 10013). When the child's phone has uploaded one,
 * the push "screens_hot" reaches HomeActivity, which sends the broadcast "ScreenshotActivity"
 * with the image key in extra "hash"; the image is then loaded from the image host.
 */
public class ScreenshotActivity extends BaseActivity {

    /**
     * Must equal the action string the sender uses, or the receiver never fires.
     */
    private static final String ACTION = "ScreenshotActivity";
    /** Uploaded images are served under their key, as in HelpFeedbackDetailsActivity. */
    private static final String IMAGE_HOST = "http://images.example/";

    private ImageView iv_screenshot;
    private TextView tv_tips;

    /**
     * Kept in a field so that the same instance registered in initEvents can be unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showScreenshot(intent.getStringExtra("hash"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot);
        setTitle(this, getResourcesString(R.string.homepage_Screenshot), R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        iv_screenshot = (ImageView) findViewById(R.id.iv_screenshot);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        IntentFilter filter = new IntentFilter(ACTION);
        // The broadcast comes from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 an export flag can be given; RECEIVER_NOT_EXPORTED keeps broadcasts from
            // other apps out of this receiver.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Registration happens once, from onCreate through initEvents, so it pairs with this
        // single unregister for each instance.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void showScreenshot(String hash) {
        // A broadcast without a key changes nothing: the tips text, or the image already shown,
        // stays on screen.
        if (StringUtils.isEmpty(hash)) {
            return;
        }
        tv_tips.setVisibility(View.GONE);
        iv_screenshot.setVisibility(View.VISIBLE);
        // A later broadcast replaces the shown image. For example, key "abc" loads IMAGE_HOST +
        // "abc".
        Glide.with(this).load(IMAGE_HOST + hash).into(iv_screenshot);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_back) {
                AppManager.getInstance().finish(ScreenshotActivity.this);
                overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
            }
        }
    };
}
