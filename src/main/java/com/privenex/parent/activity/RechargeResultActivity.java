/*
 * Confirmation screen with no data of its own. Both the title's back button and btn_done close it
 * with the finishing zoom animation.
 */
package com.privenex.parent.activity;

import android.os.Bundle;
import android.view.View;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;

/**
 * Shown after a recharge code has been accepted (RechargeActivity).
 */
public class RechargeResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_result);
        setTitle(this, getResourcesString(R.string.recharge_title), R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        // btn_done shares the back listener, so both exits behave the same way.
        findViewById(R.id.btn_done).setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any other id that reaches the listener does nothing, and the screen stays open.
            if (v.getId() == R.id.ll_back || v.getId() == R.id.btn_done) {
                AppManager.getInstance().finish(RechargeResultActivity.this);
                overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
            }
        }
    };
}
