/*
 * Drives the system camera, gallery and crop apps from one shared instance and remembers the files
 * between steps. A photo flow is startCamera(true), then setPhotoZoom(..., true) once request 2
 * returns. A gallery flow is startCamera(false), then setPhotoZoom with the picked uri once
 * request 1 returns. After request 3, getPath and getBitmap read the crop file.
 */
package com.privenex.parent.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

/**
 * Takes a photo or picks one from the gallery, then crops it into a file of its own.
 * Results come back to the activity's onActivityResult: 1 gallery, 2 camera, 3 crop.
 * Files are shared with the camera and crop apps through the FileProvider
 * "<package>.fileprovider" (res/xml/file_paths.xml).
 */
public class Camera {

    public static final int REQUEST_GALLERY = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_CROP = 3;

    /**
     * There is one instance for the process, and each getInstance call rebinds its activity, so
     * the last caller receives the results while captureFile and path carry over.
     */
    private static Camera instance;

    private Activity activity;
    private File captureFile;
    private String path;

    private Camera() {
    }

    /** The shared instance, bound to the calling activity. */
    public static synchronized Camera getInstance(Activity activity) {
        if (instance == null) {
            instance = new Camera();
        }
        instance.activity = activity;
        return instance;
    }

    /** true: take a photo with the camera (request 2); false: pick from the gallery (request 1). */
    public void startCamera(boolean camera) {
        if (camera) {
            // A fixed name means each photo replaces the last one, and deleting it first lets
            // setPhotoZoom treat a cancelled shot as a file of length 0.
            captureFile = new File(dir(), "camera.jpg");
            captureFile.delete();
            Uri out = uriFor(captureFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
            // The ClipData carries the output uri, so the read and write grants reach the camera
            // app.
            intent.setClipData(ClipData.newRawUri("output", out));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            start(intent, REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            start(intent, REQUEST_GALLERY);
        }
    }

    /**
     * Crops an image to width x height (request 3) into a new file, whose path getPath() then
     * gives. fromCamera uses the last photo taken instead of uri.
     */
    public void setPhotoZoom(Uri uri, int width, int height, boolean fromCamera) {
        if (fromCamera) {
            if (captureFile == null || captureFile.length() == 0) {
                return; // the camera was cancelled
            }
            uri = uriFor(captureFile);
        }
        if (uri == null) {
            return;
        }
        // A millisecond timestamp gives each crop its own file, so earlier crop paths keep
        // pointing at their images.
        File cropFile = new File(dir(), "crop_" + System.currentTimeMillis() + ".jpg");
        path = cropFile.getAbsolutePath();
        Uri out = uriFor(cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The aspect and output size use the same numbers; for example, 200 and 200 ask for a
        // square 200 x 200 pixel image.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        ClipData clip = ClipData.newRawUri("output", out);
        // The clip holds both the output uri and the source uri, so the granted flags cover both.
        clip.addItem(new ClipData.Item(uri));
        intent.setClipData(clip);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CROP);
    }

    /** Path of the last cropped image file. */
    public String getPath() {
        return path;
    }

    /** The last cropped image, or null when there is none. */
    public Bitmap getBitmap() {
        // decodeFile returns null when the file is absent or cannot be decoded.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, nothing is started, so no onActivityResult follows.
            Log.e("Camera", "no app for " + intent.getAction(), e);
        }
    }

    private Uri uriFor(File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    private File dir() {
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files/images folder is used instead; mkdirs creates whichever folder is missing.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), "images");
        }
        dir.mkdirs();
        return dir;
    }
}
