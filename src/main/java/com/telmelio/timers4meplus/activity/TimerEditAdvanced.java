/*
 * Lets the user edit a timer's advanced options: which other timer triggers it, how early it
 * rings, how many times it snoozes, and how long each snooze lasts. onCreate loads the preference
 * layout, reads the five values from the launching intent's extras and writes a summary for each
 * row. Tapping a row opens a dialog that updates the matching field and summary, then notifies the
 * root list adapter so the row redraws. Back, or the toolbar's navigation icon, returns the five
 * values as the result under the same extra keys. A screen wake lock is held between onResume and
 * onPause when the keep_screen_on preference is set.
 */
package com.telmelio.timers4meplus.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.codetroopers.betterpickers.customnumberpicker.CustomNumberPicker;
import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.mytimepickerdialog.NumDialog;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;
import com.telmelio.timers4meplus.systemmanager.AlarmAlertWakeLock;

import java.util.ArrayList;
import java.util.List;

/**
 * 计时器的高级设置 包括触发/预铃/稍后重响
 */
@SuppressWarnings("deprecation")
public class TimerEditAdvanced extends PreferenceActivity {
    /**
     * Rows looked up by key in findViews; their summaries are rewritten whenever the matching
     * value changes.
     */
    private Preference mTriggerPref;
    private Preference mSnoozeCountPref;

    private Preference mEarlyRingPref;

    /**
     * Snooze repeat count: setValue shows 10000 as the "always" text and 0 as no repeat.
     */
    private int mSnoozeCount;


    /**
     * Last snooze-count summary built for a count other than 0 or the "always" value.
     */
    private String ringdurationStr;

    /**
     * Early-ring offset in seconds: presets store 0, 60, 180, 300 or 600, and the custom dialog
     * stores h*3600+m*60+s.
     */
    private long mEarlyRing;

    private Intent mIntent;


    /**
     * 1 means another timer triggers this one; setValue treats any other value as no trigger, and
     * the clear button sets 0.
     */
    private int mTriggerMode;
    /**
     * ID of the triggering timer; the OK handler treats 0 as no timer chosen.
     */
    private int mTriggerTimerId;
    /**
     * Index of the current trigger timer in the choice list, or -1 so that no item is checked.
     */
    private int mTriggerPosition;
    private Toolbar toolbar;

    /**
     * Filled in the same order as mStrAllTimers, so a dialog index selects both the label and its
     * AlarmInfo.
     */
    private List<AlarmInfo> mAlarmInfos = new ArrayList<AlarmInfo>();
    /**
     * Set when a list row matches the current trigger or the user taps an item; stays null until
     * then.
     */
    private AlarmInfo mTriggerAlarmInfo;
    private CharSequence[] mStrAllTimers;
    /**
     * Root adapter of the preference list; calling notifyDataSetChanged after a summary change
     * makes the row redraw.
     */
    private BaseAdapter mAdvancedAdapter;
    /**
     * Application object that supplies the database adapter and the timer filter string.
     */
    private Timers4MePlus timers4MePlus;

    private SharedPreferences mSharedPreferences;

    private Preference mSnoozeDurationPref;

    /**
     * Snooze length in seconds; the dialogs multiply their minute values by 60.
     */
    private long mSnoozeDuration;

    /**
     * Screen wake lock acquired in onResume and released in onPause.
     */
    private AlarmAlertWakeLock alarmAlertWakeLock = new AlarmAlertWakeLock();

    /**
     * Sets ISEARLYRING to true, shows an hour-minute-second picker, and stores the picked offset
     * when the user confirms.
     */
    private void earlyRingCustomDiaLog() {
        mSharedPreferences = this.getSharedPreferences(Timers4MePlus.PREFS_NAME,
                Context.MODE_PRIVATE);
        Editor editor = mSharedPreferences.edit();
        editor.putBoolean(Preferences.ISEARLYRING, true);
        editor.commit();
        NumDialog numDialog = new NumDialog(this);
        numDialog.setDateFormat(NumDialog.HOUR_MIN_SECOND);
        numDialog.show();
        numDialog
                .setOnclickLinsterDialog(new NumDialog.OnclickLinsterDialog() {

                    @Override
                    public void choseDate(String h, String m, String s) {
                        int hNum = Integer.parseInt(h);
                        int mNum = Integer.parseInt(m);
                        int sNum = Integer.parseInt(s);
                        // Example: "01", "30", "15" gives 3600 + 1800 + 15 = 5415 seconds; input
                        // that is not a number makes parseInt throw.
                        mEarlyRing = hNum * 3600 + mNum * 60 + sNum;
                        mEarlyRingPref.setSummary(hNum + TimerEditAdvanced.this.getString(R.string.h) + " " + mNum + TimerEditAdvanced.this.getString(R.string.m) + " " + sNum
                                + TimerEditAdvanced.this.getString(R.string.s));
                        mAdvancedAdapter.notifyDataSetChanged();
                    }
                });
        // show() returns without waiting for a choice, so this reset runs while the picker is
        // still on screen.
        editor = mSharedPreferences.edit();
        editor.putBoolean(Preferences.ISEARLYRING, false);
        editor.commit();
    }

    private void findViews() {
        // Each cast requires the key to name a PreferenceScreen in timer_advanced; any other
        // preference type throws ClassCastException.
        mTriggerPref = (PreferenceScreen) this.findPreference("trigger");
        mSnoozeCountPref = (PreferenceScreen) this.findPreference("snooze_count");

        mEarlyRingPref = (PreferenceScreen) this.findPreference("early_ring");

        mSnoozeDurationPref = (PreferenceScreen) this.findPreference("snooze_duration");

        // 主要是为了更新Listview界面PreferenceActivity
        PreferenceScreen r = (PreferenceScreen) this.findPreference("timer_advanced_setting");
        // This is the adapter the list view draws from, so notifying it refreshes every changed
        // summary.
        mAdvancedAdapter = (BaseAdapter) r.getRootAdapter();
    }

    /**
     * Builds a label of the timer's message followed by its total time split into days, hours,
     * minutes and seconds.
     */
    private String formateTriggerTimerInfo(AlarmInfo alarmInfo) {

        int totalSecond = alarmInfo.getTotalTime();
        int mTotalDays = totalSecond / 86400;
        int mTotalHours = totalSecond / 3600;
        // Subtracting whole days keeps hours within 0..23; for example, 90061 s gives 1 day, 25 -
        // 24 = 1 hour, 1501 % 60 = 1 minute and 1 second.
        mTotalHours = mTotalHours - (mTotalDays * 24);
        int mTotalMunites = totalSecond / 60;
        mTotalMunites = mTotalMunites % 60;
        int mTotalSeconds = totalSecond;
        mTotalSeconds = mTotalSeconds % 60;

        String strTotalTime = TimeFormatter.getTotalTimeTest(mTotalDays, mTotalHours, mTotalMunites, mTotalSeconds, this);
        return alarmInfo.getMessage()
                + "(" + strTotalTime + ")";
    }

    private void initIntent() {
        mIntent = getIntent();
        // getExtras() returns null when the intent has no extras, and the first getInt would then
        // throw; a missing key reads as 0, so no trigger mode means "never".
        Bundle bundle = mIntent.getExtras();
        mTriggerTimerId = bundle.getInt("triggertimerid");
        mTriggerMode = bundle.getInt("triggermode");
        mEarlyRing = bundle.getLong("earlyRing");
        mSnoozeCount = bundle.getInt("snoozeCount");
        mSnoozeDuration = bundle.getLong("snoozeDuration");

    }

    /**
     * The caller passes whole minutes, or -1 when the offset has leftover seconds; 0, 1, 3, 5 and
     * 10 map to preset texts, and any other value is formatted as hours, minutes and seconds.
     */
    private String setEarlyringPation(int early_ringAsMinute, long early_ring) {
        String strEarlyRing = null;
        if (early_ringAsMinute == 0) {
            mEarlyRingPref.setSummary(this.getResources().getString(
                    R.string.on_time));
            strEarlyRing = this.getString(R.string.on_time);
        } else if (early_ringAsMinute == 1) {
            mEarlyRingPref.setSummary(this.getResources().getString(
                    R.string.m1_minute));
            strEarlyRing = this.getString(R.string.m1_minute);
        } else if (early_ringAsMinute == 3) {
            mEarlyRingPref.setSummary(this.getResources().getString(
                    R.string.m3_minute));
            strEarlyRing = this.getString(R.string.m3_minute);
        } else if(early_ringAsMinute == 5){
            mEarlyRingPref.setSummary(this.getResources().getString(
                    R.string.m5_minute));
            strEarlyRing = this.getString(R.string.m5_minute);
        }else if(early_ringAsMinute == 10){
            mEarlyRingPref.setSummary(this.getResources().getString(
                    R.string.m10_minute));
            strEarlyRing = this.getString(R.string.m10_minute);
        }
        else {
            int hourInt = (int) early_ring;
            hourInt = hourInt / 3600;
            int minInt = (int) early_ring;
            // Example: 3725 s gives hour 1, minutes (3725 - 3600) / 60 = 2, and seconds 3725 -
            // 3720 = 5.
            minInt = (int) (minInt - hourInt * 3600);
            minInt = minInt / 60;
            int secInt = (int) early_ring;
            secInt = secInt - (hourInt * 3600 + minInt * 60);
            strEarlyRing = hourInt + this.getString(R.string.h) + " " + minInt + this.getString(R.string.m) + " " + secInt
                    + this.getString(R.string.s);
            mEarlyRingPref.setSummary(strEarlyRing);
        }
        // The summary is already set here, and the text is returned as well so setValue can use
        // it.
        return strEarlyRing;
    }

    /**
     * Packs the five values under the same keys initIntent reads, so the caller gets back what was
     * edited; RESULT_OK is set even when nothing changed.
     */
    private void setResultValue() {
        Intent intent = new Intent(TimerEditAdvanced.this,
                TimerEditAdvanced.class);
            Bundle bundle = new Bundle();
            bundle.putInt("triggertimerid", mTriggerTimerId);
            bundle.putInt("triggermode", mTriggerMode);
            bundle.putLong("earlyRing", mEarlyRing);
            bundle.putInt("snoozeCount", mSnoozeCount);
            bundle.putLong("snoozeDuration", mSnoozeDuration);
            intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
    }

    private void setValue() {
        String strTrigger = null;
        // Only mode 1 looks up the trigger timer row; the cursor is closed once AlarmInfo has been
        // built from it.
        if (mTriggerMode == 1) {
            Cursor timerData = timers4MePlus.myDataBaseAdapter
                    .fetchTimerData(mTriggerTimerId);
            AlarmInfo alarmInfo = new AlarmInfo(TimerEditAdvanced.this,
                    timerData);
            timerData.close();
            strTrigger = formateTriggerTimerInfo(alarmInfo);
            this.mTriggerPref
                    .setSummary((this.getString(R.string.trigger) + ": " + strTrigger));
        } else {
            this.mTriggerPref.setSummary(this.getString(R.string.never));
        }
        long early_ring = mEarlyRing;
        // Example: 180 s gives 3, a preset; 90 s gives -1, which selects the h/m/s text in
        // setEarlyringPation.
        int early_ringAsMinute = early_ring % 60 == 0 ? (int) (early_ring / 60) : -1;
        String strEarlyRingSummary = setEarlyringPation(early_ringAsMinute, early_ring);
        mEarlyRingPref.setSummary(strEarlyRingSummary);
        String strEarlyRing;
        // Checked in order: 10000 shows "always", 0 shows no repeat, 1 uses the singular text, and
        // any other count shows "N times".
        if (mSnoozeCount == 10000) {
            mSnoozeCountPref.setSummary(this.getResources().getString(
                    R.string.always));
            strEarlyRing = this.getString(R.string.always);
        } else if (mSnoozeCount == 0) {
            mSnoozeCountPref.setSummary(this.getResources().getString(
                    R.string.no_repeat));
            strEarlyRing = this.getString(R.string.no_repeat);
        } else if (mSnoozeCount == 1) {
            ringdurationStr = this.getString(R.string.one_times);
            mSnoozeCountPref.setSummary(ringdurationStr);
        } else {
            ringdurationStr = mSnoozeCount + " "
                    + this.getString(R.string.times);
            mSnoozeCountPref.setSummary(ringdurationStr);
        }
        // The variable is reused three times: seconds become minutes, minutes become a list
        // position, and the position becomes a string resource ID that getString resolves.
        int duration = (int) (mSnoozeDuration / 60);
        duration = EnumManager.SnoozeTime.getSnoozePosition(duration);
        duration = EnumManager.SnoozeTime.getSnoozeTimeString(duration);
        String strDuration = this.getString(duration);
        mSnoozeDurationPref.setSummary(strDuration);
    }

    /**
     * Loads all timers, applying the app's filter string and ordering, as choices for the trigger
     * and preselects the current one.
     */
    private void showSetTriggerDialog() {
        Cursor timerCursor = timers4MePlus.myDataBaseAdapter
                .fetchAllDataByOrder(
                        PublicFunction
                                .getNormalOrder(
                                        false,
                                        5),
                        timers4MePlus.getFilterString());

        // The label array is sized to the row count before the loop, and the same index i fills
        // both this array and mAlarmInfos.
        mStrAllTimers = new String[timerCursor.getCount()];
        mAlarmInfos.clear();
        try {
            for (int i = 0; i < timerCursor.getCount(); i++) {
                if ((timerCursor != null) && timerCursor.moveToNext()) {
                    AlarmInfo alarmInfo = new AlarmInfo(
                            TimerEditAdvanced.this, timerCursor);
                    TimerEditAdvanced.this.mAlarmInfos.add(alarmInfo);
                    // In mode 1 the row whose ID equals mTriggerTimerId becomes the checked item;
                    // in any other mode the position is -1 and nothing is checked.
                    if (mTriggerMode == 1) {
                        if (alarmInfo.getID() == mTriggerTimerId) {
                            mTriggerPosition = i;
                            mTriggerAlarmInfo = mAlarmInfos.get(i);
                            mTriggerTimerId = mTriggerAlarmInfo.getID();
                        }
                    } else {
                        mTriggerPosition = -1;
                    }
                    mStrAllTimers[i] = formateTriggerTimerInfo(alarmInfo);
                }
            }
        } finally {
            if (timerCursor != null)
                timerCursor.close();
        }
        Builder singleChoiceDialog = new Builder(this);
        singleChoiceDialog.setTitle(R.string.trigger);
        singleChoiceDialog.setSingleChoiceItems(mStrAllTimers, mTriggerPosition,
                new OnClickListener() {

                    // Tapping an item only records the choice and shows its label in a toast; mode
                    // and summary change only when OK is pressed.
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getApplicationContext(),
                                mStrAllTimers[which].toString(),
                                Toast.LENGTH_SHORT).show();
                        mTriggerAlarmInfo = mAlarmInfos.get(which);
                        mTriggerTimerId = mTriggerAlarmInfo.getID();

                    }
                });
        singleChoiceDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // A chosen timer switches to mode 1 and shows its label; an ID of 0 shows
                        // "never" and leaves the mode as it was.
                        if (mTriggerTimerId != 0 && mTriggerAlarmInfo != null) {
                            mTriggerMode = 1;
                            String strTrigger = formateTriggerTimerInfo(mTriggerAlarmInfo);
                            mTriggerPref.setSummary((TimerEditAdvanced.this
                                    .getString(R.string.trigger))
                                    + ": " + strTrigger);

                        } else if (mTriggerTimerId == 0) {
                            mTriggerPref.setSummary(TimerEditAdvanced.this
                                    .getString(R.string.never));
                        }
                        mAdvancedAdapter.notifyDataSetChanged();
                    }
                });

        // The clear button is offered only when a trigger is set; it resets both mode and ID to 0.
        if (mTriggerMode == 1) {
            singleChoiceDialog.setNeutralButton(R.string.clear_trigger,
                    new OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            mTriggerMode = 0;
                            mTriggerTimerId = 0;
                            mTriggerPref.setSummary(TimerEditAdvanced.this
                                    .getString(R.string.never));
                            mAdvancedAdapter.notifyDataSetChanged();

                        }
                    });
        }

        // Cancel only dismisses the dialog, but an item tapped before it has already replaced
        // mTriggerTimerId and mTriggerAlarmInfo.
        singleChoiceDialog.setNegativeButton(R.string.cancel, null);

        singleChoiceDialog.create().show();
    }

    /**
     * Shows a two-digit picker for a custom snooze count and applies it on OK.
     */
    private void snoozeCountCustomDialog() {
        final View view = getLayoutInflater().inflate(
                R.layout.custom_number_picker_dialog,
                (ViewGroup) findViewById(R.id.custom_number_picker_dialog));
        final CustomNumberPicker picker = (CustomNumberPicker) view
                .findViewById(R.id.custom_number_picker);

        new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // The count is tens*10 + ones; for example, 2 and 5 give 25, and 0
                                // shows the no-repeat text.
                                int num = picker.getNumberTens() * 10
                                        + picker.getNumberOnes();

                                picker.setNumber(picker.getNumberTens(),
                                        picker.getNumberOnes());
                                mSnoozeCount = num;
                                if (mSnoozeCount == 0) {
                                    mSnoozeCountPref
                                            .setSummary(TimerEditAdvanced.this
                                                    .getString(R.string.no_repeat));
                                } else {
                                    ringdurationStr = num
                                            + TimerEditAdvanced.this
                                            .getString(R.string.times);
                                    mSnoozeCountPref
                                            .setSummary(ringdurationStr);

                                }
                                mAdvancedAdapter
                                        .notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * The result is set before finish() so the caller receives it; the toolbar's navigation icon
     * also comes through here.
     */
    public void onBackPressed() {
        setResultValue();
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to apply to this window.
        setTheme(ThemeSettings.getTheme());
        super.onCreate(savedInstanceState);
        // The preference hierarchy must exist before findViews can look up keys, and initIntent
        // must run before setValue, which builds summaries from the intent values.
        addPreferencesFromResource(R.xml.timer_advanced);
        timers4MePlus = ((Timers4MePlus) getApplicationContext());
        // Assigned here because onResume reads it before any dialog has run.
        mSharedPreferences = this.getSharedPreferences(Timers4MePlus.PREFS_NAME,
                Context.MODE_PRIVATE);
        findViews();
        initIntent();
        setValue();
    }

    protected void onPause() {
        super.onPause();
        // 恢复锁屏
        alarmAlertWakeLock.release();
    }

    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        // Switching on a String throws NullPointerException if the clicked preference has no key.
        switch (preference.getKey()) {
            case "trigger" :
                showSetTriggerDialog();
                break;

            case "snooze_count" :
                openSnoozeDialog();
                break;
            case "early_ring" :
                openEarlyDialog();
                break;
            case "snooze_duration" :
                showSnoozeDurationDialog();
                break;
            default :
                break;
        }
        // This runs as soon as a dialog opens; each dialog notifies the adapter again after a
        // choice changes a summary.
        mAdvancedAdapter.notifyDataSetChanged();
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 保持屏幕亮屏
        if (mSharedPreferences.getBoolean("keep_screen_on", false)) {
            alarmAlertWakeLock.acquireScreenWakeLock(this);
        }
    }

    public void openEarlyDialog() {
        final Builder singleChoiceDialog = new Builder(this);
        singleChoiceDialog.setTitle(getString(R.string.early_ring));

        // The cast applies before the division, so 5415 s becomes 90 minutes, from which the list
        // position is worked out.
        int position = AlarmClockEdit.getDialogItemPosition(
                (int) mEarlyRing / 60, 1);

        singleChoiceDialog.setSingleChoiceItems(R.array.early_ring, position,
                new OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Items 0 to 4 store 0, 60, 180, 300 and 600 seconds; item 5 opens the
                        // custom h/m/s picker instead.
                        if (which == 0) {
                            mEarlyRing = 0;
                            mEarlyRingPref.setSummary(TimerEditAdvanced.this
                                    .getResources()
                                    .getString(R.string.on_time));
                        } else if (which == 1) {
                            mEarlyRing = 60;
                            mEarlyRingPref.setSummary(TimerEditAdvanced.this
                                    .getResources().getString(
                                            R.string.m1_minute));
                        } else if (which == 2) {
                            mEarlyRing = 180;
                            mEarlyRingPref.setSummary(TimerEditAdvanced.this
                                    .getResources().getString(
                                            R.string.m3_minute));
                        } else if (which == 3) {
                            mEarlyRing = 300;
                            mEarlyRingPref.setSummary(TimerEditAdvanced.this
                                    .getResources().getString(
                                            R.string.m5_minute));
                        } else if (which == 4) {
                            mEarlyRing = 600;
                            mEarlyRingPref.setSummary(TimerEditAdvanced.this
                                    .getResources().getString(
                                            R.string.m10_minute));
                        } else if (which == 5) {
                            earlyRingCustomDiaLog();
                        }

                        mAdvancedAdapter.notifyDataSetChanged();
                        // The list closes on the first tap, so no OK button is needed.
                        dialog.cancel();

                    }
                });

        singleChoiceDialog.setNegativeButton(R.string.cancel, null);

        singleChoiceDialog.show();
    }

    public void openSnoozeDialog() {

        final Builder snoozeCountDialog = new Builder(this);
        snoozeCountDialog.setTitle(getString(R.string.snooze_count));

        int currentDialogPosition = AlarmClockEdit.getDialogItemPosition(
                mSnoozeCount, 2);

        snoozeCountDialog.setSingleChoiceItems(R.array.snooze_count,
                currentDialogPosition, new OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The new count comes from the tapped index and the previous count;
                        // indices 0, 4 and 5 get their own summary handling below.
                        mSnoozeCount = AlarmClockEdit.getSnoozeCount(which,
                                mSnoozeCount);
                        if (which == 4) {
                            String strEarlyRingRepeatCount = TimerEditAdvanced.this
                                    .getString(R.string.always);
                            mSnoozeCountPref.setSummary(TimerEditAdvanced.this
                                    .getResources().getString(
                                            R.string.always));
                        } else if (which == 0) {
                            String strEarlyRingRepeatCount = TimerEditAdvanced.this
                                    .getString(R.string.no_repeat);
                            mSnoozeCountPref.setSummary(TimerEditAdvanced.this
                                    .getResources().getString(
                                            R.string.no_repeat));
                        } else if (which == 5) {
                            // The custom picker sets mSnoozeCount again when the user confirms it.
                            snoozeCountCustomDialog();
                        } else {
                            // Other indices show the count returned above, using the singular text
                            // for exactly 1.
                            if (mSnoozeCount == 1) {
                                ringdurationStr = TimerEditAdvanced.this
                                        .getString(R.string.one_times);
                                mSnoozeCountPref.setSummary(ringdurationStr);
                            } else {
                                ringdurationStr = mSnoozeCount
                                        + TimerEditAdvanced.this
                                        .getString(R.string.times);
                                mSnoozeCountPref.setSummary(ringdurationStr);
                            }
                        }
                        mAdvancedAdapter.notifyDataSetChanged();
                        dialog.cancel();

                    }
                });
        snoozeCountDialog.setNegativeButton(R.string.cancel, null);
        snoozeCountDialog.show();
    }

    /**
     * Wraps each layout the activity sets in a toolbar layout: the requested layout is inflated
     * into content_wrapper and the wrapper becomes the window content.
     */
    public void setContentView(int aID) {
        LinearLayout l = new LinearLayout(this);
        // Inflated with a parent but not attached, so the layout's params resolve against a
        // LinearLayout.
        ViewGroup v = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.settings_toolbar, l, false);
        toolbar = (Toolbar) v.findViewById(R.id.settings_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This closes the screen and returns the result, as back does.
                onBackPressed();
            }
        });
        toolbar.setTitle(this.getResources().getString(
                R.string.advanced_features));
        toolbar.setTitleTextColor(this.getResources().getColor(
                R.color.actionbar_title_color));
        // true selects the actionbar colour and false the actionbar_night colour; the status bar
        // gets the same colour as the toolbar.
        if (ThemeSettings.themeID ) {
            toolbar.setBackgroundColor(this.getResources().getColor(
                    R.color.actionbar));
            StatusBarCompat.setStatusBarColor(this, this.getResources()
                    .getColor(R.color.actionbar), false);
        } else {
            toolbar.setBackgroundColor(this.getResources().getColor(
                    R.color.actionbar_night));
            StatusBarCompat.setStatusBarColor(this, this.getResources()
                    .getColor(R.color.actionbar_night), false);
        }
        ViewGroup contentWrapper = (ViewGroup) v
                .findViewById(R.id.content_wrapper);
        LayoutInflater.from(this).inflate(aID, contentWrapper, true);
        getWindow().setContentView(v);
    }

    /**
     * Offers the preset snooze lengths, with the current one checked.
     */
    protected void showSnoozeDurationDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        // Converts the stored seconds to minutes and looks up their list position, as setValue
        // does.
        int duration = (int) (mSnoozeDuration / 60);
        duration = EnumManager.SnoozeTime.getSnoozePosition(duration);
        ad.setSingleChoiceItems(R.array.array_snooze_duration, duration,
                new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int snoozeTime = EnumManager.SnoozeTime
                                .getSnoozeTime(which);
                        // Stored in seconds; the summary uses the setSummary overload that takes a
                        // string resource ID for the tapped position.
                        mSnoozeDuration = snoozeTime * 60;
                        mSnoozeDurationPref
                                .setSummary(EnumManager.SnoozeTime
                                        .getSnoozeTimeString(which));

                        mAdvancedAdapter.notifyDataSetChanged();
                        dialog.cancel();
                    }
                });

        ad.setNegativeButton(R.string.cancel, null).show();
    }
}
