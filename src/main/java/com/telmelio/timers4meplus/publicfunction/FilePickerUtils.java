package com.telmelio.timers4meplus.publicfunction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

/**
 * Helpers for storing a picked folder's tree Uri in SharedPreferences and showing its name.
 */
public class FilePickerUtils {

    /**
     * The callback interface that is called when the location summary is updated.
     */
    public interface OnLocationSummaryUpdated {
        /**
         * This method is executed once the summary of a location is updated.
         *
         * @param summary a new summary.
         */
        public void onSummaryUpdated(String summary);
    }

    /**
     * This method returns the name of a given folder in the form of a string.
     *
     * @param context android context.
     * @param uri     folder path.
     * @return name of the given folder.
     * This method can be used to generate a human readable summary of a given location.
     */
    public static String getLocationSummary(Context context, Uri uri) {
        // A null uri gets the same text as a folder that cannot be resolved.
        if (uri == null) {
            return "Not available";
        }
        // Expects a tree Uri, as returned by a folder picker. A folder that was deleted or is no
        // longer reachable also yields "Not available".
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, uri);
        if (documentFile != null && documentFile.exists()) {
            return documentFile.getName();
        }
        return "Not available";
    }

    /**
     * This method saves a {@link android.net.Uri} in a given {@link android.content.SharedPreferences} file.
     *
     * @param context           android context.
     * @param uri               folder path.
     * @param preferenceXMLName name of the preference XML file.
     * @param key               preference key.
     */
    public static void saveLocationUri(Context context, Uri uri, String
            preferenceXMLName, String key) {
        // Persisting the grant keeps access to the folder after the app restarts. A
        // SecurityException here means the Uri was not granted as persistable.
        try {
            context.getContentResolver().
                    takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            // The uri is saved even if the permission cannot be persisted
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceXMLName, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The uri must be non-null, because it is dereferenced when stored.
        editor.putString(key, uri.toString());
        // commit writes synchronously, so a later updatePreferenceSummary call reads the new
        // value. Its boolean result is not checked.
        editor.commit();
    }

    /**
     * This method updates the summary of a preference instantly after a location is saved to it.
     *
     * @param context                 android context
     * @param preferenceXMLName       name of the preference XML file.
     * @param key                     preference key.
     * @param locationSummaryListener {@link OnLocationSummaryUpdated}
     */
    public static void updatePreferenceSummary(Context context, String preferenceXMLName, String
            key, OnLocationSummaryUpdated locationSummaryListener) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceXMLName, Context
                .MODE_PRIVATE);
        // An empty stored string is treated the same as a missing key.
        String uri = sharedPreferences.getString(key, "");
        if (!TextUtils.isEmpty(uri)) {
            locationSummaryListener.onSummaryUpdated(FilePickerUtils.getLocationSummary(context,
                    Uri.parse(uri)));
        } else {
            // "n/a" means nothing was ever saved. "Not available" means a saved Uri that cannot be
            // resolved. The listener must be non-null and is called exactly once, synchronously.
            locationSummaryListener.onSummaryUpdated("n/a");
        }
    }


}
