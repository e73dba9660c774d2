package com.telmelio.timers4meplus.publicfunction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import com.telmelio.timers4meplus.activity.PictureManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture with the camera app into a file of this app. getCamera picks the file and keeps
 * its folder and name in the static fields, which PictureManager reads back in onActivityResult;
 * getImage then shrinks the picture to the screen and turns it upright.
 *
 * The file is handed to the camera through the FileProvider "<package>.fileprovider"
 * (res/xml/camera_file_paths.xml).
 */
public class CameraHelper {

    public static String sdStringPath;
    public static String imageCamermName;

    private DisplayMetrics mMetrics;

    public CameraHelper() {
    }

    public CameraHelper(Activity activity) {
    }

    public CameraHelper(Activity activity, DisplayMetrics metrics) {
        mMetrics = metrics;
    }

    /**
     * Starts the camera app for result PictureManager.CAMERA.
     */
    public void getCamera(Activity activity) {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = new File(activity.getFilesDir(), "Pictures");
        }
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        sdStringPath = folder.getAbsolutePath();
        imageCamermName = "camera_" + System.currentTimeMillis() + ".jpg";
        File image = new File(sdStringPath, imageCamermName);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", image);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, PictureManager.CAMERA);
    }

    /**
     * Rewrites the captured picture no larger than the screen and turned upright. Does nothing
     * when the camera left no picture.
     */
    public void getImage() {
        if (sdStringPath == null || imageCamermName == null) {
            return;
        }
        File image = new File(sdStringPath, imageCamermName);
        if (!image.exists() || image.length() == 0) {
            return;
        }
        String path = image.getAbsolutePath();
        int degree = PublicFunction.getBitmapDegree(path);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int maxSide = 1080;
        if (mMetrics != null) {
            maxSide = Math.max(mMetrics.widthPixels, mMetrics.heightPixels);
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        if (degree != 0) {
            bitmap = PublicFunction.rotateBitmapByDegree(bitmap, degree);
        }
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
