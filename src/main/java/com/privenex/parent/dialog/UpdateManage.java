package com.privenex.parent.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.privenex.parent.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * App update: checkUpdate() shows the update prompt; "update" asks for storage access where the
 * platform needs it (request code 1232, the activity then calls showDownloadDialog()) and
 * downloads the APK with a progress dialog, then hands it to the package installer.
 * A forced update (is_force "1") sets isQiangzhi, which makes UpdateDialog's back buttons refuse.
 */
public class UpdateManage {

    public static final int REQUEST_STORAGE = 1232;

    /** True while a forced update is offered. */
    public static boolean isQiangzhi = false;

    private final Activity activity;
    private final String name;
    private final String version;
    private final String url;
    private final String content;

    private UpdateDialog downDialog;
    private volatile boolean cancelled;

    public UpdateManage(Activity activity, String name, String version, String url, String isForce, String content) {
        this.activity = activity;
        this.name = name;
        this.version = version;
        this.url = url;
        this.content = content;
        isQiangzhi = "1".equals(isForce);
    }

    /** Type 0 is the prompt, type 1 the download dialog; its back button cancels the download. */
    private final UpdateDialog.OnListener listener = new UpdateDialog.OnListener() {
        @Override
        public void quxiao(int type) {
            if (type != 0) {
                cancelled = true;
            }
        }

        @Override
        public void queding() {
            // Runtime storage permission exists from 6.0; from 10 on the app's own folder needs none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            } else {
                showDownloadDialog();
            }
        }
    };

    public void checkUpdate() {
        UpdateDialog dialog = new UpdateDialog(activity, 0, version, content);
        dialog.setOnListener(listener);
        dialog.dialogShow();
    }

    public void showDownloadDialog() {
        downDialog = new UpdateDialog(activity, 1, version, content);
        downDialog.setOnListener(listener);
        downDialog.setProgress(0);
        downDialog.dialogShow();
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "apk-download").start();
    }

    private void download() {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        dir.mkdirs();
        final File apk = new File(dir, name + "_" + version + ".apk");
        Response response = null;
        try {
            response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            long done = 0;
            int lastPercent = 0;
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(percent);
                    }
                }
            } finally {
                out.close();
            }
            if (cancelled) {
                apk.delete();
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downDialog.setProgress(100);
                    closeDownDialog();
                    install(apk);
                }
            });
        } catch (IOException | RuntimeException e) {
            Log.e("UpdateManage", "download failed: " + url, e);
            apk.delete();
            if (!cancelled) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeDownDialog();
                        Toast.makeText(activity, R.string.update_download_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private void postProgress(final int percent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downDialog.setProgress(percent);
            }
        });
    }

    private void closeDownDialog() {
        if (downDialog.backdialog != null && downDialog.backdialog.isShowing() && !activity.isFinishing()) {
            downDialog.backdialog.dismiss();
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            Log.e("UpdateManage", "cannot open installer for " + apk, e);
            Toast.makeText(activity, R.string.update_download_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
