/*
 * Shows the invitation reward rules as a web page. The "ruleUrl" extra is loaded into a WebView
 * with JavaScript enabled, and the title's back button closes the screen with the finishing
 * animation.
 */
package com.privenex.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.utils.StringUtils;

/**
 * The rules of the invitation reward (ShareActivity "see rules"), shown as the web page ruleUrl.
 */
public class ShareDetailsActivity extends BaseActivity {

    private WebView wv_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_details);
        setTitle(this, getResourcesString(R.string.share_rule_title), R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        wv_detail = (WebView) findViewById(R.id.wv_detail);
        wv_detail.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen.
        wv_detail.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("ruleUrl");
        // Without a URL the page stays blank; nothing else is shown in its place.
        if (!StringUtils.isEmpty(url)) {
            wv_detail.loadUrl(url);
        }
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the title is wired to this listener, so ids other than ll_back do nothing.
            if (v.getId() == R.id.ll_back) {
                AppManager.getInstance().finish(ShareDetailsActivity.this);
                overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
            }
        }
    };
}
