/*
 * The camera is held only between onResume and onPause. onResume opens it when permission is
 * already granted, or asks once and opens it from the permission result, and onPause releases it.
 * Opening and surface creation can happen in either order, so hasSurface and camera together
 * decide who attaches the preview display. The first non-blank decoded text turns decoding off and
 * starts the bind. A failed bind shows MipcaDialog, whose done turns decoding back on.
 */
package com.privenex.parent.zxing;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.privenex.parent.BaseActivity;
import com.privenex.parent.R;
import com.privenex.parent.activity.BindingActivity;
import com.privenex.parent.base.AppManager;
import com.privenex.parent.base.EmptyException;
import com.privenex.parent.contract.HttpContract;
import com.privenex.parent.contract.ViewContract;
import com.privenex.parent.db.SQLiteHelper;
import com.privenex.parent.dialog.MipcaDialog;
import com.privenex.parent.dialog.RotateDialog;
import com.privenex.parent.model.UserModel;
import com.privenex.parent.utils.StringUtils;

import java.io.IOException;
import java.util.List;

/**
 * Scans the QR code shown by the child's phone. The camera preview runs in a SurfaceView and each
 * preview frame (NV21, luminance first) is decoded with zxing. The decoded text is the child's
 * device id: it is bound with UserModel.BindingReg, stored with SQLiteHelper.ht_addChilds
 * (1 new child, 2 already stored) and BindingActivity opens to name the child.
 * Extra "type": "LOGIN" (first child after login) or "HOME" (added later); handed on as it is.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 21;

    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    private boolean hasSurface = false;
    private Camera camera;
    /**
     * Frame size read after the camera opens, needed to locate the luminance plane.
     */
    private int previewWidth, previewHeight;
    /** False while a decoded id is being bound, so later frames are ignored. */
    private boolean decoding = true;
    /**
     * Asked at most once per instance, so a denial doesn't trigger the request again on every
     * onResume.
     */
    private boolean permissionAsked = false;
    private final QRCodeReader reader = new QRCodeReader();

    private String type;
    private String childId;
    private HttpContract http;
    private RotateDialog dialog;
    private MipcaDialog mipcaDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca_capture);
        setTitle(this, getResourcesString(R.string.scan_title), R.drawable.common_icon_back, 0);
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        SurfaceView sv_preview = (SurfaceView) findViewById(R.id.sv_preview);
        holder = sv_preview.getHolder();
        type = getIntent().getStringExtra("type");
        // A missing or empty extra is treated as "HOME".
        if (StringUtils.isEmpty(type)) {
            type = "HOME";
        }
        http = new UserModel();
        dialog = new RotateDialog(this);
        mipcaDialog = new MipcaDialog(this);
    }

    @Override
    protected void initEvents() {
        titleListener(this, listener);
        holder.addCallback(this);
        mipcaDialog.setMipcaListener(new MipcaDialog.MipcaListener() {
            @Override
            public void done() { // scan again
                mipcaDialog.dismiss();
                // Scanning again only needs frames accepted again; the camera kept running.
                decoding = true;
            }

            @Override
            public void cancel() {
                mipcaDialog.dismiss();
                AppManager.getInstance().finish(MipcaActivityCapture.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else if (!permissionAsked) {
            permissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast(R.string.scan_no_camera);
                AppManager.getInstance().finish(this);
            }
        }
    }

    private void openCamera() {
        // onResume and the permission result can both call this, so a second open is skipped.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
        }
        if (camera == null) { // no back camera, or it is in use
            Toast(R.string.scan_no_camera);
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only when supported; otherwise the camera keeps its default
        // mode.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Read after setParameters so the size is the one the camera will really deliver.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // The screen is portrait, the sensor landscape. A QR code reads in any rotation, so the
        // frames themselves are decoded as they come.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // If the surface isn't ready yet, surfaceCreated attaches it later.
        if (hasSurface) {
            setPreviewDisplay();
        }
        camera.startPreview();
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        // Covers the order where the camera opened before the surface existed.
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames are dropped while a bind is in progress.
        if (!decoding || data == null) {
            return;
        }
        String text = decode(data, previewWidth, previewHeight);
        if (text != null && text.trim().length() > 0) {
            // Turned off before bind, so frames that arrive while the request runs don't start a
            // second bind.
            decoding = false;
            bind(text.trim());
        }
    }

    /**
     * Reads a QR code from the luminance plane of one preview frame; null when there is none.
     */
    private String decode(byte[] data, int width, int height) {
        // The luminance plane is width * height bytes at the start of the frame; a shorter array
        // can't hold it.
        if (width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        // The whole frame is used, with no crop and no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = reader.decode(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reader is shared across frames, so it is reset after every attempt, found or
            // not.
            reader.reset();
        }
    }

    private void bind(String deviceId) {
        childId = deviceId;
        try {
            // Build.MODEL is this phone's model; the token and ids come from the application
            // object.
            http.BindingReg(app.isDeviceId(), app.getAccountId(), childId, Build.MODEL, null,
                    app.getToken(), bindBack, this);
        } catch (EmptyException e) {
            e.printStackTrace();
            // The exception's message is shown; an empty one falls back to the generic
            // bind-failure text in showFailure.
            showFailure(e.getMessage());
        }
    }

    private void showFailure(String msg) {
        if (StringUtils.isEmpty(msg)) {
            msg = getResourcesString(R.string.bind_fail);
        }
        mipcaDialog.setContent(msg);
        mipcaDialog.show();
    }

    ViewContract.View.ViewBind bindBack = new ViewContract.View.ViewBind() {
        @Override
        public void show() {
            dialog.show();
        }

        @Override
        public void cancel() {
            dialog.cancel();
        }

        /** result is "device#system version" of the child's phone. */
        @Override
        public void onResult(String result) {
            String deviceType = "";
            String systemVisition = "";
            if (result != null) {
                // Split at the first '#' only: "Pixel#13.1" gives "Pixel" and "13.1", "Pixel"
                // gives an empty version, and null leaves both empty.
                String[] parts = result.split("#", 2);
                deviceType = parts[0];
                if (parts.length > 1) {
                    systemVisition = parts[1];
                }
            }
            SQLiteHelper db = new SQLiteHelper(MipcaActivityCapture.this);
            // ret is passed on unchanged so BindingActivity can tell a new child from one already
            // stored; the time is in Unix seconds.
            int ret = db.ht_addChilds(app.getAccountId(), childId, null, null, "0",
                    String.valueOf(System.currentTimeMillis() / 1000), deviceType, systemVisition);

            Intent intent = new Intent(MipcaActivityCapture.this, BindingActivity.class);
            intent.putExtra("childId", childId);
            intent.putExtra("type", type);
            intent.putExtra("ret", ret);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("systemVisition", systemVisition);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            // The scanner is finished, so back from BindingActivity doesn't return to it.
            AppManager.getInstance().finish(MipcaActivityCapture.this);
        }

        @Override
        public void onFailure(String msg) {
            // decoding stays false until the dialog's done, so no new bind starts while the dialog
            // is up.
            showFailure(msg);
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the title's back area is handled; the closing animation is the zoom counterpart
            // of the one used when opening BindingActivity.
            if (v.getId() == R.id.ll_back) {
                AppManager.getInstance().finish(MipcaActivityCapture.this);
                overridePendingTransition(R.anim.zoom_in_finish, R.anim.zoom_out_finish);
            }
        }
    };
}
