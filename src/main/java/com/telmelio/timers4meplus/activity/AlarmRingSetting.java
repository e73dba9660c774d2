/*
 * Edits the ring fields of one in-memory Alarm and never writes it to storage. onCreate reads the
 * alarm from the intent and fills every row from it. After that, each checkbox click, dialog OK or
 * ringtone pick changes one field and refreshes its row through the root adapter. The back key and
 * the toolbar arrow both copy the alarm into the result before finishing. The toolbar comes from
 * the overridden setContentView, and a screen wake lock is held from onResume to onPause when the
 * app's keep_screen_on preference is set.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;
import com.telmelio.timers4meplus.systemmanager.MyMusicManager;

/**
 * Ringtone settings of one alarm clock: ringtone, ring length, volume (percent) and the ring
 * switches. It works on the Alarm passed as "mAlarm" and hands the changed alarm back as
 * "ringAlarm" when the user leaves the screen.
 */
public class AlarmRingSetting extends PreferenceActivity {

    /**
     * Set only in setContentView; it stays null until PreferenceActivity has laid out its list.
     */
    private Toolbar toolbar;
    private Preference mRingPref;
    private Preference mRingDurationPref;
    private Preference mVolumePref;
    private CheckBoxPreference mVibratePref;
    private CheckBoxPreference mRingFadeinPref;
    private CheckBoxPreference mRingInSilentModePref;
    private CheckBoxPreference mRingInPhoneCallPref;
    private CheckBoxPreference mReadLabelInRingPref;
    private CheckBoxPreference mRingLedPref;
    /**
     * Root adapter of the preference screen; notifyDataSetChanged on it redraws rows after their
     * summary or checked state is changed in code.
     */
    private BaseAdapter mRingAdapter;

    /**
     * The alarm being edited; every handler writes into this object, and it is what goes back as
     * "ringAlarm".
     */
    private Alarm mAlarm;
    private String mTitle;
    private SharedPreferences mSharedPreferences;
    /**
     * Holds the screen-on lock taken in onResume and let go in onPause.
     */
    private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();

    /**
     * The keys must match those in R.xml.alarm_ring_settings; a missing key gives null here and
     * fails later in setValue.
     */
    private void findViews() {
        mRingPref = findPreference("ring");
        mRingDurationPref = findPreference("ring_duration");
        mVolumePref = findPreference("volume");
        mVibratePref = (CheckBoxPreference) findPreference("vibrate");
        mRingFadeinPref = (CheckBoxPreference) findPreference("sound_fadein");
        mRingInSilentModePref = (CheckBoxPreference) findPreference("ring_in_silent_mode");
        mRingInPhoneCallPref = (CheckBoxPreference) findPreference("ring_in_phone_call");
        mReadLabelInRingPref = (CheckBoxPreference) findPreference("read_lable_in_ring");
        mRingLedPref = (CheckBoxPreference) findPreference("ring_led");
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("alarm_ring_setting");
        // The cast to BaseAdapter is what lets the handlers call notifyDataSetChanged.
        mRingAdapter = (BaseAdapter) preferenceScreen.getRootAdapter();
    }

    /**
     * A null alert gives a null string, which is passed on unchanged to
     * MyMusicManager.getMusicName.
     */
    private String getRingtoneString() {
        return mAlarm.alert == null ? null : mAlarm.alert.toString();
    }

    /**
     * Same rules as the alarm editor's summary: 0 plays once, above 300 s is continuous, 60 is one
     * minute, anything else plain seconds.
     */
    private String getRingDurationString() {
        // The order of the tests matters: 86400 (the "continuous" choice) is caught by the > 300
        // test, 60 gives the one-minute text, and 45 falls through to "45 s".
        if (mAlarm.ringDuration == 0) {
            return getString(R.string.once);
        } else if (mAlarm.ringDuration > 300) {
            return getString(R.string.continu);
        } else if (mAlarm.ringDuration == 60) {
            return getString(R.string.m1_minute);
        }
        return mAlarm.ringDuration + " s";
    }

    /**
     * Copies the alarm into the rows, so the checkboxes show the alarm's own values and not any
     * stored preference state.
     */
    private void setValue() {
        mRingPref.setSummary(MyMusicManager.getMusicName(this, getRingtoneString()));
        mRingDurationPref.setSummary(getRingDurationString());
        mVolumePref.setSummary(mAlarm.volume + "%");
        mVibratePref.setChecked(mAlarm.vibrate);
        mRingFadeinPref.setChecked(mAlarm.ringFadein);
        mRingInSilentModePref.setChecked(mAlarm.ringInSilent);
        mRingInPhoneCallPref.setChecked(mAlarm.ringInPhoneCall);
        mReadLabelInRingPref.setChecked(mAlarm.ringTTs);
        mRingLedPref.setChecked(mAlarm.ringLed);
    }

    /**
     * Only the back key and the toolbar arrow call this; any other way of leaving the screen sets
     * no result.
     */
    private void setResultValue() {
        Intent intent = new Intent();
        intent.putExtra("ringAlarm", mAlarm);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate builds the window, or the activity keeps
        // its default theme.
        setTheme(ThemeSettings.getTheme());
        super.onCreate(savedInstanceState);

        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, MODE_PRIVATE);
        // The caller must supply extras with an "mAlarm" parcel; a missing bundle or alarm fails
        // on the first use of mAlarm.
        Bundle bundle = getIntent().getExtras();
        mAlarm = bundle.getParcelable("mAlarm");
        mTitle = bundle.getString("title");

        // The preferences must be inflated before findViews, because findPreference only searches
        // the loaded hierarchy.
        addPreferencesFromResource(R.xml.alarm_ring_settings);
        findViews();
        setValue();
        // super.onCreate has already called setContentView, so toolbar is set at this point; the
        // null check only guards against that step not having run.
        if (mTitle != null && toolbar != null) {
            toolbar.setSubtitle(mTitle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled ringtone pick leaves the alarm and its summary unchanged.
        if (resultCode != RESULT_OK) return;
        // 3333 is the request code used for the "ring" row in onPreferenceTreeClick.
        if (requestCode == 3333) {
            String ringtoneUri = data.getStringExtra("ringtoneUri");
            // A null "ringtoneUri" clears the alert rather than keeping the old one.
            mAlarm.alert = ringtoneUri == null ? null : Uri.parse(ringtoneUri);
            mRingPref.setSummary(MyMusicManager.getMusicName(this, ringtoneUri));
            mRingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        setResultValue();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on every pause means the lock is held only while the screen is in front.
        alarmAlertWakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is read from the app's own preference file (Timers4MePlus.PREFS_NAME), not from
        // this screen's preferences.
        if (mSharedPreferences.getBoolean("keep_screen_on", false)) {
            alarmAlertWakeLock.acquireScreenWakeLock(this);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Switching on a String needs a non-null key, so every clickable row in the XML must have
        // one.
        String key = preference.getKey();
        // A CheckBoxPreference has already toggled itself here, so isChecked() is the new state.
        switch (key) {
            case "ring": {
                Intent intent = new Intent(this, SelectedRingtone.class);
                // These extras tell SelectedRingtone the request comes from an alarm clock rather
                // than a timer.
                intent.putExtra("timerId", 0);
                intent.putExtra("isTimerOrClock", false);
                intent.putExtra("flag", "alarm");
                startActivityForResult(intent, 3333);
                break;
            }
            case "ring_duration":
                openDurationDialog();
                break;
            case "volume":
                openVolumeDialog();
                break;
            case "vibrate":
                mAlarm.vibrate = mVibratePref.isChecked();
                break;
            case "sound_fadein":
                mAlarm.ringFadein = mRingFadeinPref.isChecked();
                break;
            case "ring_in_silent_mode":
                mAlarm.ringInSilent = mRingInSilentModePref.isChecked();
                break;
            case "ring_in_phone_call":
                mAlarm.ringInPhoneCall = mRingInPhoneCallPref.isChecked();
                break;
            case "read_lable_in_ring":
                mAlarm.ringTTs = mReadLabelInRingPref.isChecked();
                break;
            case "ring_led":
                mAlarm.ringLed = mRingLedPref.isChecked();
                break;
        }
        // Runs on every click, including the rows that only open a dialog; the dialogs refresh
        // again when they apply a value.
        mRingAdapter.notifyDataSetChanged();
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * The rows of R.array.ring_duration: one minute, once, continuous, custom.
     */
    private void openDurationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ringtone_length));
        builder.setItems(R.array.ring_duration, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The item index follows the order of R.array.ring_duration, so reordering that
                // array changes which length each row sets.
                if (which == 0) {
                    mAlarm.ringDuration = 60;
                } else if (which == 1) {
                    mAlarm.ringDuration = 0;
                } else if (which == 2) {
                    // 3600 * 24 = 86400 seconds; since that is above 300, getRingDurationString
                    // shows it as continuous.
                    mAlarm.ringDuration = 3600 * 24;
                } else if (which == 3) {
                    // The custom row leaves ringDuration as it is, so the summary refresh below
                    // redraws the old value; the length dialog updates it again on OK.
                    openRingtoneLengthDialog();
                }
                mRingDurationPref.setSummary(getRingDurationString());
                mRingAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.cancel, null).show();
    }

    private void openRingtoneLengthDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.set_ringtone_length, null);
        final TextView textRingtone = (TextView) view.findViewById(R.id.TextRingtoneLength);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.SeekBarRingtoneLength);
        // The slider starts at the alarm's own length; once (0) and continuous show as 60 s.
        long current = mAlarm.ringDuration;
        // The cast is only reached for values from 1 to 300, so it cannot overflow. For example 45
        // starts at 45, while 0 and 86400 both start at 60.
        seekBar.setProgress(current == 0 || current > 300 ? 60 : (int) current);
        textRingtone.setText(getString(R.string.current_ringtone_length) + " " + seekBar.getProgress() + " S");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar s) {
            }

            public void onStopTrackingTouch(SeekBar s) {
            }

            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                textRingtone.setText(getString(R.string.current_ringtone_length) + " " + progress + " S");
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setTitle(R.string.set_ringtone_length);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The slider only changes the alarm here; Cancel, or dragging the slider alone,
                // leaves ringDuration untouched.
                int length = seekBar.getProgress();
                // A slider left at 0 means one minute, as on the timer's screen.
                mAlarm.ringDuration = length == 0 ? 60 : length;
                mRingDurationPref.setSummary(getRingDurationString());
                mRingAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.cancel, null).create().show();
    }

    private void openVolumeDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.set_volume, null);
        final SeekBar seekBarVolume = (SeekBar) view.findViewById(R.id.SeekBarVolume);
        final TextView textVolume = (TextView) view.findViewById(R.id.TextVolume);
        // A maximum of 100 makes the slider position the volume percent, from 0 to 100.
        seekBarVolume.setMax(100);
        // ProgressBar keeps progress within 0..max, so a stored volume above 100 shows as 100 on
        // the slider while the label still shows the stored number.
        seekBarVolume.setProgress(mAlarm.volume);
        textVolume.setText(getString(R.string.current_volume) + ": " + mAlarm.volume + "%");
        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar s) {
            }

            public void onStopTrackingTouch(SeekBar s) {
            }

            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                textVolume.setText(getString(R.string.current_volume) + ": " + progress + "%");
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setTitle(R.string.volume_setting);
        // As with the length dialog, the alarm changes only on OK.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mAlarm.volume = seekBarVolume.getProgress();
                mVolumePref.setSummary(mAlarm.volume + "%");
                mRingAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * PreferenceActivity sets its own list layout through this method; it is placed inside the
     * toolbar wrapper so that the toolbar stays above the list.
     */
    @Override
    public void setContentView(int resId) {
        // Inflating against a throwaway LinearLayout without attaching it lets the wrapper's root
        // layout parameters be applied.
        ViewGroup wrapper = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, new LinearLayout(this), false);
        toolbar = (Toolbar) wrapper.findViewById(R.id.settings_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultValue();
                finish();
            }
        });
        toolbar.setTitle(getResources().getString(R.string.ringtone));
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_title_color));
        // themeID true takes the day colors. Otherwise the night colors are used, with an explicit
        // false as StatusBarCompat's extra argument.
        if (ThemeSettings.themeID) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar));
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_night));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
        }
        ViewGroup contentWrapper = (ViewGroup) wrapper.findViewById(R.id.content_wrapper);
        // The layout that PreferenceActivity asks for goes inside content_wrapper, so its list
        // view is still found by its usual id.
        LayoutInflater.from(this).inflate(resId, contentWrapper, true);
        // The whole wrapper replaces the window content; super.setContentView is never called.
        getWindow().setContentView(wrapper);
    }
}
