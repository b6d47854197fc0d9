/*
 * Shows the account's community page in a WebView and registers a JavaScript bridge named
 * "appPay"; share opens a bottom sheet that posts the page's content through ShareSDK platforms.
 * The home URI set in onCreate is the reference for isOwnPage. Links to another host, or to any
 * scheme other than https, open in an outside app, and share does nothing unless the WebView's
 * current page passes the same check. share stores the parsed activeUrl, shareTitle and shareText
 * in fields, and standandThirdShare reads them when a platform icon is tapped. ShareSDK.initSDK
 * runs in onCreate, before any platform is looked up.
 */
package com.privenex.parent.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.privenex.parent.MApplication;
import com.privenex.parent.R;
import com.privenex.parent.utils.MJavascriptInterface;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TestWebActivity extends Activity {

    private WebView body_web;
    private MApplication app;
    /** The community page this tile opens: only its site stays in the web view and may call the bridge. */
    private Uri home;

    private String action;

    private Dialog bottomDialog;
    /**
     * Stays null until share data brings an "httpName" value; while it is null, tapping a platform
     * icon shares nothing.
     */
    private String activeUrl = null;
    private String shareTitle = null;
    private String shareText = null;
    /**
     * Holds the icon decoded for shares sent to neither Weibo nor QQ.
     */
    private Bitmap bmp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_web);

        app = (MApplication) getApplication();
        // Must run before ShareSDK.getPlatform is used in standandThirdShare.
        ShareSDK.initSDK(this);

        action = getIntent().getStringExtra("action");
        Log.e("jjj", "action = " + action);
        // Adds is_app=1 and the account id to the query; the same string becomes home, whose host
        // decides which pages count as own pages.
        String URL = "https://news.kidguard.example/index/Bbs?is_app=1&u_id=" + app.getAccountId();
        home = Uri.parse(URL);

        body_web = (WebView) findViewById(R.id.body_web);
        WebSettings set = body_web.getSettings();
        set.setBuiltInZoomControls(true);
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
        set.setSavePassword(true);
        set.setSaveFormData(true);
        // Scripts must run for the page to reach the appPay bridge.
        set.setJavaScriptEnabled(true);
        set.setGeolocationEnabled(true);
        set.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        set.setDomStorageEnabled(true);
        body_web.requestFocus();
        body_web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        MJavascriptInterface mJavascriptInterface = new MJavascriptInterface(this);
        body_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The base implementation forwards to the String overload below, so both paths go
                // through the same host check.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other sites open in the browser, out of reach of the appPay bridge.
                if (!isOwnPage(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Returning the base result lets the WebView load same-site https pages itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Registered before loadUrl so the first page already sees the bridge.
        body_web.addJavascriptInterface(mJavascriptInterface, "appPay");
        body_web.loadUrl(URL);

    }

    /**
     * Takes a JSON string with "httpName", "title" and "content1" and shows the share sheet.
     * Before any page has loaded, getUrl gives null, isOwnPage rejects it, and nothing happens.
     */
    public void share(String data) {
        if (!isOwnPage(body_web.getUrl())) {
            return;
        }
        initData(data);
        // Creates a new dialog on every call; bottomDialog always refers to the latest one, which
        // cancel and a completed share close.
        bottomDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content_normal, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Stretches the sheet to the full screen width in pixels; it is also pinned to the bottom
        // below.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();

        //点击一些事件
        ImageView share_wechat = (ImageView) contentView.findViewById(R.id.share_wechat);
        share_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                standandThirdShare(Wechat.NAME);
            }
        });
        ImageView share_wechat_friends = (ImageView) contentView.findViewById(R.id.share_wechat_friends);
        share_wechat_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                standandThirdShare(WechatMoments.NAME);
            }
        });
        ImageView share_qq = (ImageView) contentView.findViewById(R.id.share_qq);
        share_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                standandThirdShare(QQ.NAME);
            }
        });
        ImageView share_weibo = (ImageView) contentView.findViewById(R.id.share_weibo);
        share_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                standandThirdShare(SinaWeibo.NAME);
            }
        });
        TextView dialog_cancel = (TextView) contentView.findViewById(R.id.dialog_cancel);
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != bottomDialog) {
                    bottomDialog.cancel();
                }
            }
        });
    }

    /** A page of the community's own site, over https. */
    private boolean isOwnPage(String url) {
        // A null URL is parsed as an empty string, which has no scheme, so the check returns
        // false.
        Uri uri = Uri.parse(url == null ? "" : url);
        // Needs both https and an exact host match: an http link to the same host fails, and so
        // does a subdomain of it.
        return "https".equals(uri.getScheme()) && home.getHost().equals(uri.getHost());
    }

    //http分享返回的data
    private void initData(String data) {
        try {
            // Keys that are missing, or a string that is not valid JSON, leave the earlier values
            // in place, so a share can reuse data from a previous call.
            JSONObject json = new JSONObject(data);
            if (json.has("httpName"))
                activeUrl = json.getString("httpName");
            if (json.has("title")) {
                shareTitle = json.getString("title");
                // Removes every space, tab and newline, not only those at the ends: "Hello
                // world\n" becomes "Helloworld".
                shareTitle = checkString(shareTitle);
                shareTitle.trim();
                Log.i("aniany", "shareTitle = " + shareTitle);
            }
            if (json.has("content1")) {
                shareText = json.getString("content1");
                shareText = checkString(shareText);
                shareText.trim();
                Log.i("aniany", "shareText = " + shareText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 去掉字符串中空格换行等的
     */
    public String checkString(String str) {
        // Null or empty input gives an empty string. Other characters, carriage returns included,
        // are kept.
        if (TextUtils.isEmpty(str)) return "";
        char[] strChar = str.toCharArray();
        int count = 0;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            // count is the write index for the kept characters. For "a b", 'a' stays at 0, the
            // space is skipped, and 'b' moves from 2 to 1, giving "ab".
            if ((' ' != strChar[i]) && ('\t' != strChar[i]) && ('\n' != strChar[i])) {
                if (i != count) {
                    strChar[count] = strChar[i];
                }
                count++;
            }
        }
        return new String(Arrays.copyOf(strChar, count));
    }

    //直接分享
    private void standandThirdShare(String namePay) {
        // Nothing is shared, and the sheet stays open, until page data has supplied a link.
        if (null != activeUrl) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setTitle(shareTitle);//分享标题
            // Weibo gets the title and text only. QQ gets a web page with its link as the title
            // URL. WeChat and Moments get a web page with the link and the bundled share icon.
            if (namePay.equals(SinaWeibo.NAME)) {
                sp.setText(shareText);
                sp.setShareType(Platform.SHARE_TEXT);
            } else if (namePay.equals(QQ.NAME)) {
                sp.setText(shareText);
                sp.setTitleUrl(activeUrl);
                sp.setShareType(Platform.SHARE_WEBPAGE); //分享类型
            } else {
                sp.setText(shareText);
                sp.setUrl(activeUrl);
                sp.setShareType(Platform.SHARE_WEBPAGE); //分享类型
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
                sp.setImageData(bmp);
            }
            Platform sharePlat = ShareSDK.getPlatform(this, namePay);
            // Only a completed share shows the toast and closes the sheet; errors and cancels
            // leave it open and show nothing.
            sharePlat.setPlatformActionListener(new PlatformActionListener() {
                                                    @Override
                                                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                                        Toast.makeText(TestWebActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                                                        if (null != bottomDialog) {
                                                            bottomDialog.cancel();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Platform platform, int i, Throwable throwable) {

                                                    }

                                                    @Override
                                                    public void onCancel(Platform platform, int i) {

                                                    }
                                                }

            );
            sharePlat.share(sp);
        }

    }

}
