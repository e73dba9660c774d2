package com.telmelio.timers4meplus.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telmelio.timers4meplus.R;

/**
 * Checks and requests one runtime permission. The result goes to the activity's
 * onRequestPermissionsResult with the request code given.
 *
 * The storage permissions grant nothing on newer systems (WRITE_EXTERNAL_STORAGE from API 30,
 * READ_EXTERNAL_STORAGE from API 33, where the pickers hand back readable URIs), so there they
 * count as held.
 */
public class StoragePermissionProvider {

    public StoragePermissionProvider() {
    }

    public boolean permissionsCheck(Context context, String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return true;
        }
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests permission with requestCode. With showExplanation set and the permission refused
     * before, the help text for kind ("music", "image" or "camera") is shown first.
     */
    public void permissionsApply(Activity activity, String permission, int requestCode,
                                 boolean showExplanation, String kind) {
        if (showExplanation && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            int help;
            if ("music".equals(kind)) {
                help = R.string.permission_help_music;
            } else if ("camera".equals(kind)) {
                help = R.string.permission_help_camera;
            } else {
                help = R.string.permission_help_image;
            }
            Toast.makeText(activity, help, Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
