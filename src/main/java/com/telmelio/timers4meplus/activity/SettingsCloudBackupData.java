/*
 * Settings screen with two entries that each open CloudBackupAndRestoreActivity, in backup or
 * restore mode chosen by the mIsBackUp extra. setContentView places the preference layout below a
 * themed toolbar whose back arrow leads to Preferences. onResume shows the last backup time from
 * shared preferences and holds a screen wake lock when keep_screen_on allows it, which onPause
 * releases.
 */
package com.telmelio.timers4meplus.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;

public class SettingsCloudBackupData extends PreferenceActivity {

    private Preference cloudBackup;
    private Preference cloudRestore;

    private Toolbar toolbar;
    private SharedPreferences saveData;
    private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();

    private Timers4MePlus timers4MePlus;

    @Override
    public void setContentView(int layoutResID) {
        // Any layout set by resource id is inflated into content_wrapper of settings_toolbar, and
        // that combined view becomes the window content, so the toolbar sits above the list.
        ViewGroup contentView = (ViewGroup)LayoutInflater.from(this).inflate(
                R.layout.settings_toolbar, new LinearLayout(this),false);

        toolbar = contentView.findViewById(R.id.settings_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes and then starts Preferences explicitly, so back navigation lands on
                // that screen.
                SettingsCloudBackupData.this.finish();
                Intent intent = new Intent(SettingsCloudBackupData.this, Preferences.class);
                startActivity(intent);
            }
        });
        toolbar.setTitle(this.getResources().getString(R.string.cloud_backup_restore));

        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_title_color));
        if (ThemeSettings.themeID) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar),false);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_night));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
        }

        ViewGroup contentWrapper = (ViewGroup) contentView.findViewById(R.id.content_wrapper);
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);

        getWindow().setContentView(contentView);
    }

    /**
     * Overloads the inherited findPreference(String); it must run after
     * addPreferencesFromResource, or both lookups find nothing.
     */
    private void findPreference(){
        cloudBackup = findPreference("cloud_backup_data");
        cloudRestore = findPreference("cloud_restore_data");
    }

    private void loadPreference() {
        // A missing LastBackupTime keeps the generic summary; otherwise the stored text follows
        // the last_backup_time label.
        String lastBackup = saveData.getString("LastBackupTime",null);
        if(lastBackup != null) {
            cloudBackup.setSummary(getString(R.string.last_backup_time) + " " + lastBackup);
        } else {
            cloudBackup.setSummary(getString(R.string.cloud_backup_summary));
        }

        cloudRestore.setSummary(getString(R.string.cloud_restore_summary));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        // Both branches only launch the activity; the click still reaches super for default
        // handling.
        if(preference == cloudBackup) {
            Intent intent = new Intent(this,CloudBackupAndRestoreActivity.class);
            intent.putExtra("mIsBackUp",true);
            startActivity(intent);

        }else if(preference == cloudRestore){
            Intent intent = new Intent(this,CloudBackupAndRestoreActivity.class);
            intent.putExtra("mIsBackUp",false);
            startActivity(intent);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeSettings.getTheme());

        super.onCreate(savedInstanceState);
        timers4MePlus = (Timers4MePlus)getApplicationContext();
        timers4MePlus.addActivity(this);

        addPreferencesFromResource(R.xml.settings_cloud_backup_data);

        findPreference();

        // saveData is set here and first read in onResume, which runs after onCreate.
        saveData = this.getSharedPreferences(Timers4MePlus.PREFS_NAME, MODE_PRIVATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        alarmAlertWakeLock.release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // keep_screen_on counts as true when the key is missing.
        if(saveData.getBoolean("keep_screen_on", true)){
            alarmAlertWakeLock.acquireScreenWakeLock(this);
        }
        // Summaries are reloaded on every resume, so a LastBackupTime written while away shows on
        // return.
        loadPreference();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
