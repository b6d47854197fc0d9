/*
 * Launch screen that applies the stored language, then opens SplashActivity on the first run.
 * Otherwise, after a 1.5 s pause, it sends the user to LoginActivity or HomeActivity depending on
 * whether an account id is stored. RegService is started on every launch.
 */
package com.privenex.parent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.privenex.parent.activity.HomeActivity;
import com.privenex.parent.activity.LoginActivity;
import com.privenex.parent.activity.SplashActivity;
import com.privenex.parent.client.RegService;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.SystemTool;

public class MainActivity extends Activity {
    private MApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        app = (MApplication) this.getApplication();
        SystemTool.setLanguage(MainActivity.this, app.isLanguage());
        if (app.isFirst()) {
            // This branch does not finish, so this screen stays under the splash, and going back
            // from the splash returns here.
            startActivity(new Intent(MainActivity.this, SplashActivity.class));
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        } else {
            startLogin();
        }
        RegService rs = new RegService(app);
        rs.start();

    }

    // 根据登录状态延时跳转页面
    private void startLogin() {
        // The Handler is bound to the main thread, so the routing runs on the UI thread 1500 ms
        // later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (StringUtils.isEmpty(app.getAccountId())) {
                    startActivity(new Intent(MainActivity.this,
                            LoginActivity.class));
                    overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    finish();
                } else {
                    // Both branches start HomeActivity with the same animation, so isChildren does
                    // not change the target.
                    if (app.isChildren()) {
                        startActivity(new Intent(MainActivity.this,
                                HomeActivity.class));
                        overridePendingTransition(R.anim.zoom_in,
                                R.anim.zoom_out);
                    } else {
                        startActivity(new Intent(MainActivity.this,
                                HomeActivity.class));
                        overridePendingTransition(R.anim.zoom_in,
                                R.anim.zoom_out);
                    }
                    // Finishing after either start removes this screen from the back stack.
                    finish();
                }
            }
        }, 1500);
    }
}
