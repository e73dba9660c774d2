package com.telmelio.timers4meplus;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import com.telmelio.timers4meplus.activity.AlarmAdvancedSetting;
import com.telmelio.timers4meplus.activity.AlarmRepeatSetting;
import com.telmelio.timers4meplus.activity.AlarmRingSetting;
import com.telmelio.timers4meplus.activity.CategoryLabelActivity;
import org.robolectric.shadows.ShadowDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.timers4meplus.activity.AlarmClock;
import com.telmelio.timers4meplus.activity.AlarmClockEdit;
import com.telmelio.timers4meplus.activity.ClockTimerFragmentActivity;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.Alarms;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm-clock tab: the list and landscape clock, adding, editing and the context menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockScreenTest {

    private Application app;
    private SharedPreferences prefs;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        // the two sample alarms of a new database
        app.getContentResolver().delete(Alarm.Columns.CONTENT_URI, null, null);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed
            }
        }
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        c.setup();
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private <T extends android.app.Activity> T startNext(android.app.Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private static Alarm newAlarm(int hour, int minute, String label, boolean enabled) {
        Alarm a = new Alarm();
        a.hour = hour;
        a.minutes = minute;
        a.label = label;
        a.enabled = enabled;
        a.repeatMode = 1;
        Calendar c = Calendar.getInstance();
        a.year = c.get(Calendar.YEAR);
        a.month = c.get(Calendar.MONTH) + 1;
        a.day = c.get(Calendar.DAY_OF_MONTH);
        a.volume = 50;
        a.ringDuration = 60;
        a.snoozeCount = 3;
        a.snoozeDuration = 300;
        return a;
    }

    private List<Alarm> allAlarms() {
        List<Alarm> list = new ArrayList<>();
        android.database.Cursor c = Alarms.getAlarmsCursor(app.getContentResolver());
        while (c.moveToNext()) list.add(new Alarm(c));
        c.close();
        return list;
    }

    private static void layout(android.app.Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void type(View picker, int... digits) {
        int[][] keys = {{R.id.fourth, R.id.key_middle}, {R.id.first, R.id.key_left}, {R.id.first, R.id.key_middle},
                {R.id.first, R.id.key_right}, {R.id.second, R.id.key_left}, {R.id.second, R.id.key_middle},
                {R.id.second, R.id.key_right}, {R.id.third, R.id.key_left}, {R.id.third, R.id.key_middle},
                {R.id.third, R.id.key_right}};
        for (int d : digits) {
            picker.findViewById(keys[d][0]).findViewById(keys[d][1]).performClick();
        }
    }

    /** Job 1: the list shows each alarm with its time, next ring and switch; landscape shows the big clock. */
    @Test
    public void listShowsAlarmsAndLandscapeShowsClock() {
        Alarms.addAlarm(app, newAlarm(7, 30, "Wake up", true));
        Alarms.addAlarm(app, newAlarm(9, 5, "Gym", false));

        AlarmClock clock = start(AlarmClock.class, new Intent(app, AlarmClock.class));
        layout(clock);
        RecyclerView list = clock.findViewById(R.id.clock_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        View row0 = list.getChildAt(0);
        assertEquals("07:30", ((TextView) row0.findViewById(R.id.alarm_item_time)).getText().toString());
        assertEquals("Wake up", ((TextView) row0.findViewById(R.id.alarm_item_label)).getText().toString());
        assertTrue(((CompoundButton) row0.findViewById(R.id.alarm_item_switch)).isChecked());
        assertTrue(((TextView) row0.findViewById(R.id.alarm_item_next)).getText().toString().contains("07:30"));
        View row1 = list.getChildAt(1);
        assertFalse(((CompoundButton) row1.findViewById(R.id.alarm_item_switch)).isChecked());
        assertEquals(app.getString(R.string.off), ((TextView) row1.findViewById(R.id.alarm_item_next)).getText().toString());

        RuntimeEnvironment.setQualifiers("+land");
        AlarmClock land = start(AlarmClock.class, new Intent(app, AlarmClock.class));
        assertNull(land.findViewById(R.id.clock_recycler_view));
        assertEquals("Wake up", ((TextView) land.findViewById(R.id.txt_alarmclock_land_tittle)).getText().toString());
        assertTrue(((TextView) land.findViewById(R.id.txt_alarmclock_land_nextalerttime)).getText().toString().contains("07:30"));
        assertTrue(((TextView) land.findViewById(R.id.txt_alarmclock_land_currenttime)).getText().toString().matches("\\d{1,2}:\\d\\d"));
    }

    private long nextScheduled() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm next = shadowOf(am).peekNextScheduledAlarm();
        return next == null ? 0 : next.getTriggerAtMs();
    }

    private static long nextAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis();
    }

    /** Job 2: menu add, the picker in 12-hour mode (7:30 PM), AlarmClockEdit, start: stored, listed and scheduled. */
    @Test
    public void addAlarmThroughPickerAndEditor() {
        prefs.edit().putBoolean("time_format", false).commit();
        ShadowSettings.setCanDrawOverlays(true);
        AlarmClock clock = start(AlarmClock.class, new Intent(app, AlarmClock.class));
        clock.onOptionsItemSelected(new RoboMenuItem(R.id.quick_add_new_timer));

        ClockTimerFragmentActivity picker = startNext(clock, ClockTimerFragmentActivity.class);
        View timePicker = picker.findViewById(R.id.alarm_timer_picker);
        type(timePicker, 7, 3, 0);
        timePicker.findViewById(R.id.fourth).findViewById(R.id.key_right).performClick(); // PM
        picker.findViewById(R.id.alarm_timer_picker_advanced_button).performClick();

        AlarmClockEdit edit = startNext(picker, AlarmClockEdit.class);
        assertEquals("7:30 PM", ((TextView) edit.findViewById(R.id.alarm_time)).getText().toString());
        edit.findViewById(R.id.edit_start).performClick();
        ShadowLooper.idleMainLooper();

        List<Alarm> alarms = allAlarms();
        assertEquals(1, alarms.size());
        assertEquals(19, alarms.get(0).hour);
        assertEquals(30, alarms.get(0).minutes);
        assertTrue(alarms.get(0).enabled);
        assertEquals(nextAt(19, 30), nextScheduled());

        AlarmClock back = startNext(edit, AlarmClock.class);
        layout(back);
        RecyclerView list = back.findViewById(R.id.clock_recycler_view);
        assertEquals("7:30 PM", ((TextView) list.getChildAt(0).findViewById(R.id.alarm_item_time)).getText().toString());
    }

    private void clickPref(android.preference.PreferenceActivity a, String key) {
        android.widget.ListAdapter adapter = a.getPreferenceScreen().getRootAdapter();
        android.widget.ListView lv = a.getListView();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
                lv.performItemClick(adapter.getView(i, null, lv), i + lv.getHeaderViewsCount(), adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Hands the child's result back to the parent that started it. */
    private void finishInto(android.app.Activity parent, Intent request, android.app.Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static android.app.AlertDialog latestDialog() {
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Job 3: a row tap (advanced pattern, remembered) opens AlarmClockEdit; label and category,
     * ringtone volume and vibration, weekly repeat, snooze count and length and a custom early ring
     * (NumDialog) are saved; the editor's delete removes the alarm.
     */
    @Test
    public void editAlarmSettingsAndDelete() {
        Alarm alarm = newAlarm(6, 45, "Old", true);
        Alarms.addAlarm(app, alarm);
        AlarmClock clock = start(AlarmClock.class, new Intent(app, AlarmClock.class));
        layout(clock);
        RecyclerView list = clock.findViewById(R.id.clock_recycler_view);
        list.getChildAt(0).findViewById(R.id.alarm_item_content).performClick();
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals("advanced_pattern", prefs.getString("enter_pattern", null));
        AlarmClockEdit edit = startNext(clock, AlarmClockEdit.class);

        clickPref(edit, "category");
        Intent request = shadowOf(edit).getNextStartedActivity();
        CategoryLabelActivity category = start(CategoryLabelActivity.class, request);
        ((TextView) category.findViewById(R.id.category_label_text)).setText("Morning run");
        category.findViewById(R.id.category_label_ok).performClick();
        finishInto(edit, request, category);

        clickPref(edit, "ring");
        request = shadowOf(edit).getNextStartedActivity();
        AlarmRingSetting ring = start(AlarmRingSetting.class, request);
        clickPref(ring, "volume");
        android.app.AlertDialog volume = latestDialog();
        ((SeekBar) volume.findViewById(R.id.SeekBarVolume)).setProgress(80);
        volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clickPref(ring, "vibrate");
        ring.onBackPressed();
        finishInto(edit, request, ring);

        clickPref(edit, "advanced repeat");
        request = shadowOf(edit).getNextStartedActivity();
        AlarmRepeatSetting repeat = start(AlarmRepeatSetting.class, request);
        clickPref(repeat, "repeat_every_week");
        android.app.AlertDialog days = latestDialog();
        days.getListView().performItemClick(null, 0, 0); // Monday
        days.getListView().performItemClick(null, 2, 2); // Wednesday
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        repeat.onOptionsItemSelected(new RoboMenuItem(1));
        finishInto(edit, request, repeat);

        clickPref(edit, "advanced_features");
        request = shadowOf(edit).getNextStartedActivity();
        AlarmAdvancedSetting advanced = start(AlarmAdvancedSetting.class, request);
        clickPref(advanced, "snooze_count");
        shadowOf(latestDialog()).clickOnItem(3); // 5 times
        clickPref(advanced, "snooze_duration");
        shadowOf(latestDialog()).clickOnItem(4); // 10 minutes
        clickPref(advanced, "early_ring");
        shadowOf(latestDialog()).clickOnItem(5); // custom
        android.app.Dialog num = ShadowDialog.getLatestDialog();
        ((NumberPicker) num.findViewById(R.id.num_dialog_minute)).setValue(20);
        ((NumberPicker) num.findViewById(R.id.num_dialog_second)).setValue(30);
        num.findViewById(R.id.num_dialog_ok).performClick();
        advanced.onBackPressed();
        finishInto(edit, request, advanced);

        edit.findViewById(R.id.edit_save).performClick();
        ShadowLooper.idleMainLooper();
        Alarm saved = Alarms.getAlarm(app.getContentResolver(), alarm.id);
        assertEquals("Morning run", saved.label);
        assertEquals(80, saved.volume);
        assertTrue(saved.vibrate);
        assertEquals(5, saved.repeatMode);
        assertEquals(0b101, saved.daysOfWeek.getCoded());
        assertEquals(5, saved.snoozeCount);
        assertEquals(600, saved.snoozeDuration);
        assertEquals(20 * 60 + 30, saved.earlyRing);
        assertTrue(saved.enabled);
        assertEquals(6, saved.hour);

        Intent reopen = new Intent(app, AlarmClockEdit.class).putExtra("alarm_id", alarm.id)
                .putExtra("hour", 6).putExtra("minute", 45).putExtra("ActionStyle", 1);
        AlarmClockEdit again = start(AlarmClockEdit.class, reopen);
        Toolbar toolbar = again.findViewById(R.id.settings_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.timer_delete, 0);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(Alarms.getAlarm(app.getContentResolver(), alarm.id));
        assertEquals(0, nextScheduled());
    }

    /** Long-presses the row and picks the item from the context menu it raises. */
    private void contextItem(AlarmClock clock, int position, int itemId) {
        layout(clock);
        RecyclerView list = clock.findViewById(R.id.clock_recycler_view);
        assertTrue(list.getChildAt(position).findViewById(R.id.alarm_item_content).performLongClick());
        ShadowLooper.idleMainLooper();
        android.widget.ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            android.view.MenuItem item = (android.view.MenuItem) items.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                assertTrue(item.isEnabled());
                items.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /** Job 4: the context menu's skip next, early ring, use once, duplicate, delete, and the row switch. */
    @Test
    public void contextMenuAndSwitch() {
        Alarm daily = newAlarm(6, 0, "Daily", true);
        daily.repeatMode = 5;
        daily.daysOfWeek = new Alarm.DaysOfWeek(0x7f);
        Alarms.addAlarm(app, daily);
        Alarm once = newAlarm(8, 0, "Once", false);
        once.repeatMode = 0;
        Alarms.addAlarm(app, once);
        Alarm nap = newAlarm(13, 0, "Nap", false);
        Alarms.addAlarm(app, nap);
        AlarmClock clock = start(AlarmClock.class, new Intent(app, AlarmClock.class));
        long sixNext = nextAt(6, 0);
        assertEquals(sixNext, nextScheduled());

        contextItem(clock, 0, R.id.skip_alarm_once);
        assertEquals(sixNext + 24 * 3600 * 1000L, Alarms.getAlarm(app.getContentResolver(), daily.id).time);
        assertEquals(sixNext + 24 * 3600 * 1000L, nextScheduled());
        layout(clock);
        RecyclerView list = clock.findViewById(R.id.clock_recycler_view);
        assertEquals(com.telmelio.timers4meplus.publicfunction.TimeFormatter.formatWithoutSecond(
                new java.util.Date(sixNext + 24 * 3600 * 1000L), app),
                ((TextView) list.getChildAt(0).findViewById(R.id.alarm_item_next)).getText().toString());

        contextItem(clock, 0, R.id.early_ring);
        shadowOf(latestDialog()).clickOnItem(3); // 5 minutes early
        assertEquals(300, Alarms.getAlarm(app.getContentResolver(), daily.id).earlyRing);
        assertEquals(sixNext + 24 * 3600 * 1000L - 300 * 1000L, nextScheduled());

        contextItem(clock, 1, R.id.use_alarm_once);
        assertTrue(Alarms.getAlarm(app.getContentResolver(), once.id).enabled);
        assertEquals(Math.min(nextAt(8, 0), sixNext + 24 * 3600 * 1000L - 300 * 1000L), nextScheduled());

        contextItem(clock, 2, R.id.edit_duplicate);
        List<Alarm> alarms = allAlarms();
        assertEquals(4, alarms.size());
        assertEquals("Nap", alarms.get(3).label);
        assertEquals(13, alarms.get(3).hour);
        int copy = alarms.get(3).id;

        contextItem(clock, 3, R.id.delete_alarm);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(Alarms.getAlarm(app.getContentResolver(), copy));
        assertEquals(3, allAlarms().size());

        layout(clock);
        ((CompoundButton) list.getChildAt(0).findViewById(R.id.alarm_item_switch)).performClick();
        ((CompoundButton) list.getChildAt(1).findViewById(R.id.alarm_item_switch)).performClick();
        assertFalse(Alarms.getAlarm(app.getContentResolver(), daily.id).enabled);
        assertFalse(Alarms.getAlarm(app.getContentResolver(), once.id).enabled);
        assertEquals(0, nextScheduled());
        layout(clock);
        ((CompoundButton) list.getChildAt(2).findViewById(R.id.alarm_item_switch)).performClick();
        assertTrue(Alarms.getAlarm(app.getContentResolver(), nap.id).enabled);
        assertEquals(nextAt(13, 0), nextScheduled());
    }
}
