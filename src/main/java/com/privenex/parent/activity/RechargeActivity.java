/*
 * Lets the user redeem a recharge code. On creation it loads usage instructions for the saved
 * country code and shows them, and only after that load succeeds does the button submit codes. A
 * submitted code goes to SettingsModel.Recharge with the account id and token. Success opens
 * RechargeResultActivity, while numeric status codes are mapped to specific toasts. The input is
 * cleared after every server reply and after a blocked tap.
 */
package com.privenex.parent.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.model.SettingsModel;
import com.privenex.parent.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Description: 充值
 */
public class RechargeActivity extends BaseActivity {
    private HttpContract http;
    private MApplication app;
    private EditText editText;
    private TextView rechargeBtn;
    private TextView introduceContent;
    /**
     * Gate for submissions. It stays false until introduceCallback.onSuccess runs, so a failed
     * instruction load keeps it false for this screen's lifetime.
     */
    private boolean isBtnClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setTitle(this, getResourcesString(R.string.recharge_title), R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        editText = (EditText) findViewById(R.id.recharge_input_code);
        rechargeBtn = (TextView) findViewById(R.id.recharge_btn);
        introduceContent = (TextView) findViewById(R.id.recharge_introduce_content);
        app = (MApplication) getApplication();
        http = new SettingsModel();
        // Called from initViews, so the instruction request starts before initEvents sets the
        // click handlers.
        configData();
    }

    private void configData() {
        // Reads the dial code that SelectCountriesActivity stores under the same preferences file
        // and key.
        SharedPreferences preferences = getSharedPreferences("selectCountries", Context.MODE_PRIVATE);
        String code = preferences.getString("number", null);
        // With no saved choice the code falls back to "+86", so the request always carries a code.
        if (StringUtils.isEmpty(code)) {
            code = "+86";
        }
        Log.e("lll", "...number:" + code);
        try {
            http.RechargeIntroduce(code, "chongzhima", app.getToken(), introduceCallback, this);
        } catch (EmptyException e) {
            e.printStackTrace();
        }
    }

    ViewContract.View.ViewHome introduceCallback = new ViewContract.View.ViewHome() {
        @Override
        public void show() {

        }

        @Override
        public void cancel() {

        }

        // Parses the response as a JSON object whose fun_desc value is itself a JSON array. Each
        // element becomes one line, for example ["a","b"] gives "a\nb\n".
        @Override
        public void onSuccess(Object o) {
            // Set before parsing, so a malformed body still unlocks submissions.
            isBtnClick = true;
            Log.e("lll", "...使用说明内容dev：" + o.toString());
            String content = "";
            JSONObject object = null;
            try {
                object = new JSONObject(o.toString());
                JSONArray array = new JSONArray(object.get("fun_desc").toString());
                for (int i = 0; i < array.length(); i++) {
                    String s = array.get(i).toString();
                    content += s + "\n";
                }
            } catch (JSONException e) {
                // A parse error stops the loop. Any lines joined before it are still displayed
                // below, or an empty text if there were none.
                e.printStackTrace();
            }

            introduceContent.setText(content);
        }

        @Override
        public void onResult(String result) {

        }

        @Override
        public void onFailure(String msg) {
            Toast.makeText(RechargeActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        rechargeBtn.setOnClickListener(listener);
    }

    /**
     * Callback for Recharge: onSuccess means the code was accepted, and onResult carries a status
     * string.
     */
    ViewContract.View.ViewHome callback = new ViewContract.View.ViewHome() {
        @Override
        public void onResult(String str) {
            editText.setText("");
            // Only these four statuses get a message. Any other status only clears the input.
            switch (str) {
                case "-1":
                    Toast.makeText(RechargeActivity.this, getResources().getString(
                            R.string.recharge_code_tips1), Toast.LENGTH_SHORT).show();
                    break;
                case "-3":
                    Toast.makeText(RechargeActivity.this, getResources().getString(
                            R.string.recharge_code_tips2), Toast.LENGTH_SHORT).show();
                    break;
                case "1044":
                    Toast.makeText(RechargeActivity.this, getResources().getString(
                            R.string.recharge_code_tips3), Toast.LENGTH_SHORT).show();
                    break;
                case "1045":
                    Toast.makeText(RechargeActivity.this, getResources().getString(
                            R.string.recharge_code_tips4), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        public void show() {

        }

        @Override
        public void cancel() {

        }

        @Override
        public void onSuccess(Object o) {
            editText.setText("");
            // The result screen opens on top and this activity is not finished, so going back
            // returns to an emptied input.
            startActivity(new Intent(RechargeActivity.this, RechargeResultActivity.class));
        }

        @Override
        public void onFailure(String msg) {
            Toast.makeText(RechargeActivity.this, msg, Toast.LENGTH_SHORT).show();
            editText.setText("");
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
                    AppManager.getInstance().finish(RechargeActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.recharge_btn:
                    // Before the instructions have loaded, a tap clears the input and shows a hint
                    // instead of sending anything.
                    if (isBtnClick) {
                        String str = editText.getText().toString().trim();
                        // Codes of two characters or fewer after trimming are refused locally. For
                        // example, " ab " becomes "ab" and is rejected, while "abc" is sent.
                        if (StringUtils.isEmpty(str) || str.length() <= 2) {
                            Toast.makeText(RechargeActivity.this, getResources().getString(
                                    R.string.recharge_edit_errortips), Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                http.Recharge(app.getAccountId(), str, app.getToken(), callback, RechargeActivity.this);
                            } catch (EmptyException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        editText.setText("");
                        Toast.makeText(RechargeActivity.this, getResources().getString(
                                R.string.recharge_code_tips5), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
}
