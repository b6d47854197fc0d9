/*
 * Lets the user change their password: the Done view in the title bar hides the keyboard and
 * checks the three fields in turn, stopping with a toast at the first one that fails. When every
 * check passes, SettingsModel's UpdatePassword receives the account id, old, new and confirm
 * passwords, token and the httpBack callback. The callback shows and cancels a RotateDialog around
 * the request, closes the screen on success, and shows any non-empty failure message as a toast.
 */
package com.privenex.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.SettingsModel;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.SystemTool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyPasswordActivity extends BaseActivity
{
    private EditText et_OldPassword;
    private EditText et_NewPassword;
    private EditText et_ConfirmPassword;

    private RotateDialog dialog;

    /**
     * Declared as the HttpContract interface; the SettingsModel instance is created in initViews,
     * which must run before Submit.
     */
    HttpContract http;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        setTitle(this, getResourcesString(R.string.manage_modify_password), R.drawable.common_icon_back, getResources().getString(R.string.done));
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {

        et_OldPassword = (EditText) findViewById(R.id.et_OldPassword);
        et_NewPassword = (EditText) findViewById(R.id.et_NewPassword);
        et_ConfirmPassword = (EditText) findViewById(R.id.et_ConfirmPassword) ;

        http = new SettingsModel();

        dialog = new RotateDialog(this);
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v){
            switch (v.getId()){
                case R.id.ll_back:
                    // Hides the soft keyboard before leaving, using the old-password field's
                    // window.
                    SystemTool.hideKeyBoard(ModifyPasswordActivity.this, et_OldPassword);
                    AppManager.getInstance().finish(ModifyPasswordActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.ll_right:
                    SystemTool.hideKeyBoard(ModifyPasswordActivity.this, et_OldPassword);
                    Submit();
                    break;
            }
        }
    };

    /**
     * Accepts 8 to 16 characters made only of ASCII letters and digits, with at least one of each:
     * "abc12345" matches, "abcdefgh" fails for lacking a digit and "abc 1234" fails on the space.
     */
    public static boolean isNewPass(String newPass){
        String strPattern = "^(?=.*\\d)(?=.*[a-zA-Z])[0-9a-zA-Z]{8,16}$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(newPass);
        return m.matches();
    }


    private void Submit(){
        // Values are trimmed, so surrounding spaces are dropped both for the checks and in what is
        // sent.
        String OldPassword = et_OldPassword.getText().toString().trim();
        String NewPassword = et_NewPassword.getText().toString().trim();
        String ConfirmPassword = et_ConfirmPassword.getText().toString().trim();

        if (StringUtils.isEmpty(OldPassword)){

            Toast(getResourcesString(R.string.enter_old_password));

        }else if (StringUtils.isEmpty(NewPassword)){

            Toast(getResourcesString(R.string.enter_new_password));

        }else if (StringUtils.isEmpty(ConfirmPassword)){

            // An empty confirm field shows the same prompt as an empty new-password field.
            Toast(getResourcesString(R.string.enter_new_password));

        }else if (!isNewPass(NewPassword)){

            Toast.makeText(this,getResources().getString(R.string.login_password_error),Toast.LENGTH_SHORT).show();

        }else if (!ConfirmPassword.equals(NewPassword)) {

            Toast(getResourcesString(R.string.enter_confirm_password));

        }else{
            try {
                // An EmptyException is only printed, so the user sees no message in that case.
                http.UpdatePassword(app.getAccountId(),OldPassword,NewPassword,ConfirmPassword,app.getToken(),httpBack,this);

            } catch (EmptyException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * onResult ignores its data and just closes the screen; show and cancel drive the same
     * RotateDialog created in initViews.
     */
    ViewContract.View.ViewSettings httpBack = new ViewContract.View.ViewSettings(){

        @Override
        public void onResult(String data){

            AppManager.getInstance().finish(ModifyPasswordActivity.this);
            overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);

        }

        @Override
        public void onFailure(String data){
            if(!StringUtils.isEmpty(data)){
                Toast(data);
            }
        }

        @Override
        public void show() {
            dialog.show();
        }

        @Override
        public void cancel() {
            dialog.cancel();
        }
    };

}
