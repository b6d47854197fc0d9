/*
 * Shows a product instruction page in a WebView. The page language comes from a string resource
 * added as the lang query parameter. JavaScript and built-in zoom are turned on, file access is
 * turned off, and links open inside the WebView. The back title button finishes the screen with
 * the closing animation.
 */
package com.privenex.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.utils.StringUtils;
import com.privenex.parent.utils.SystemTool;

public class ProductDetailsActivity extends BaseActivity {
    private WebView wv_preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        setTitle(this, getResourcesString(R.string.title_product), R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        wv_preview = (WebView) findViewById(R.id.wv_preview);
        // JavaScript is enabled so scripts in the instruction page can run.
        wv_preview.getSettings().setJavaScriptEnabled(true);
        wv_preview.setDrawingCacheEnabled(true);
        WebSettings webSettings = wv_preview.getSettings();
        // With file access off, this WebView cannot load file URLs.
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);

        // The lang value is read from resources, so it follows the locale the app's string
        // resources resolve to.
        String url="http://m.vendor.example/instruction.html?lang="+getResources().getString(R.string.introduction_url_new);

        if (StringUtils.isEmpty(url)) {
            Toast(getResourcesString(R.string.marker_set_address));
        } else {

            wv_preview.loadUrl(url);
            // The progress callback is left empty, so load progress is not shown.
            wv_preview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                }

            });
            // Returning false lets the WebView load each followed link itself instead of handing
            // it to another app.
            wv_preview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

            });
        }
    }
    @Override
    protected void initEvents() {
        titleListener(this, listener);
    }
    private final String setLanguage() {
        // The app's language setting is applied through SystemTool first, then the resulting
        // language text is returned.
        SystemTool.setLanguage(this, app.isLanguage());
        return SystemTool.getLanguage(this, app.isLanguage());
    }
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_back:
                    // Back closes the screen through AppManager and plays the closing zoom
                    // animation.
                    AppManager.getInstance().finish(ProductDetailsActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
            }
        }
    };
}
