/*
 * Shows the account's user name and offers two actions: opening ModifyPasswordActivity, and
 * setting an unlock password through a LockDialog. onCreate sets the layout and title, then
 * initViews binds the views and fills the ID field from MApplication, and initEvents attaches one
 * shared click listener. That listener picks its action by the clicked view's id. The
 * lock-password path ends in a dialog callback that checks the entry and writes it through
 * SQLiteHelper.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.dialog.LockDialog;
import com.privenex.parent.utils.StringUtils;

public class AccountManagementActivity extends BaseActivity {
    private LinearLayout ll_ModifyPassword, ll_lockPass;
    private EditText et_PrivenexID;
    private MApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);
        setTitle(this, getResources().getString(R.string.title_account_management), R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        app = (MApplication) getApplication();
        et_PrivenexID = (EditText) findViewById(R.id.et_PrivenexID);
        ll_ModifyPassword = (LinearLayout) findViewById(R.id.ll_ModifyPassword);
        ll_lockPass = (LinearLayout) findViewById(R.id.ll_lockPass);
        // Read once at creation; nothing in this class updates the field afterwards.
        String email = app.getUserName();
        et_PrivenexID.setText(email);
    }

    @Override
    protected void initEvents() {
        // Title bar clicks go to the same listener as the two rows, which is how its ll_back case
        // is reached, since ll_back is not registered anywhere else in this class.
        super.titleListener(this, listener);
        ll_ModifyPassword.setOnClickListener(listener);
        ll_lockPass.setOnClickListener(listener);
    }

    /**
     * 监听
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
                    // Closes this screen through AppManager and plays the closing zoom pair, the
                    // counterpart of the zoom_in/zoom_out pair used when opening
                    // ModifyPasswordActivity.
                    AppManager.getInstance().finish(AccountManagementActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.ll_ModifyPassword:
                    Intent intent = new Intent(AccountManagementActivity.this, ModifyPasswordActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    break;
                case R.id.ll_lockPass:
                    // A new dialog and callback are built on every tap, so no state carries over
                    // from an earlier attempt.
                    LockDialog lockDialog = new LockDialog(AccountManagementActivity.this);
                    String tip = getResources().getString(R.string.set_unlock_password);
                    String message = getResources().getString(R.string.set_unlock_message);
                    lockDialog.setTitle(tip, message, null);
                    lockDialog.setOnClick(new LockDialog.onClick() {
                        @Override
                        public void done(String login) {
                            // Only a non-empty entry of at least six characters is saved: "abc123"
                            // is stored, while "12345" shows the enter_unlock_password toast and
                            // writes nothing.
                            if (!StringUtils.isEmpty(login) && login.length() >= 6) {
                                SQLiteHelper db = new SQLiteHelper(AccountManagementActivity.this);
                                // The password is saved against app.getAccountId(), so each user id
                                // keeps its own lock password.
                                db.ht_addLockPass(app.getAccountId(), login);
                                Toast(getResourcesString(R.string.tip_success));
                            } else {
                                Toast.makeText(AccountManagementActivity.this, getResources()
                                        .getString(R.string.enter_unlock_password), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                    //弹出窗口
                    lockDialog.show();
                    break;
                default:
                    break;
            }
        }
    };
}
