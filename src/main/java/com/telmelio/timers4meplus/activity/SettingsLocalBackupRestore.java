/*
 * Hosts a preference screen for backing up and restoring app data to a folder the user picks, and
 * keeps the screen on while the screen is in the foreground if "keep_screen_on" allows it. The
 * nested fragment wires three preferences: one picks the folder, one backs up and one restores.
 * Backup and restore use the folder URI saved in shared preferences if there is one. Otherwise
 * they open the system folder picker. handleActivityResult then saves the chosen URI, refreshes
 * the location summary and runs the pending backup or restore. After a backup, a callback
 * refreshes the restore summary with the last backup time.
 */
package com.telmelio.timers4meplus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.BackAndRestoreData;
import com.telmelio.timers4meplus.publicfunction.FilePickerUtils;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;

import java.util.function.BiConsumer;

public class SettingsLocalBackupRestore extends AppCompatActivity {

    /**
     * Opened in onCreate because onResume reads "keep_screen_on" from it.
     */
    private SharedPreferences saveData;
    /**
     * Acquired in onResume and released in onPause, so the screen is held on only while this
     * activity is in the foreground.
     */
    private final AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        saveData = getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        setTitle(R.string.local_backup_restore);

        // The fragment replaces the window's root content, so no layout of its own is set.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingLocalBackupAndRestorePreferenceFragment())
                .commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        alarmAlertWakeLock.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing key counts as true, so the screen stays on unless the user turned the setting
        // off.
        if (saveData.getBoolean("keep_screen_on", true)) {
            alarmAlertWakeLock.acquireScreenWakeLock(this);
        }
    }

    public static class SettingLocalBackupAndRestorePreferenceFragment extends PreferenceFragmentCompat {
        /**
         * Preference keys from settings_local_backup_restore, and keys in the app's shared
         * preferences file. BACKUP_LOCATION_URI holds the chosen folder as a URI string, and
         * LAST_LOCAL_BACKUP_TIME holds a number stored as a string.
         */
        public static final String BACKUP_DATA_LOCAL = "backup_data_local";
        private static final String LOCAL_DATA_RECOVERY = "restore_data_local";
        public final String LAST_LOCAL_BACKUP_TIME = "last_local_backup_time";
        public static final String BACKUP_LOCATION_URI = "backup_location_uri";
        private static final String SETUP_BACKUP_LOCATION = "setup_backup_location";

        /**
         * The three launchers differ only in what runs after a folder is picked: nothing, a
         * backup, or a restore.
         */
        private ActivityResultLauncher<Intent> setupBackupLocationLauncher;
        private ActivityResultLauncher<Intent> backupLauncher;
        private ActivityResultLauncher<Intent> restoreLauncher;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // 加載Preferences XML文件
            setPreferencesFromResource(R.xml.settings_local_backup_restore, rootKey);

            // 注册回调方法
            BackAndRestoreData.BackupCallback callback  = () -> updateRestorePreferenceSummary();
            // Registered in onCreatePreferences, before the fragment starts, which
            // registerForActivityResult requires. A null operation means picking a folder only
            // saves it.
            setupBackupLocationLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> handleActivityResult(result, null)
            );

            // After the folder is picked, this launcher backs up into it and passes the callback,
            // so the restore summary shows the new backup time.
            backupLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> handleActivityResult(result, (dataManager, uri) ->
                            dataManager.backupData(uri, callback))
            );

            // The unbound method reference fits BiConsumer<BackAndRestoreData, Uri>: the first
            // argument is the receiver and the URI is passed to restoreData.
            restoreLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> handleActivityResult(result, BackAndRestoreData::restoreData)
            );

            // Reused by the click handlers when a folder is already saved. The picker path builds
            // a fresh instance in handleActivityResult instead.
            BackAndRestoreData backAndRestoreData = new BackAndRestoreData(getContext());

            // 獲取保存的备份位置
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);

            // 設置备份位置設置項
            Preference setupBackupLocation = findPreference(SETUP_BACKUP_LOCATION);
            if (setupBackupLocation != null) {
                FilePickerUtils.updatePreferenceSummary(getContext(),Timers4MePlus.PREFS_NAME, BACKUP_LOCATION_URI,setupBackupLocation::setSummary);

                setupBackupLocation.setOnPreferenceClickListener(preference -> {
                    Intent intent = createSelectLocationIntent();
                    setupBackupLocationLauncher.launch(intent);
                    return true;
                });
            }

            // 設置备份選項
            Preference backupPref = findPreference(BACKUP_DATA_LOCAL);
            if (backupPref != null) {
                FilePickerUtils.updatePreferenceSummary(getContext(),Timers4MePlus.PREFS_NAME, BACKUP_LOCATION_URI,
                        summary -> backupPref.setSummary(summary));

                backupPref.setOnPreferenceClickListener(preference -> {
                    // The URI is read at click time. The first click with nothing saved opens the
                    // picker, and handleActivityResult stores the choice. The next click then
                    // backs up straight to that folder without the picker.
                    String currentUri = prefs.getString(BACKUP_LOCATION_URI, null);
                    if (currentUri != null) {
                        backAndRestoreData.backupData(Uri.parse(currentUri), callback);
                    } else {
                        Intent intent = createSelectLocationIntent();
                        backupLauncher.launch(intent);
                    }
                    return true;
                });
            }

            // 設置還原選項
            Preference recoveryPref = findPreference(LOCAL_DATA_RECOVERY);
            if (recoveryPref != null) {
                // Sets the initial "last backup" text before any click happens.
                updateRestorePreferenceSummary();

                recoveryPref.setOnPreferenceClickListener(preference -> {
                    // Same rule as backup: restore uses the saved folder if there is one.
                    // Otherwise it picks a folder first and then restores from it.
                    String currentUri = prefs.getString(BACKUP_LOCATION_URI, null);
                    if (currentUri != null) {
                        backAndRestoreData.restoreData(Uri.parse(currentUri));
                    } else {
                        Intent intent = createSelectLocationIntent();
                        restoreLauncher.launch(intent);
                    }
                    return true;
                });
            }
        }

        private Intent createSelectLocationIntent() {
            // Asks for a whole document tree (folder) rather than a single file, and requests read
            // and write grants on it.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION  |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION ) ;
            return intent;
        }
        /**
         * A cancelled picker or an empty result falls through. Nothing is saved and the operation
         * does not run.
         */
        private void handleActivityResult(@NonNull ActivityResult result, BiConsumer<BackAndRestoreData, Uri> operation) {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Uri uri = result.getData().getData();
                if (uri != null) {
                    // The URI is saved before the operation runs, so later clicks reuse this
                    // folder even if the operation itself fails.
                    FilePickerUtils.saveLocationUri(getContext(),uri, Timers4MePlus.PREFS_NAME, BACKUP_LOCATION_URI);

                    Preference pref = findPreference(SETUP_BACKUP_LOCATION);
                    if (pref != null) {
                        pref.setSummary(FilePickerUtils.getLocationSummary(getContext(),uri));
                    }

                    if (operation != null) {
                        operation.accept(new BackAndRestoreData(getContext()), uri);
                    }
                }
            }
        }

        /**
         * Builds the summary as the last_backup_time label followed by the formatted time. If no
         * time is stored, the no_backup_data text follows the label instead.
         */
        public void updateRestorePreferenceSummary() {
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
            Preference recoveryPreference = findPreference(LOCAL_DATA_RECOVERY);
            if (recoveryPreference != null) {
                String backupTime = prefs.getString(LAST_LOCAL_BACKUP_TIME, null);
                if (backupTime != null) {
                    // The stored string is parsed as a long and formatted by
                    // BackAndRestoreData.formatDate.
                    String formattedTime = BackAndRestoreData.formatDate(Long.parseLong(backupTime));
                    recoveryPreference.setSummary(getString(R.string.last_backup_time) + formattedTime);
                } else {
                    recoveryPreference.setSummary(
                            getString(R.string.last_backup_time) + getString(R.string.no_backup_data)
                    );
                }
            }
        }
    }
}
