/*
 * Lets the user edit an alarm's advanced options on a preference screen: the trigger timer, early
 * ring, snooze count and snooze duration. onCreate loads the preference XML, finds the four
 * preferences, copies the Alarm passed in the launching intent into fields, and setValue writes a
 * summary for each option. Tapping a preference goes through onPreferenceTreeClick to a chooser
 * dialog, which updates the matching field, its display string and its summary, then asks the root
 * adapter to redraw. On back press the fields and display strings are packed into a result intent
 * and the activity finishes. A screen wake lock is taken in onResume when "keep_screen_on" is set
 * and released in onPause.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.codetroopers.betterpickers.customnumberpicker.CustomNumberPicker;
import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.mytimepickerdialog.NumDialog;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;

import java.util.ArrayList;
import java.util.List;

public class AlarmAdvancedSetting extends PreferenceActivity {

    /**
     * ID of the timer whose finish triggers this alarm, taken from AlarmInfo.getID(). 0 means no
     * trigger; the OK button and the reset in setValue both rely on this.
     */
    private int mTriggerTimer;
    /**
     * 1 means a trigger timer is set. setValue treats any other value as "never".
     */
    private int mTriggerMode;
    /**
     * Number of repeats. 0 is shown as no repeat and 10000 as "always". Custom values come from a
     * two-digit picker.
     */
    private int mSnoozeCount;
    /**
     * Early-ring offset in seconds. The preset rows store 0, 60, 180, 300 or 600. The custom
     * dialog stores h*3600 + m*60 + s.
     */
    private long mEarlyRing;
    /**
     * Snooze length in seconds. It is divided by 60 wherever EnumManager.SnoozeTime works in
     * minutes.
     */
    private long mSnoozeDuration;
    private AlarmAlertWakeLock mAlarmAlertWakeLock;
    private SharedPreferences mSharedPreferences;
    /**
     * Labels for the trigger dialog, filled one per cursor row by showSetTriggerDialog.
     */
    private CharSequence[] mStrAllTimers;
    private Preference mTriggerPref;
    private Preference mSnoozeCountPref;
    private Preference mEarlyRingPref;
    private Preference mSnoozeDurationPref;
    /**
     * Root adapter of the "alarm_advanced" screen. Every handler calls notifyDataSetChanged after
     * changing a summary so the list redraws it.
     */
    private BaseAdapter mAdvancedAdapter;
    /**
     * Display texts sent back to the caller next to the Alarm in setResultValue. They are kept in
     * step with each summary change.
     */
    private String mTriggerStr, mEarlyRingStr, mSnoozeCountStr, mSnoozeDurationStr;
    private Timers4MePlus timers4MePlus;
    /**
     * AlarmInfo objects appended as the trigger dialog reads rows. The dialog looks up the chosen
     * timer's ID here by row position.
     */
    private final List<AlarmInfo> mAlarmInfos = new ArrayList<>();
    /**
     * Checked row in the trigger dialog, or -1 when no row matches the current trigger.
     */
    private int mTriggerPosition;
    /**
     * Same value that openEarlyDialog passes as dialogType to getDialogItemPosition;
     * SNOOZE_COUNT_DIALOG matches the 2 used by openSnoozeDialog.
     */
    public final static int EARLY_RING_DIALOG = 1;
    public final static int SNOOZE_COUNT_DIALOG = 2;

    /**
     * The wake lock is created here, so onResume and onPause always have an instance to call.
     */
    public AlarmAdvancedSetting() {
        this.mAlarmAlertWakeLock = new AlarmAlertWakeLock();
    }

    /**
     * Asks for a custom early-ring offset as hours, minutes and seconds. The shared ISEARLYRING
     * flag is written true before the NumDialog is built, and written false again once the
     * listener is registered. Both writes use apply().
     */
    private void earlyRingCustomDiaLog() {
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        prefsEditor.putBoolean(Preferences.ISEARLYRING, true);
        prefsEditor.apply();

        NumDialog numDialog = new NumDialog(this);
        numDialog.setDateFormat(NumDialog.HOUR_MIN_SECOND);
        numDialog.show();
        // The listener gets the three parts as strings. Integer.parseInt throws if a part is not a
        // plain integer.
        numDialog.setOnclickLinsterDialog((hour, minute, second) -> {

            int getHour = Integer.parseInt(hour);
            int getMin = Integer.parseInt(minute);
            int getSec = Integer.parseInt(second);

            // Example: 1 h 2 m 3 s gives 3600 + 120 + 3 = 3723 seconds.
            mEarlyRing = getHour * 3600 + getMin * 60 + getSec;
            mEarlyRingStr = getHour + getString(R.string.h) + " " + getMin + getString(R.string.m) + " " + getSec + getString(R.string.s);
            mEarlyRingPref.setSummary(mEarlyRingStr);
            mAdvancedAdapter.notifyDataSetChanged();
        });

        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        SharedPreferences.Editor prefsEditor2 = mSharedPreferences.edit();
        prefsEditor2.putBoolean(Preferences.ISEARLYRING, false);
        prefsEditor2.apply();
    }

    /**
     * The keys must match those in alarm_advanced_prefs, so this has to run after
     * addPreferencesFromResource. The root adapter is cast to BaseAdapter so notifyDataSetChanged
     * can be called on it.
     */
    private void findViews() {
        mTriggerPref = findPreference("trigger");
        mSnoozeCountPref = findPreference("snooze_count");
        mEarlyRingPref = findPreference("early_ring");
        mSnoozeDurationPref = findPreference("snooze_duration");
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("alarm_advanced");
        mAdvancedAdapter = (BaseAdapter) preferenceScreen.getRootAdapter();
    }

    /**
     * Splits the timer's total seconds into days, hours within the day, minutes and seconds, and
     * appends them to the message in parentheses. Example: 93784 s gives days 1, hours 26 − 24 =
     * 2, minutes 1563 % 60 = 3, seconds 4.
     */
    private String formatTriggerTimerInfo(AlarmInfo alarmInfo) {
        int totalTimerTime = alarmInfo.getTotalTime();
        int triggerTimerDays = totalTimerTime / 60 / 60 / 24;
        int triggerTimerHours = totalTimerTime / 60 / 60 - (triggerTimerDays * 24);
        int triggerTimerMins = ((totalTimerTime) / 60) % 60;
        int triggerTimerSec = (totalTimerTime) % 60;
        String triggerTimerInfo = TimeFormatter.getTotalTimeTest(triggerTimerDays, triggerTimerHours, triggerTimerMins, triggerTimerSec, AlarmAdvancedSetting.this);
        return alarmInfo.getMessage() + "(" + triggerTimerInfo + ")";
    }

    /**
     * Maps a stored value to its row in a chooser dialog. For dialogType 1 (early ring, in
     * minutes), 0/1/3/5/10 map to rows 0–4. For dialogType 2 (snooze count), 0/1/3/5/10000 map to
     * rows 0–4. Any other value goes to row 5, the custom row; this includes the -1 that callers
     * pass for non-whole minutes. Any other dialogType returns 0.
     */
    public static int getDialogItemPosition(int i1, int dialogType) {
        int position = 0;

        if(dialogType==1) {
            switch (i1) {
                case 0:
                    position = 0;
                    break;
                case 1:
                    position = 1;
                    break;
                case 3:
                    position = 2;
                    break;
                case 5:
                    position = 3;
                    break;
                case 10:
                    position = 4;
                    break;
                default:
                    position = 5;
            }

        } else if(dialogType==2){
            switch (i1) {
                case 0:
                    position = 0;
                    break;
                case 1:
                    position = 1;
                    break;
                case 3:
                    position = 2;
                    break;
                case 5:
                    position = 3;
                    break;
                case 10000:
                    position = 4;
                    break;
                default:
                    position = 5;
            }
        }
        return position;
    }

    /**
     * Turns a snooze dialog row back into a count, the reverse of the type-2 mapping. Row 5
     * returns i1 unchanged, so the current count survives until the custom dialog replaces it. Row
     * 0 and any value outside 1–5 give 0. Example: row 2 gives 3.
     */
    public static int getSnoozeCount(int position, int i1) {
        switch (position) {
            case 1:
                i1 = 1;
                break;
            case 2:
                i1 = 3;
                break;
            case 3:
                i1 = 5;
                break;
            case 4:
                i1 = 10000;
                break;
            case 5:
                // custom count: keep the current value
                break;
            default:
                i1 = 0;
        }
        return i1;
    }

    /**
     * The launching intent must carry an Alarm parcel under "alarm". Neither the extras bundle nor
     * the parcel is checked for null before use.
     */
    private void initIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Alarm alarm = bundle.getParcelable("alarm");
        mTriggerTimer = alarm.getTriggerTimer();
        mTriggerMode = alarm.getTriggerMode();
        mEarlyRing = alarm.earlyRing;
        mSnoozeCount = alarm.snoozeCount;
        mSnoozeDuration = alarm.snoozeDuration;
    }

    /**
     * Chooses the early-ring summary, sets it on the preference and returns it. mEarlyRingMins is
     * -1 when the offset is not a whole minute. Any value other than 0/1/3/5/10, including -1, is
     * shown as h m s. Example: 120 s gives mins 2, shown as "0h 2m 0s". Example: 3723 s gives "1h
     * 2m 3s".
     */
    private String setEarlyRingPart(int mEarlyRingMins, long earlyRingSecond) {
        String earlyRingStr = null;

        if (mEarlyRingMins == 0) {
            mEarlyRingPref.setSummary(getResources().getString(R.string.on_time));
            earlyRingStr = getString(R.string.on_time);
        } else if (mEarlyRingMins == 1) {
            mEarlyRingPref.setSummary(getResources().getString(R.string.m1_minute));
            earlyRingStr = getString(R.string.m1_minute);
        } else if (mEarlyRingMins == 3) {
            mEarlyRingPref.setSummary(getResources().getString(R.string.m3_minute));
            earlyRingStr = getString(R.string.m3_minute);
        } else if (mEarlyRingMins == 5) {
            mEarlyRingPref.setSummary(getResources().getString(R.string.m5_minute));
            earlyRingStr = getString(R.string.m5_minute);
        } else if (mEarlyRingMins == 10) {
            mEarlyRingPref.setSummary(getResources().getString(R.string.m10_minute));
            earlyRingStr = getString(R.string.m10_minute);
        } else {
            int getEarlyRingHour = (int) earlyRingSecond / 3600;
            int getEarlyRingMin = (int) (earlyRingSecond - 3600 * getEarlyRingHour) / 60;
            int getEarlyRingSec = (int) earlyRingSecond - 3600 * getEarlyRingHour - 60 * getEarlyRingMin;
            earlyRingStr = getEarlyRingHour + getString(R.string.h) + " " + getEarlyRingMin + getString(R.string.m) + " " + getEarlyRingSec + getString(R.string.s);
            mEarlyRingPref.setSummary(earlyRingStr);
        }
        return earlyRingStr;
    }

    /**
     * Builds a new Alarm holding only the five advanced fields, plus the four display strings.
     * Result code -1 is Activity.RESULT_OK.
     */
    private void setResultValue() {
        Intent intent = new Intent(this, TimerEditAdvanced.class);
        Bundle bundle = new Bundle();
        Alarm alarm = new Alarm();
        alarm.setTriggerTimer(mTriggerTimer);
        alarm.setTriggerMode(mTriggerMode);
        alarm.earlyRing = mEarlyRing;
        alarm.snoozeCount = mSnoozeCount;
        alarm.snoozeDuration = mSnoozeDuration;
        bundle.putParcelable("alarm", alarm);
        bundle.putString("mTriggerStr", mTriggerStr);
        bundle.putString("mEarlyRingStr", mEarlyRingStr);
        bundle.putString("mSnoozeCountStr", mSnoozeCountStr);
        bundle.putString("mSnoozeDurationStr", mSnoozeDurationStr);

        intent.putExtras(bundle);
        setResult(-1, intent);
    }

    /**
     * Fills all four summaries and display strings from the fields loaded by initIntent, so it
     * must run after initIntent and findViews.
     */
    private void setValue() {

        // set trigger part
        if (mTriggerMode == 1) {
            int triggerTimerID = mTriggerTimer;

            Cursor triggerData = null;
            try {
                // Any failure while fetching or reading the trigger row falls to the catch. The
                // catch shows "never" and zeroes mode and timer, so the result sent back no longer
                // names that timer. The finally block closes the cursor on both paths.
                triggerData = timers4MePlus.myDataBaseAdapter.fetchTimerData(triggerTimerID);
                AlarmInfo triggerAlarmInfo = new AlarmInfo(this, triggerData);
                String triggerTimerInfo = formatTriggerTimerInfo(triggerAlarmInfo);
                mTriggerPref.setSummary(getString(R.string.trigger) + ": " + triggerTimerInfo);
                mTriggerStr = getString(R.string.trigger) + ": " + triggerTimerInfo;
            } catch (Exception e) {
                mTriggerPref.setSummary(getString(R.string.never));
                mTriggerStr = getString(R.string.never);
                mTriggerMode = 0;
                mTriggerTimer = 0;
            } finally {
                if (triggerData != null) triggerData.close();
            }

        } else {
            mTriggerPref.setSummary(getString(R.string.never));
            mTriggerStr = getString(R.string.never);
        }

        // set EarlyRing part
        int mEarlyRingMins = this.mEarlyRing % 60 == 0 ? (int) this.mEarlyRing / 60 : -1;
        mEarlyRingStr = setEarlyRingPart(mEarlyRingMins, this.mEarlyRing);
        mEarlyRingPref.setSummary(mEarlyRingStr);

        // set SnoozeCount part
        if (mSnoozeCount == 10000) {
            mSnoozeCountPref.setSummary(getResources().getString(R.string.always));
            mSnoozeCountStr = getString(R.string.always);
        } else if (mSnoozeCount == 0) {
            mSnoozeCountPref.setSummary(getResources().getString(R.string.no_repeat));
            mSnoozeCountStr = getString(R.string.no_repeat);
        } else if (mSnoozeCount == 1) {
            mSnoozeCountStr = getString(R.string.one_times);
            mSnoozeCountPref.setSummary(mSnoozeCountStr);
        } else {
            mSnoozeCountStr = mSnoozeCount + " " + getString(R.string.times);
            mSnoozeCountPref.setSummary(mSnoozeCountStr);
        }

        // set snooze duration part
        mSnoozeDurationStr = getString(EnumManager.SnoozeTime.getSnoozeTimeString(EnumManager.SnoozeTime.getSnoozePosition((int) (mSnoozeDuration / 60))));
        mSnoozeDurationPref.setSummary(mSnoozeDurationStr);
    }


    /**
     * Reads all timers using the app's ordering and filter string, and builds one label and one
     * AlarmInfo per row. When a trigger is set, the row whose ID equals mTriggerTimer is
     * preselected. Otherwise no row is checked.
     */
    private void showSetTriggerDialog() {
        Cursor c = timers4MePlus.myDataBaseAdapter.fetchAllDataByOrder(PublicFunction.getNormalOrder(false, 5), timers4MePlus.getFilterString());

        mTriggerPosition = -1;
        try {
            mStrAllTimers = new String[c.getCount()];
            // The loop is bounded by getCount(). moveToNext starts from before the first row, so
            // index i is the i-th row.
            for (int i = 0; i < c.getCount(); i++) {
                if (c.moveToNext()) {
                    AlarmInfo alarmInfo = new AlarmInfo(this, c);
                    mAlarmInfos.add(alarmInfo);
                    if (mTriggerMode == 1) {
                        if (alarmInfo.getID() == mTriggerTimer) {
                            mTriggerPosition = i;
                            mTriggerTimer = mAlarmInfos.get(i).getID();
                        }
                    } else {
                        mTriggerPosition = -1;
                    }
                    String triggerTimerInfo = formatTriggerTimerInfo(alarmInfo);
                    mStrAllTimers[i] = triggerTimerInfo;
                }
            }
        } catch (Exception e) {
            // show whatever entries were loaded
        } finally {
            // The cursor is closed whether or not loading threw.
            if (c != null) c.close();
        }


        android.app.AlertDialog.Builder AlertDialogBuilder = new android.app.AlertDialog.Builder(this);
        AlertDialogBuilder.setTitle(R.string.trigger);
        // Choosing a row already updates mTriggerPosition and mTriggerTimer, and shows the label
        // in a toast. OK is what sets mTriggerMode to 1 and writes the summary.
        AlertDialogBuilder.setSingleChoiceItems(mStrAllTimers, mTriggerPosition, (dialog, which) -> {
            Toast.makeText(getApplicationContext(),
                    mStrAllTimers[which].toString(), Toast.LENGTH_SHORT).show();
            mTriggerPosition = which;
            mTriggerTimer = mAlarmInfos.get(mTriggerPosition).getID();
        });

        AlertDialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
            // OK needs both a nonzero timer ID and a checked row to set the trigger. A zero ID
            // shows "never" instead.
            if (mTriggerTimer != 0 && mTriggerPosition >= 0) {
                mTriggerMode = 1;
                String triggerTimerInfo = formatTriggerTimerInfo(mAlarmInfos.get(mTriggerPosition));
                mTriggerStr = "" + triggerTimerInfo;
                mTriggerPref.setSummary(getString(R.string.trigger) + ": " + triggerTimerInfo);
            } else if (mTriggerTimer == 0) {
                mTriggerPref.setSummary(getString(R.string.never));
                mTriggerStr = getString(R.string.never);
            }
            mAdvancedAdapter.notifyDataSetChanged();
        });
        // The clear button is offered only when a trigger is already set. It resets mode and timer
        // to 0 together.
        if (mTriggerMode == 1) {
            AlertDialogBuilder.setNeutralButton(R.string.clear_trigger, (dialog, which) -> {
                mTriggerMode = 0;
                mTriggerTimer = 0;
                mTriggerPref.setSummary(getString(R.string.never));
                mTriggerStr = getString(R.string.never);
                mAdvancedAdapter.notifyDataSetChanged();
            });
        }
        AlertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        android.app.AlertDialog alert = AlertDialogBuilder.create();
        alert.show();
    }

    /**
     * Asks for a snooze count with a two-digit picker. The count is tens*10 + ones; for example, 2
     * and 5 give 25. A count of 0 is shown as no repeat. Cancel leaves the fields unchanged.
     */
    private void snoozeCountCustomDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_number_picker_dialog,
                (ViewGroup) findViewById(R.id.custom_number_picker_dialog));

        final CustomNumberPicker numPicker = layout.findViewById(R.id.custom_number_picker);
        AlertDialog.Builder customSnoozeCount = new AlertDialog.Builder(this)
                .setView(layout)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    int getSnoozeCountTens = numPicker.getNumberTens();
                    int getSnoozeCountOnes = numPicker.getNumberOnes();

                    numPicker.setNumber(getSnoozeCountTens, getSnoozeCountOnes);
                    mSnoozeCount = (getSnoozeCountTens * 10) + getSnoozeCountOnes;

                    if (mSnoozeCount == 0) {
                        mSnoozeCountStr = getString(R.string.no_repeat);
                        mSnoozeCountPref.setSummary(mSnoozeCountStr);
                    } else {
                        mSnoozeCountStr = mSnoozeCount + getString(R.string.times);
                        mSnoozeCountPref.setSummary(mSnoozeCountStr);
                    }

                    mAdvancedAdapter.notifyDataSetChanged();
                })
                .setNegativeButton(getString(R.string.cancel), null);
        customSnoozeCount.show();
    }

    /**
     * The result is set only here, right before finish().
     */
    @Override
    public void onBackPressed() {
        setResultValue();
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme is set before super.onCreate so it applies to this activity's views. The
        // preferences are added before findViews, because findPreference searches the loaded
        // hierarchy.
        setTheme(ThemeSettings.getTheme());
        super.onCreate(bundle);
        Log.i("TAG", "ADVANCED ONCREATE");
        addPreferencesFromResource(R.xml.alarm_advanced_prefs);
        // The application object supplies myDataBaseAdapter and the filter string used by the
        // trigger code.
        timers4MePlus = (Timers4MePlus) getApplicationContext();
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        findViews();
        initIntent();
        setValue();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the optional acquire in onResume.
        this.mAlarmAlertWakeLock.release();
    }

    /**
     * Routes a tap to its dialog by preference key. Switching on a String needs a non-null key.
     * Keys that are not listed fall through to the adapter refresh and the super call.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String settingKey = preference.getKey();
        switch (settingKey) {
            case "trigger":
                showSetTriggerDialog();
                break;
            case "snooze_count":
                openSnoozeDialog();
                break;
            case "early_ring":
                openEarlyDialog();
                break;
            case "snooze_duration":
                showSnoozeDurationDialog();
                break;
        }

        mAdvancedAdapter.notifyDataSetChanged();
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads from the same preferences file that onCreate opened.
        boolean isKeepScreenOn = this.mSharedPreferences.getBoolean("keep_screen_on", false);
        if (isKeepScreenOn) {
            this.mAlarmAlertWakeLock.acquireScreenWakeLock(this);
        }
    }


    /**
     * Preselects a row from the current offset. Example: 180 s gives 3 minutes and row 2. Example:
     * 90 s gives -1 and row 5. Rows 0–4 store preset seconds. Row 5 opens the custom dialog. Every
     * choice closes this dialog at once.
     */
    public void openEarlyDialog() {
        int earlyRingPosition = getDialogItemPosition(mEarlyRing % 60 == 0 ? (int) mEarlyRing / 60 : -1, 1);

// Create the Alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.early_ring));
        builder.setSingleChoiceItems(R.array.early_ring, earlyRingPosition, (dialog, which) -> {
            if (which == 0) {
                mEarlyRing = 0;
                mEarlyRingStr = getString(R.string.on_time);
                mEarlyRingPref.setSummary(getResources().getString(R.string.on_time));
            } else if (which == 1) {
                mEarlyRing = 60;
                mEarlyRingStr = getString(R.string.m1_minute);
                mEarlyRingPref.setSummary(getResources().getString(R.string.m1_minute));
            } else if (which == 2) {
                mEarlyRing = 180;
                mEarlyRingStr = getString(R.string.m3_minute);
                mEarlyRingPref.setSummary(getResources().getString(R.string.m3_minute));
            } else if (which == 3) {
                mEarlyRing = 300;
                mEarlyRingStr = getString(R.string.m5_minute);
                mEarlyRingPref.setSummary(getResources().getString(R.string.m5_minute));
            } else if (which == 4) {
                mEarlyRing = 600;
                mEarlyRingStr = getString(R.string.m10_minute);
                mEarlyRingPref.setSummary(getResources().getString(R.string.m10_minute));
            } else if (which == 5) {
                earlyRingCustomDiaLog();
            }
            mAdvancedAdapter.notifyDataSetChanged();
            dialog.cancel();
        });
        builder.setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Preselects the row that matches the current count. getSnoozeCount converts the chosen row
     * back into a count. Example: row 2 gives 3, shown as 3 plus the "times" text; a count of 1
     * uses the one-time text instead.
     */
    public void openSnoozeDialog() {
        int snoozeCountPosition = getDialogItemPosition(mSnoozeCount, 2);
// Create the Alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.snooze_count));
        builder.setSingleChoiceItems(R.array.snooze_count, snoozeCountPosition, (dialog, which) -> {

            mSnoozeCount = getSnoozeCount(which, mSnoozeCount);
            if (which == 4) {
                mSnoozeCountStr = getString(R.string.always);
                mSnoozeCountPref.setSummary(getResources().getString(R.string.always));
            } else if (which == 0) {
                mSnoozeCountStr = getString(R.string.no_repeat);
                mSnoozeCountPref.setSummary(getResources().getString(R.string.no_repeat));
            } else if (which == 5) {
                // Row 5 keeps the old count for now. The custom dialog writes the new count only
                // when its OK is pressed.
                snoozeCountCustomDialog();
            } else {
                mSnoozeCountStr = mSnoozeCount + getString(R.string.times);
                if (mSnoozeCount == 1) {
                    mSnoozeCountStr = getString(R.string.one_times);
                }
                mSnoozeCountPref.setSummary(mSnoozeCountStr);
            }
            mAdvancedAdapter.notifyDataSetChanged();
            dialog.cancel();
        });
        builder.setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates the toolbar wrapper with a throwaway LinearLayout as parent but without
        // attaching to it, so its layout params resolve. The requested layout then goes inside
        // content_wrapper, and the whole wrapper becomes the window content.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.settings_toolbar,
                new LinearLayout(this),
                false);

        Toolbar toolbar = contentView.findViewById(R.id.settings_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_title_color));
        toolbar.setTitle(getResources().getString(R.string.advanced_features));
        // When themeID is true, the toolbar and status bar use actionbar. When it is false, both
        // use actionbar_night.
        if (ThemeSettings.themeID) {
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar), false);
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.actionbar_night));
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
        }
        ViewGroup contentWrapper = contentView.findViewById(R.id.content_wrapper);
        LayoutInflater.from(this).inflate(layoutResID, contentWrapper, true);


        getWindow().setContentView(contentView);


    }

    /**
     * Preselects the position for the current duration in minutes. A choice stores the enum's
     * minutes times 60; for example, 5 minutes is stored as 300 seconds. The summary and display
     * string come from the same enum entry.
     */
    protected void showSnoozeDurationDialog() {
        int snoozeDurationLongPosition = EnumManager.SnoozeTime.getSnoozePosition((int) (mSnoozeDuration / 60));
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setSingleChoiceItems(R.array.array_snooze_duration, snoozeDurationLongPosition, (dialog, which) -> {
            mSnoozeDuration = (long) EnumManager.SnoozeTime.getSnoozeTime(which) * 60;
            mSnoozeDurationStr = getString(EnumManager.SnoozeTime.getSnoozeTimeString(which));
            mSnoozeDurationPref.setSummary(EnumManager.SnoozeTime.getSnoozeTimeString(which));
            mAdvancedAdapter.notifyDataSetChanged();
            dialog.cancel();
        });
        builder.setNegativeButton(R.string.cancel, null).show();
    }
}
