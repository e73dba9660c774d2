package com.telmelio.timers4meplus.publicfunction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import androidx.core.content.ContextCompat;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.activity.AlertActivity;

import java.io.IOException;

public class PublicFunction {

    /**
     * Milliseconds to whole seconds, e.g. 90999 gives 90.
     */
    public static int longMillSecondToInt(long millSecond) {
        return (int) (millSecond / 1000);
    }

    /**
     * ORDER BY for the TimerLog table. Codes 0/1 sort by start time, 2/3 by label and 4/5 by end
     * time; even codes descend and odd codes ascend.
     */
    public static String timerLogOrderBy(int sort) {
        String column;
        switch (sort / 2) {
            case 0:
                column = "starttime";
                break;
            case 1:
                column = "timerlabel";
                break;
            default:
                column = "endtime";
                break;
        }
        return column + (sort % 2 == 0 ? " desc" : " asc");
    }

    /**
     * ORDER BY for the timer list. Codes 0/1 sort by last use, 2/3 by label and 4/5 by length;
     * even codes descend and odd codes ascend.
     */
    public static String getNormalOrder(boolean activeOnTop, int order) {
        String column;
        switch (order / 2) {
            case 0:
                column = "lastusedtime";
                break;
            case 1:
                column = "message";
                break;
            default:
                column = "totaltime";
                break;
        }
        return column + (order % 2 == 0 ? " desc" : " asc");
    }

    /**
     * ORDER BY for running timers: 0 is least remaining time first, 1 is most remaining time
     * first (R.array.timer_remain_time_sort).
     */
    public static String getActivitOrder(int remainSort) {
        return remainSort == 1 ? "predictendtime desc" : "predictendtime asc";
    }

    /**
     * The stored volume as a percentage. A volume turned off is stored multiplied by 1000 and
     * reads as 0; -1 (follow the global settings) reads as the default 50.
     */
    public static int formatterVolume(int volume) {
        if (volume == -1) {
            return 50;
        }
        if (volume < 0 || volume > 100) {
            return 0;
        }
        return volume;
    }

    /**
     * The EXIF orientation of the image file in degrees: 0, 90, 180 or 270.
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns a rotated copy and recycles the input, as AlertActivity's rotation does.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        return AlertActivity.rotateBitmapByDegree(bm, degree);
    }

    /**
     * A round icon: the largest centred square of the bitmap, clipped to a circle.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, size, size);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawOval(rect, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * The tab icon drawn from drawableId; the selected tab is tinted with R.color.bottom_bar_click.
     */
    public static Bitmap buildTabBitmap(Context context, int drawableId, boolean selected) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        if (selected) {
            drawable.setColorFilter(new PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.bottom_bar_click), PorterDuff.Mode.SRC_IN));
        } else {
            drawable.clearColorFilter();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static boolean isStringNullorEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * True for large and xlarge screens.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (int) info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getApplicationVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Shares plain text through the system chooser.
     */
    public static void share(String subject, String text, String chooserTitle, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
