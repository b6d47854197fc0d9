/*
 * Previews a web address before it is saved as a marker. The same address is loaded at once into
 * three non-interactive WebViews, one each for http, https and ftp, and progress callbacks decide
 * which one is shown. The shared isConnected flag lets only the first view that meets its load
 * test take the screen, and that view's index is recorded in shownScheme (0 http, 1 https, 2 ftp).
 * On confirmation, goDone takes that view's drawing cache or a snapshot of the page area, crops
 * it, Base64-encodes it and sends it with the chosen URL through MarkerModel, either adding a
 * marker or updating the one named by markerId. A successful save finishes both this screen and
 * MarkerSetActivity.
 */
package com.privenex.parent.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.dialog.BackDialog;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.MarkerModel;
import com.privenex.parent.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MarkerPreviewActivity extends BaseActivity {
    private WebView wv_http;
    private WebView wv_https;
    private WebView wv_ftp;
    private Button btn_yunxu;
    private Button btn_jujue;
    private LinearLayout ll_shenhe;
    private HttpContract http;
    private RotateDialog dialog;

    /**
     * url is the address as typed; urlHttp, urlHttps and urlFtp are the three forms that setUrl
     * derives from it, one for each view.
     */
    private String url;
    private String urlHttp;
    private String urlHttps;
    private String urlFtp;
    /**
     * Read from the extra spelled "makerId", which is the key MarkerSetActivity writes.
     */
    private String markerId;
    private String contactName;

    /**
     * Each counter counts every onProgressChanged call for its view, including repeats of the same
     * percentage; the http and https views need at least three calls by the time they report 100.
     */
    private int nHttp = 0;
    private int nHttps = 0;
    private int nFtp = 0;
    /**
     * Holds the distinct progress percentages seen by the ftp view, in arrival order; the ftp load
     * test uses this list instead of a raw count.
     */
    private List<Integer> listFtps = new ArrayList<>();
    /**
     * Shared by all three chrome clients and never reset, so once one view has passed its test no
     * other view can change visibility or shownScheme.
     */
    private boolean isConnected = false;
    /**
     * Tells goDone which view and URL to use. It stays 0 when no view passes its test, so goDone
     * then falls back to the http view.
     */
    private int shownScheme = 0;        //网页加载状态

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker_preview);

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // Only the "MARKER_LIST" entry shows the ll_shenhe panel and passes 0 for the right title
        // item; other entries get a done label, which reaches goDone through the ll_right case.
        if ("MARKER_LIST".equals(type)) {
            setTitle(this, getResourcesString(R.string.marker_set_preview), R.drawable.common_icon_back, 0);
            ll_shenhe = (LinearLayout) findViewById(R.id.ll_shenhe);
            ll_shenhe.setVisibility(View.VISIBLE);
        } else {
            setTitle(this, getResourcesString(R.string.marker_set_preview), R.drawable.common_icon_back, getResourcesString(R.string.done));
        }

        // initViews must run first, because it finds the WebViews and creates dialog and http, and
        // initEvents uses them right away.
        initViews();
        initEvents();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initViews() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        markerId = intent.getStringExtra("makerId");
        contactName = intent.getStringExtra("contact_name");

        urlHttp = url;
        // This runs before the empty checks in the init methods, and contains is called on url, so
        // url must already be non-null here.
        setUrl();

        http = new MarkerModel();
        dialog = new RotateDialog(this);
        wv_http = (WebView) findViewById(R.id.wv_http);
        wv_https = (WebView) findViewById(R.id.wv_https);
        wv_ftp = (WebView) findViewById(R.id.wv_ftp);
        btn_yunxu = (Button) findViewById(R.id.btn_yunxu);
        btn_jujue = (Button) findViewById(R.id.btn_jujue);
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        // The spinner is shown before any load starts; the first 100 reported by any view cancels
        // it, whether or not that view passed its load test.
        dialog.show();

        // All three loads start here one after another and then run concurrently, so the visible
        // view depends on whose callback passes its test first.
        initHttp();
        initHttps();
        initFtp();

        btn_yunxu.setOnClickListener(listener);
        btn_jujue.setOnClickListener(listener);
    }

    private void setUrl() {
        if (!url.contains("http://") && !url.contains("https://") && !url.contains("ftp://")) {
            urlHttp = "http://" + url;
            urlHttps = "https://" + url;
            urlFtp = "ftp://" + url;
        } else {
            urlHttp = urlHttps = urlFtp = url;
        }
    }

    private void initHttp() {
        // Returning true consumes every touch, so the user cannot scroll, tap or zoom the preview.
        wv_http.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        WebSettings webSettings = wv_http.getSettings();
        wv_http.getSettings().setJavaScriptEnabled(true);
        // Enabled so that goDone can read this view's image through getDrawingCache.
        wv_http.setDrawingCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);

        // With an empty url no load starts and no clients are attached; each of the three init
        // methods shows the same notice.
        if (StringUtils.isEmpty(url)) {
            Toast(getResourcesString(R.string.marker_set_address));
        } else {
            wv_http.loadUrl(urlHttp);
            wv_http.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Counts every callback, not distinct values. Example: reports of 10, 70 and
                    // 100 make nHttp 3 at the 100, so the view is taken; a page that reports only
                    // 10 and then 100 has nHttp 2 and is not.
                    nHttp++;
                    if (newProgress == 100) {
                        // Only the first view to pass the check is made visible and recorded in
                        // shownScheme. The other two are hidden.
                        if (!isConnected && nHttp >= 3) {
                            isConnected = true;
                            shownScheme = 0;
                            wv_https.setVisibility(View.GONE);
                            wv_ftp.setVisibility(View.GONE);
                            wv_http.setVisibility(View.VISIBLE);
                        }
                        // Runs on every 100 from this view, even when another view has already won
                        // or this one failed the count.
                        dialog.cancel();
                    }
                }
            });

            wv_http.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);   //使用当前WebView加载新的Url，而非调用系统浏览器
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }
            });
        }
    }

    private void initHttps() {
        wv_https.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        WebSettings webSettings = wv_https.getSettings();
        wv_https.getSettings().setJavaScriptEnabled(true);
        wv_https.setDrawingCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);

        if (StringUtils.isEmpty(url)) {
            Toast(getResourcesString(R.string.marker_set_address));
        } else {
            wv_https.loadUrl(urlHttps);
            wv_https.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Uses the same rule as the http view: at least three callbacks by the time of
                    // a 100, and no other view has won yet.
                    nHttps++;
                    if (newProgress == 100) {
                        if (!isConnected && nHttps >= 3) {
                            isConnected = true;
                            shownScheme = 1;
                            wv_http.setVisibility(View.GONE);
                            wv_ftp.setVisibility(View.GONE);
                            wv_https.setVisibility(View.VISIBLE);
                        }
                        dialog.cancel();
                    }
                }
            });

            wv_https.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);   //使用当前WebView加载新的Url，而非调用系统浏览器
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }
            });
        }
    }

    private void initFtp() {
        wv_ftp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        WebSettings webSettings = wv_ftp.getSettings();
        wv_ftp.getSettings().setJavaScriptEnabled(true);
        wv_ftp.setDrawingCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);

        if (StringUtils.isEmpty(url)) {
            Toast(getResourcesString(R.string.marker_set_address));
        } else {
            wv_ftp.loadUrl(urlFtp);
            wv_ftp.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    nFtp++;

                    // remember each distinct progress value reported
                    boolean isAdd = false;
                    // A linear scan is enough, because progress runs from 0 to 100 and the list
                    // can hold at most 101 values.
                    for (Integer i : listFtps) {
                        if (i == newProgress) {
                            isAdd = true;
                            break;
                        }
                    }
                    if (!isAdd) {
                        listFtps.add(newProgress);
                    }

                    if (newProgress == 100) {
                        // The ftp view needs four distinct values and a 100 that is already in the
                        // list, that is, a repeated 100. Example: 10, 40, 70, 100 adds 100 as the
                        // fourth value with isAdd false, so the view is not taken; a second 100
                        // then finds it listed, isAdd is true and the size is 4, so the view is
                        // taken.
                        if (!isConnected && listFtps.size() >= 4 && isAdd) {
                            isConnected = true;
                            shownScheme = 2;
                            wv_http.setVisibility(View.GONE);
                            wv_https.setVisibility(View.GONE);
                            wv_ftp.setVisibility(View.VISIBLE);
                        }
                        dialog.cancel();
                    }
                }
            });

            wv_ftp.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);   //使用当前WebView加载新的Url，而非调用系统浏览器
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }
            });
        }
    }

    /**
     * Encodes at full JPEG quality, which drops any alpha channel; Base64.DEFAULT wraps the output
     * with line breaks. The result goes to AddMarker or UpdateMarker as the image argument.
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Callback for AddMarker. Success closes this screen and MarkerSetActivity through goBack;
     * failure only shows a notice and leaves the preview open so the user can confirm again. show
     * and cancel drive the same RotateDialog used during page loading.
     */
    ViewContract.View.ViewUpdateMarker httpBack = new ViewContract.View.ViewUpdateMarker() {
        @Override
        public void onResult(String msg) {
            goBack();
        }

        @Override
        public void onFailure(String msg) {
            Toast(getResourcesString(R.string.marker_error_recommit));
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

    /**
     * Callback for the update sent from goDone; it follows the same flow as httpBack but shows a
     * different failure notice.
     */
    ViewContract.View.ViewUpdateMarker httpBackUpdate = new ViewContract.View.ViewUpdateMarker() {
        @Override
        public void onResult(String msg) {
            goBack();
        }

        @Override
        public void onFailure(String msg) {
            Toast(getResourcesString(R.string.marker_error_notify));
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

    /**
     * Used by the btn_yunxu and btn_jujue requests; on success the screen stays open, and on
     * failure a notice is shown.
     */
    ViewContract.View.ViewUpdateMarker httpBackReview = new ViewContract.View.ViewUpdateMarker() {
        @Override
        public void onResult(String msg) {
        }

        @Override
        public void onFailure(String msg) {
            Toast(getResourcesString(R.string.marker_error_notify));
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

    /**
     * Finishes MarkerSetActivity first and then this activity, so the user goes back past the
     * form; the exit animation is applied after both finish calls.
     */
    private void goBack() {
        AppManager.getInstance().finish(MarkerSetActivity.class);
        AppManager.getInstance().finish(MarkerPreviewActivity.this);
        overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
    }

    /**
     * Cuts a strip from the top of the image that starts one third of the way across, is half the
     * shorter side wide, and is that width divided by 1.2 high. Example: 1080x1920 gives nw 1080,
     * x 360, width 540 and height 450, so it covers pixels 360 to 899 across and 0 to 449 down.
     */
    private Bitmap cropBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();

        int retX = 0;
        int retY = 0;
        int nw = w >= h ? h : w;
        retX = w / 3;
        int wh = nw / 2;
        int nh = (int) (wh / 1.2);
        return Bitmap.createBitmap(bitmap, retX, retY, wh, nh, null, false);
    }

    /** The page area as it shows now, drawn into a bitmap of its size. */
    private Bitmap snapshot() {
        // Draws the parent of the WebViews rather than wv_http alone, so whichever view is visible
        // is included; the parent must already be laid out, because createBitmap rejects a zero
        // width or height.
        View page = (View) wv_http.getParent();
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap;
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The title-bar back action cancels the spinner first, because loads may still be
                // running when the user leaves.
                case R.id.ll_back:
                    dialog.cancel();
                    AppManager.getInstance().finish(MarkerPreviewActivity.this);
                    overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
                    break;
                case R.id.btn_yunxu:
                    try {
                        // Sends status "0" with no image and the url as typed rather than a
                        // scheme-prefixed form; an EmptyException is only logged.
                        http.UpdateMarker(markerId, contactName, url, null, app.getToken(), "0", httpBackReview, MarkerPreviewActivity.this);
                    } catch (EmptyException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_jujue:
                    try {
                        // Sends the same request as btn_yunxu, but with status "2".
                        http.UpdateMarker(markerId, contactName, url, null, app.getToken(), "2", httpBackReview, MarkerPreviewActivity.this);
                    } catch (EmptyException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.ll_right:
                    goDone();
                    break;
            }
        }
    };

    private void goDone() {
        // This local dialog shadows the RotateDialog field, so inside done, dialog refers to this
        // confirmation dialog.
        final BackDialog dialog = new BackDialog(this);
        dialog.setContent(getResourcesString(R.string.marker_sure_address));
        dialog.setMipcaListener(new BackDialog.MipcaListener() {
            @Override
            public void done() {
                dialog.dismiss();
                // No markerId means a new marker for the current child. Otherwise the existing one
                // is updated with status "0".
                if (StringUtils.isEmpty(markerId)) {
                    Bitmap bmp = null;
                    String url = null;
                    if (shownScheme == 0) {
                        bmp = wv_http.getDrawingCache();
                        url = urlHttp;
                    } else if (shownScheme == 1) {
                        bmp = wv_https.getDrawingCache();
                        url = urlHttps;
                    } else {
                        bmp = wv_ftp.getDrawingCache();
                        url = urlFtp;
                    }
                    // Without a drawing cache of the chosen view the page area is drawn instead.
                    Bitmap bitmap = cropBitmap(bmp != null ? bmp : snapshot());
                    String bit = Bitmap2StrByBase64(bitmap);
                    try {
                        // app.isCurrentChildrenId() is passed through as given; on success
                        // httpBack runs and closes both screens.
                        http.AddMarker(contactName, url, app.isCurrentChildrenId(), bit, app.getToken(), httpBack, MarkerPreviewActivity.this);
                    } catch (EmptyException e) {
                        // An EmptyException only prints a stack trace; no notice is shown, and the
                        // confirmation dialog has already been dismissed.
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Unlike the add branch, the capture happens inside the try, but only
                        // EmptyException is caught.
                        Bitmap bmp = null;
                        String url = null;
                        if (shownScheme == 0) {
                            bmp = wv_http.getDrawingCache();
                            url = urlHttp;
                        } else if (shownScheme == 1) {
                            bmp = wv_https.getDrawingCache();
                            url = urlHttps;
                        } else {
                            bmp = wv_ftp.getDrawingCache();
                            url = urlFtp;
                        }
                        Bitmap bitmap = cropBitmap(bmp != null ? bmp : snapshot());
                        String bit = Bitmap2StrByBase64(bitmap);

                        http.UpdateMarker(markerId, contactName, url, bit, app.getToken(), "0", httpBackUpdate, MarkerPreviewActivity.this);
                    } catch (EmptyException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a back press the activity is finished through AppManager, and super still handles the
        // key afterwards; other keys go to super unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AppManager.getInstance().finish(this);
            overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
        }
        return super.onKeyDown(keyCode, event);
    }
}
