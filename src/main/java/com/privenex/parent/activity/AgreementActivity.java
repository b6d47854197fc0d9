/*
 * Shows a web page, whose address comes from a string resource, in a WebView with JavaScript, file
 * access and zoom enabled. The title's back button closes the screen with the exit animation.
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

public class AgreementActivity extends BaseActivity {
	private String url = "http://app.example/en/privacynotice.html";
	private WebView wv_preview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		setTitle(this, getResourcesString(R.string.about_title), R.drawable.common_icon_back, 0);
		initViews();
		initEvents();
	}
	
	@Override
	protected void initViews() {
		// The resource value replaces the field's initial address before anything loads, so only
		// the resource decides what is shown.
		url = getResources().getString(R.string.introduction_url);
		wv_preview = (WebView)findViewById(R.id.wv_preview);
		wv_preview.getSettings().setJavaScriptEnabled(true);
		wv_preview.setDrawingCacheEnabled(true);
		
		WebSettings webSettings = wv_preview.getSettings();
		webSettings.setAllowFileAccess(true); //允许加载本地文件html  file协议
		webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
		
		// An empty address shows a toast and leaves the WebView blank; no clients are installed in
		// that case.
		if(StringUtils.isEmpty(url)){
			Toast(getResourcesString(R.string.marker_set_address));
		}else{
			wv_preview.loadUrl(url);
			// Progress updates are received but ignored.
			wv_preview.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
				}
			});
			wv_preview.setWebViewClient(new WebViewClient(){
				// Links inside the page are not followed
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return true;
				}
			});
		}
	}

	@Override
	protected void initEvents() {
		titleListener(this, listener);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Back is the only handled click; it finishes through AppManager and plays the exit
			// animation.
			case R.id.ll_back:
				AppManager.getInstance().finish(AgreementActivity.this);
				overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
				break;
			default:
				break;
			}
		}
	};
}
