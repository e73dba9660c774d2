/*
 * Asks for the phone-state permission, passes the system's answer to a callback, and offers a
 * dialog that sends the user to the app's settings page. One request code ties the request to the
 * result handler: an activity calls checkAndRequestPermissions, then passes its permission result
 * into handlePermissionsResult.
 */
package com.telmelio.timers4meplus.publicfunction;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telmelio.timers4meplus.R;

public class PermissionsUtils {

    /**
     * Shared by the permission request, the result check and the settings launch. Results that
     * carry any other code are ignored.
     */
    private static final int PERMISSION_READ_PHONE_STATE = 1;

    private PermissionsUtils() {
    }

    /**
     * Asks only when the permission is not yet granted. If it is already granted, nothing happens
     * and no callback fires.
     */
    public static void checkAndRequestPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_READ_PHONE_STATE);
    }

    public static void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                               OnPermissionResultCallback permissionsCallback) {
        // Denial covers both an explicit refusal and a cancelled request with empty arrays. A null
        // callback is skipped in both branches.
        switch (requestCode) {
            case PERMISSION_READ_PHONE_STATE:
                //  If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //  permission was granted
                    if (permissionsCallback != null)
                        permissionsCallback.onPermissionAccepted();
                } else {
                    //  permission denied
                    if (permissionsCallback != null)
                        permissionsCallback.onPermissionDenied();
                }
                break;

        }
    }

    /**
     * Opens this app's details page in system settings, built from a package: URI. That activity's
     * result returns under the same request code.
     */
    private static void openSettings(Activity activity) {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, PERMISSION_READ_PHONE_STATE);
    }

    public static void showPermissionExplanationDialog(Activity activity, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        dialogBuilder.setMessage(message)
                .setPositiveButton(activity.getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //whichButton == -1 handle event for positive button
                        dialog.cancel();
                        // The dialog is dismissed first, then settings open over the activity.
                        openSettings(activity);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), (dialog, which) -> dialog.cancel())
                .show();
    }

    public interface OnPermissionResultCallback {
        void onPermissionAccepted();

        void onPermissionDenied();
    }
}
