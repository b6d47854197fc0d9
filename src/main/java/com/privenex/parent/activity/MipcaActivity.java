/*
 * Shows a single button that starts the QR capture activity, plus a title bar whose back view
 * closes the screen through AppManager. One anonymous listener handles clicks from both the button
 * and the title bar. After starting the capture activity, it calls BindingDeviceChildren straight
 * away.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.zxing.MipcaActivityCapture;

public class MipcaActivity extends BaseActivity
{
    private Button btn_sewm;
    private MApplication app;


    private String mChildrenId = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca);
        setTitle(this, "二维码扫描", R.drawable.common_icon_back ,0);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        app = (MApplication) getApplication();
        btn_sewm = (Button) findViewById(R.id.btn_sewm);
    }

    @Override
    protected void initEvents() {
        // The same listener object serves the title bar and the button, and its switch tells them
        // apart by view id.
        titleListener(this, listener);

        btn_sewm.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_sewm:
                    Intent intent = new Intent();
                    intent.setClass(MipcaActivity.this, MipcaActivityCapture.class);
                    // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing capture activity in
                    // the task and close the activities above it, instead of stacking a second
                    // one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // startActivity returns at once, so this runs before any scan has happened,
                    // not after a result comes back.
                    BindingDeviceChildren();
                    break;
                case R.id.ll_back:
                    AppManager.getInstance().finish(MipcaActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
            }
        }
    };

    private void BindingDeviceChildren(){
    }


}
