/*
 * Lets the user edit one timer's ringtone settings on a preference screen and hands the edited
 * values back to the caller. onCreate loads the preference XML, binds the preferences in
 * findViews, copies the launching Intent's extras into fields in initIntent and shows them through
 * setValue. Preference clicks, the duration and volume dialogs and the ringtone picker result each
 * overwrite those fields and refresh the matching summary. onBackPressed, also reached from the
 * toolbar arrow, packs the fields into the activity result. A screen wake lock is taken in
 * onResume when the keep_screen_on setting is on and released in onPause.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.MyMusicManager;

public class TimerEditRingTone extends PreferenceActivity {

    private Toolbar toolbar;
    private SeekBar seekBarVolume;
    private Preference mRingPref;
    private Preference mRingDurationPref;
    private Preference mVolumePref;
    private CheckBoxPreference mShakePref;
    private CheckBoxPreference mRingFadeinPref;
    private CheckBoxPreference mRingInSilentModePref;
    private CheckBoxPreference mRingInPhoneCallPref;
    private CheckBoxPreference mReadLableInRingPref;
    private CheckBoxPreference mRingLedPref;

    private Intent mIntent;
    private String mRingToneUri;
    /**
     * Ring length in seconds: 0 means ring once, 60 is shown as one minute, and anything above 300
     * is shown as continuous.
     */
    private int mRingToneDuration;
    /**
     * Volume percent from 0 to 100, or, after a mute in openVolumeDialog, the previous level times
     * 1000 (40 becomes 40000).
     */
    private int mRingToneVolume;
    private boolean isVibrate;
    private boolean isFadin;
    private boolean isRingInSilent;
    private boolean isRingInCall;
    private boolean isReadLabel;
    private boolean isRingInLed;
    /**
     * Root adapter of the preference list; each summary or checkbox change is followed by
     * notifyDataSetChanged so the visible rows redraw.
     */
    private BaseAdapter mRingToneAdapter;
    private TimerManager mTimerManager;
    private Timers4MePlus timers4MePlus;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences mBundle;
    /**
     * Holds the optional screen wake lock between onResume and onPause.
     */
    private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();

    /**
     * Volume level when the volume dialog opened, with any times-1000 scaling removed, so a mute
     * can keep it.
     */
    private int volumeTemp;

    /**
     * The keys must match those in R.xml.timer_ringtone, and this must run after
     * addPreferencesFromResource; otherwise findPreference returns null and later summary calls
     * fail.
     */
    private void findViews() {
        mRingPref = (PreferenceScreen)findPreference("ring");
        mRingDurationPref = (PreferenceScreen)findPreference("ring_duration");
        mVolumePref = (PreferenceScreen)findPreference("volume");
        mShakePref = (CheckBoxPreference)findPreference("vibrate");
        mRingFadeinPref = (CheckBoxPreference)findPreference("sound_fadein");
        mRingInSilentModePref = (CheckBoxPreference)findPreference("ring_in_silent_mode");
        mRingInPhoneCallPref = (CheckBoxPreference)findPreference("ring_in_phone_call");
        mReadLableInRingPref = (CheckBoxPreference)findPreference("read_lable_in_ring");
        mRingLedPref = (CheckBoxPreference)findPreference("ring_led");
        PreferenceScreen preferenceScreen = (PreferenceScreen)findPreference("timer_ringtone_setting");
        mRingToneAdapter = (BaseAdapter)preferenceScreen.getRootAdapter();
    }

    /**
     * Needs the launching Intent to carry extras, since getExtras returns null without them; a
     * missing key gives Bundle's default of null, 0 or false. The keys are the same ones
     * setResultValue writes back.
     */
    private void initIntent() {
        mIntent = this.getIntent();
        Bundle bundle = mIntent.getExtras();
        mRingToneUri = bundle.getString("ringToneUri");
        mRingToneDuration = bundle.getInt("ringToneDuration");
        mRingToneVolume = bundle.getInt("ringToneVolume");
        isVibrate = bundle.getBoolean("isVibrate");
        isFadin = bundle.getBoolean("isFadein");
        isRingInSilent = bundle.getBoolean("isRingInSilent");
        isRingInCall = bundle.getBoolean("isRingInPhoneCall");
        isReadLabel = bundle.getBoolean("isReadLabel");
        isRingInLed = bundle.getBoolean("isRingLed");
    }

    /**
     * Custom ring length chooser, reached from the last item of openDurationDialog; the slider's
     * maximum comes from the layout.
     */
    private void openRingtoneLengthDialog(){
        final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View temp = inflater.inflate(R.layout.set_ringtone_length, null);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(TimerEditRingTone.this);
        alertDialog.setView(temp);
        alertDialog.setTitle(R.string.set_ringtone_length);

        final TextView textRingtone = (TextView)temp.findViewById(R.id.TextRingtoneLength);
        final SeekBar seekBarRingtoneLength = (SeekBar)temp.findViewById(R.id.SeekBarRingtoneLength);

        // The slider starts from the stored alarm_clock_alarm_duration setting, default 60, not
        // from mRingToneDuration, and a stored 0 is shown as 60.
        int alarmDuration;
        alarmDuration = mSharedPreferences.getInt("alarm_clock_alarm_duration", 60);
        if(alarmDuration == 0){
            seekBarRingtoneLength.setProgress(60);
        }else{
            seekBarRingtoneLength.setProgress(alarmDuration);
        }
        textRingtone.setText(getString(R.string.current_ringtone_length) + " " + seekBarRingtoneLength.getProgress() + " S");

        seekBarRingtoneLength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onStopTrackingTouch(SeekBar arg0) {
            }

            // Keeps the label in step with the slider as it moves.
            public void onProgressChanged(SeekBar arg0, int arg1,
                boolean arg2) {
                textRingtone.setText(getString(R.string.current_ringtone_length) + " " + seekBarRingtoneLength.getProgress() + " S");
            }
        });

        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A slider at 0 is saved as 60 seconds, so this dialog never produces the
                // ring-once value; for example 0 gives mRingToneDuration 60 and summary "60 S".
                int tempLength = seekBarRingtoneLength.getProgress();
                if(tempLength == 0){
                    tempLength = 60;
                }
                mRingToneDuration = tempLength;
                mRingDurationPref.setSummary(tempLength + " S");
                // Needed here because openDurationDialog's own refresh ran when this dialog
                // opened, before the OK press.
                mRingToneAdapter.notifyDataSetChanged();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * The Intent only carries the extras; the caller reads them from the result. This must run
     * before finish, or the caller receives no data.
     */
    private void setResultValue() {
        Intent mIntent = new Intent(TimerEditRingTone.this,
                TimerEditRingTone.class);
        Bundle bundle = new Bundle();
        bundle.putString("ringToneUri", mRingToneUri);
        bundle.putInt("ringToneDuration", mRingToneDuration);
        bundle.putInt("ringToneVolume", mRingToneVolume);
        bundle.putBoolean("isVibrate", isVibrate);
        bundle.putBoolean("isFadein", isFadin);
        bundle.putBoolean("isRingInSilent", isRingInSilent);
        bundle.putBoolean("isRingInPhoneCall", isRingInCall);
        bundle.putBoolean("isReadLabel", isReadLabel);
        bundle.putBoolean("isRingLed", isRingInLed);
        mIntent.putExtras(bundle);
        this.setResult(RESULT_OK, mIntent);
    }

    /**
     * Fills each summary and checkbox from the fields loaded by initIntent.
     */
    private void setValue() {
        String music = MyMusicManager.getMusicName(TimerEditRingTone.this, mRingToneUri);
        mRingPref.setSummary(music);
        // Checked in this order, so 86400 from the continuous choice reads as continuous, 60 as
        // one minute and, for example, 45 as "45 s".
        if(mRingToneDuration == 0){
            mRingDurationPref.setSummary(getString(R.string.once));
        }else if(mRingToneDuration > 300){
            mRingDurationPref.setSummary(getString(R.string.continu));
        }else if(mRingToneDuration == 60){
            mRingDurationPref.setSummary(getString(R.string.m1_minute));
        }else{
            mRingDurationPref.setSummary(mRingToneDuration + " s");
        }
        // Prints the stored number as it is, with no division for the times-1000 form.
        music = mRingToneVolume + "%";
        mVolumePref.setSummary(music);
        mShakePref.setChecked(isVibrate);
        mRingFadeinPref.setChecked(isFadin);
        mRingInSilentModePref.setChecked(isRingInSilent);
        mRingInPhoneCallPref.setChecked(isRingInCall);
        mReadLableInRingPref.setChecked(isReadLabel);
        mRingLedPref.setChecked(isRingInLed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the current ringtone unchanged.
        if(resultCode != RESULT_OK)return;

        // 3333 is the request code used when the "ring" preference opens SelectedRingtone.
        if (requestCode== 3333) {
            Bundle bundle = data.getExtras();
            // The picker returns the URI under "ringtoneUri", which differs in case from the
            // "ringToneUri" key used for this screen's own extras.
            mRingToneUri = bundle.getString("ringtoneUri");
            String music = MyMusicManager.getMusicName(TimerEditRingTone.this, mRingToneUri);
            mRingPref.setSummary(music);
            mRingToneAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set on back; the toolbar navigation arrow goes through here as well.
        setResultValue();
        // Runs after setResultValue, so the result is already in place when the activity closes.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it takes effect when the activity builds
        // its views.
        setTheme(ThemeSettings.getTheme());
        super.onCreate(savedInstanceState);

        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME,
                MODE_PRIVATE);
        mBundle = getSharedPreferences(Timers4MePlus.BUNDLE_PREFS_NAME,
                MODE_PRIVATE);
        timers4MePlus = (Timers4MePlus)getApplicationContext();

        mTimerManager = new TimerManager(TimerEditRingTone.this);

        // The preferences must exist before findViews looks them up, and findViews must run before
        // setValue writes to them.
        addPreferencesFromResource(R.xml.timer_ringtone);

        findViews();
        initIntent();

        setValue();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the acquire in onResume so the screen lock is not held while the activity is in
        // the background.
        alarmAlertWakeLock.release();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
        Preference preference) {
        // Switching on a null String throws NullPointerException, so a clicked preference needs a
        // key.
        final String key = preference.getKey();
        switch (key) {
            case "ring": {
                Intent intent = new Intent(TimerEditRingTone.this,
                        SelectedRingtone.class);
                Bundle bundle = new Bundle();
                // Sends timerId 0 and flag "timer" to the picker; its reply arrives in
                // onActivityResult with code 3333.
                bundle.putInt("timerId", 0);
                bundle.putString("flag", "timer");
                intent.putExtras(bundle);
                startActivityForResult(intent, 3333);
            }
            break;
            case "ring_duration":
                openDurationDialog();
                break;
            case "volume":
                openVolumeDialog();
                break;
            case "vibrate":
                // Each checkbox case copies the box's current state into its field, which
                // setResultValue later returns.
                isVibrate = mShakePref.isChecked();
                mShakePref.setChecked(mShakePref.isChecked());
                break;
            case "sound_fadein":
                isFadin = mRingFadeinPref.isChecked();
                mRingFadeinPref.setChecked(mRingFadeinPref.isChecked());
                break;
            case "ring_in_silent_mode":
                isRingInSilent = mRingInSilentModePref.isChecked();
                mRingInSilentModePref.setChecked(mRingInSilentModePref.isChecked());
                break;
            case "ring_in_phone_call":
                isRingInCall = mRingInPhoneCallPref.isChecked();
                mRingInPhoneCallPref.setChecked(mRingInPhoneCallPref.isChecked());
                break;
            case "read_lable_in_ring":
                isReadLabel = mReadLableInRingPref.isChecked();
                mReadLableInRingPref.setChecked(mReadLableInRingPref.isChecked());
                break;
            case "ring_led":
                isRingInLed = mRingLedPref.isChecked();
                mRingLedPref.setChecked(mRingLedPref.isChecked());
                break;
            }
        mRingToneAdapter.notifyDataSetChanged();
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen lock is taken only when the app-wide keep_screen_on setting is true, and
        // onPause gives it up again.
        final boolean isScreenOnEnabled = mSharedPreferences.getBoolean("keep_screen_on", false);
        if(isScreenOnEnabled) {
            alarmAlertWakeLock.acquireScreenWakeLock(this);
        }
    }

    /**
     * Offers preset ring lengths; the branch order below must match the item order in
     * R.array.ring_duration.
     */
    public void openDurationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                TimerEditRingTone.this);
        alertDialog.setTitle(getString(R.string.ringtone_length));
        alertDialog.setItems(R.array.ring_duration, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0){
                    mRingDurationPref.setSummary(getString(R.string.m1_minute));
                    // Index 0 is one minute (60), index 1 is ring once (0), and index 2 is 3600 *
                    // 24 = 86400 seconds, which setValue shows as continuous.
                    mRingToneDuration = 60;
                }else if(which == 1){
                    mRingDurationPref.setSummary(getString(R.string.once));
                    mRingToneDuration = 0;
                }else if(which == 2){
                    mRingDurationPref.setSummary(getString(R.string.continu));
                    mRingToneDuration = 3600 * 24;
                }else if(which == 3){
                    // Index 3 changes nothing here; the value is set when the custom length
                    // dialog's OK is pressed.
                    openRingtoneLengthDialog();
                }
                mRingToneAdapter.notifyDataSetChanged();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Shows a 0 to 100 slider for the ring volume; a choice of 0 records a mute while keeping the
     * earlier level.
     */
    public void openVolumeDialog() {

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View temp = inflater.inflate(R.layout.set_volume, null);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                TimerEditRingTone.this);
        alertDialog.setView(temp);
        alertDialog.setTitle(R.string.volume_setting);

        seekBarVolume = (SeekBar) temp.findViewById(R.id.SeekBarVolume);
        // Snapshot of the volume level from before this dialog opened, which the zero case below
        // scales; a level already muted in this screen is stored times 1000 and is divided back.
        volumeTemp = mRingToneVolume > 100 ? mRingToneVolume / 1000 : mRingToneVolume;
        // The range is fixed at 100 here, matching the percent labels.
        seekBarVolume.setMax(100);
        seekBarVolume.setProgress(volumeTemp);
        seekBarVolume.setSaveEnabled(true);

        final TextView textVolume = (TextView) temp.findViewById(R.id.TextVolume);
        textVolume.setText(getString(R.string.current_volume) + ":"
                + volumeTemp + "%");

        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onStopTrackingTouch(SeekBar arg0) {
            }

            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                textVolume.setText(getString(R.string.current_volume) + ": " + arg1 + "%");
            }
        });

        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Example: volumeTemp 40 and slider 0 store 40000 with summary "0%"; reopening the
                // dialog gives 40000 / 1000 = 40. If volumeTemp is 0, a mute stores plain 0.
                int progress = seekBarVolume.getProgress();
                if(progress == 0){
                    // zero volume keeps the previous volume, scaled by 1000
                    progress = volumeTemp * 1000;
                    mVolumePref.setSummary("0%");
                }else{
                    mVolumePref.setSummary(progress + "%");
                }
                mRingToneVolume = progress;
                mRingToneAdapter.notifyDataSetChanged();
            }
        });
        // Cancel leaves mRingToneVolume and volumeTemp as they were.
        alertDialog.setNegativeButton(R.string.cancel, null);
        alertDialog.create().show();
    }

    /**
     * Wraps the requested layout in a layout that carries a toolbar, so this preference screen
     * gets a title bar. The wrapper is inflated with a throwaway LinearLayout as parent only to
     * resolve layout params; it is not attached to it.
     */
    @Override
    public void setContentView(int resId) {
        ViewGroup wrapper = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, new LinearLayout(this), false);
        toolbar = (Toolbar) wrapper.findViewById(R.id.settings_toolbar);

        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This closes the screen and returns the result, as back does.
                        onBackPressed();
                    }
                }
        );

        toolbar.setTitle(getResources().getString(R.string.ringtone));
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_title_color));

        // themeID true selects the day toolbar and status bar colours; false selects the night
        // colours.
        if (ThemeSettings.themeID) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar));
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_night));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
        }

        ViewGroup contentWrapper = (ViewGroup) wrapper.findViewById(R.id.content_wrapper);
        // The requested layout is attached inside content_wrapper, so the toolbar stays above the
        // preference list.
        LayoutInflater.from(this).inflate(resId, contentWrapper, true);

        // The wrapper goes to the window directly, since calling this class's own setContentView
        // would wrap it again.
        getWindow().setContentView(wrapper);
    }

}
