/*
 * Account hub screen: each row id in ROWS opens the activity at the same index in SCREENS, and the
 * back button closes the hub. initEvents attaches one shared listener to every row, and that
 * listener finds the clicked row's index to pick the screen to start.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;

/**
 * The account hub opened from Home (iv_settings): one row for each account-side screen.
 */
public class MeActivity extends BaseActivity {

    /** Row ids and the screen each opens, in the order shown. */
    private static final int[] ROWS = {
            R.id.tv_me_child_phone, R.id.tv_me_account, R.id.tv_me_messages,
            R.id.tv_me_help_feedback, R.id.tv_me_purchase, R.id.tv_me_recharge,
            R.id.tv_me_share, R.id.tv_me_product, R.id.tv_me_settings};
    /**
     * Must stay parallel to ROWS, with the same length and order, because SCREENS[i] is chosen by
     * the index of the matching row id.
     */
    private static final Class<?>[] SCREENS = {
            ChildPhoneActivity.class, AccountManagementActivity.class, MessageCenterActivity.class,
            HelpFeedbackActivity.class, PurchaseActivity.class, RechargeActivity.class,
            ShareActivity.class, ProductDetailsActivity.class, SettingsActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        setTitle(this, getResourcesString(R.string.me_title), R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        for (int id : ROWS) {
            // Every id in ROWS must exist in activity_me; otherwise findViewById returns null and
            // this call throws.
            findViewById(id).setOnClickListener(listener);
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_back) {
                AppManager.getInstance().finish(MeActivity.this);
                overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                return;
            }
            // This is a linear search over the row ids. For example, a click on tv_me_recharge
            // matches i = 5 and starts RechargeActivity. An id that is not in ROWS starts nothing.
            for (int i = 0; i < ROWS.length; i++) {
                if (ROWS[i] == v.getId()) {
                    startActivity(new Intent(MeActivity.this, SCREENS[i]));
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    break;
                }
            }
        }
    };
}
