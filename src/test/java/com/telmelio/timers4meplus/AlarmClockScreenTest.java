/*
 * Robolectric tests that drive the alarm-clock screens the way a user would and then check what
 * was stored and scheduled. Each test seeds the alarm provider through Alarms, starts activities
 * with start(), and moves between screens by taking the intent a screen just launched and starting
 * it with startNext or start. Results go back to the launching screen through finishInto, which
 * only works with the same request intent. Outcomes are read back from the provider with stored or
 * allAlarms, and the earliest alarm pending in the shadow AlarmManager is read with nextScheduled.
 */
package com.telmelio.timers4meplus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.timers4meplus.ThrowAwayAlarm;
import com.telmelio.timers4meplus.activity.AlarmAdvancedSetting;
import com.telmelio.timers4meplus.activity.AlarmClock;
import com.telmelio.timers4meplus.activity.AlarmClockEdit;
import com.telmelio.timers4meplus.activity.AlarmRepeatSetting;
import com.telmelio.timers4meplus.activity.AlarmRingSetting;
import com.telmelio.timers4meplus.activity.CategoryLabelActivity;
import com.telmelio.timers4meplus.activity.ClockTimerFragmentActivity;
import com.telmelio.timers4meplus.activity.SettingsDefinedRepeatActivity;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.MonthModeInfo;
import com.telmelio.timers4meplus.publicfunction.TimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static com.telmelio.timers4meplus.Fixtures.nextAt;
import static com.telmelio.timers4meplus.Fixtures.type;
import static com.telmelio.timers4meplus.TimerTestKit.text;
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

    /**
     * The Robolectric application, used as the Context for the provider, for string resources and
     * for the alarm service.
     */
    private Application app;
    /**
     * The same preference file the app reads. Tests write time_format before starting a screen,
     * read enter_pattern after a choice, and hand it to ThrowAwayAlarm.
     */
    private SharedPreferences prefs;
    /**
     * Every activity built through start() is recorded here so that tearDown can take it down,
     * including the ones a test never touches again.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        // Calendar.getInstance and Calendar.clear use the default zone, so pinning it to UTC keeps
        // expected values such as at(2030, 3, 25, 8, 0) the same on any machine, for code that
        // reads that zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        // the two sample alarms of a new database
        app.getContentResolver().delete(Alarm.Columns.CONTENT_URI, null, null);
    }

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            try {
                // Any RuntimeException is swallowed, for example from an activity the test already
                // finished, so the remaining controllers still get closed.
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyDestroyed) {
            }
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Building the activity from the given intent keeps its extras, such as alarm_id,
        // available to the activity.
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        // setup() takes the activity through create, start and resume and makes it visible.
        c.setup();
        // Runs the tasks the activity posted while starting, such as list loading, before the test
        // reads its views.
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    private <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each launch can be
        // taken only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        // Fails at once if the screen launched the wrong activity, rather than starting an
        // unexpected one.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The launched intent is reused as is, so the extras the previous screen put in it reach
        // the new one.
        return start(type, next);
    }

    /**
     * Builds an unsaved alarm for today at the given time. Addresses are assigned by
     * Alarms.addAlarm, which the tests read back as a.id.
     */
    private static Alarm newAlarm(int hour, int minute, String label, boolean enabled) {
        Alarm a = new Alarm();
        a.hour = hour;
        a.minutes = minute;
        a.label = label;
        a.enabled = enabled;
        // With this repeat mode and no weekdays, listShowsAlarmsAndLandscapeShowsClock expects the
        // row to read every_day, and everyDayAlarmKeepsRepeating relies on it as the every-day
        // case.
        a.repeatMode = 1;
        Calendar c = Calendar.getInstance();
        a.year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March is 2 and is stored here as 3, the same 1-based
        // month that at() takes.
        a.month = c.get(Calendar.MONTH) + 1;
        a.day = c.get(Calendar.DAY_OF_MONTH);
        a.volume = 50;
        a.ringDuration = 60;
        a.snoozeCount = 3;
        // Snooze lengths are in seconds: the 10-minute choice in editAlarmSettingsAndDelete is
        // later read back as 600.
        a.snoozeDuration = 300;
        return a;
    }

    private Alarm stored(int id) {
        // Returns null once the alarm has been deleted, which the delete checks rely on.
        return Alarms.getAlarm(app.getContentResolver(), id);
    }

    private List<Alarm> allAlarms() {
        List<Alarm> list = new ArrayList<>();
        // Tests index this list, for example taking a duplicate as the last of four, so they
        // depend on the order of this cursor.
        Cursor c = Alarms.getAlarmsCursor(app.getContentResolver());
        while (c.moveToNext()) list.add(new Alarm(c));
        // Closing the cursor releases it before the next provider call in the same test.
        c.close();
        return list;
    }

    /**
     * RecyclerView only creates its row views during measure and layout. Without this pass,
     * getChildAt returns null and the row checks fail.
     */
    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        // A fixed 1080 by 1920 portrait window gives the list enough height for every row these
        // tests add, so each position has a child view.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The list shows each alarm with its time, next ring and switch; landscape shows the big clock. */
    @Test
    public void listShowsAlarmsAndLandscapeShowsClock() {
        // The first alarm added becomes row 0 and the second row 1, which the assertions below
        // depend on.
        Alarms.addAlarm(app, newAlarm(7, 30, "Wake up", true));
        Alarm gym = newAlarm(9, 5, "Gym", false);
        Alarms.addAlarm(app, gym);
        ThrowAwayAlarm oneTime = new ThrowAwayAlarm(prefs, 0);
        // Adds gym's id, set by addAlarm, to the stored one-time list. Its row must then read
        // once, not every_day.
        oneTime.saveThrowAwayAlarm(gym.id, oneTime.getThrowAwayAlarmList());

        AlarmClock clock = start(AlarmClock.class, new Intent(app, AlarmClock.class));
        layout(clock);
        RecyclerView list = clock.findViewById(R.id.clock_recycler_view);
        // One row for each stored alarm, the two added above.
        assertEquals(2, list.getAdapter().getItemCount());
        View row0 = list.getChildAt(0);
        assertEquals("07:30", text(row0, R.id.alarm_item_time));
        assertEquals("Wake up", text(row0, R.id.alarm_item_label));
        assertTrue(((CompoundButton) row0.findViewById(R.id.alarm_item_switch)).isChecked());
        // The next-ring text of an enabled alarm contains its time of day.
        assertTrue(text(row0, R.id.alarm_item_next).contains("07:30"));
        assertEquals(app.getString(R.string.every_day), text(row0, R.id.alarm_item_repeat));
        View row1 = list.getChildAt(1);
        assertEquals(app.getString(R.string.once), text(row1, R.id.alarm_item_repeat));
        assertFalse(((CompoundButton) row1.findViewById(R.id.alarm_item_switch)).isChecked());
        // A disabled alarm shows off in place of a next ring.
        assertEquals(app.getString(R.string.off), text(row1, R.id.alarm_item_next));

        // Adds the landscape qualifier to the configuration, so the next activity is inflated from
        // the landscape layout.
        RuntimeEnvironment.setQualifiers("+land");
        AlarmClock land = start(AlarmClock.class, new Intent(app, AlarmClock.class));
        // The landscape layout has no list; it shows the first alarm's label and next ring beside
        // the current time.
        assertNull(land.findViewById(R.id.clock_recycler_view));
        assertEquals("Wake up", text(land, R.id.txt_alarmclock_land_tittle));
        assertTrue(text(land, R.id.txt_alarmclock_land_nextalerttime).contains("07:30"));
        // The current time has one or two hour digits and two minute digits, such as 9:05 or
        // 19:05.
        assertTrue(text(land, R.id.txt_alarmclock_land_currenttime).matches("\\d{1,2}:\\d\\d"));
    }

    private long nextScheduled() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The earliest pending alarm, or null when nothing is scheduled.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(am).peekNextScheduledAlarm();
        // Zero stands for nothing scheduled, which the delete and switch-off checks compare
        // against.
        return next == null ? 0 : next.getTriggerAtMs();
    }

    /** Menu add, the picker in 12-hour mode (7:30 PM), AlarmClockEdit, start: stored, listed and scheduled. */
    @Test
    public void addAlarmThroughPickerAndEditor() {
        // false selects the 12-hour format. commit() writes at once, so the screens started next
        // see it.
        prefs.edit().putBoolean("time_format", false).commit();
        // Reports the overlay permission as granted for the screens started in this test.
        ShadowSettings.setCanDrawOverlays(true);
        AlarmClock clock = start(AlarmClock.class, new Intent(app, AlarmClock.class));
        // A RoboMenuItem carrying only the id is passed straight to the handler, with no inflated
        // menu.
        clock.onOptionsItemSelected(new RoboMenuItem(R.id.quick_add_new_timer));

        ClockTimerFragmentActivity picker = startNext(clock, ClockTimerFragmentActivity.class);
        View timePicker = picker.findViewById(R.id.alarm_timer_picker);
        // The digits 7, 3, 0 enter 7:30 in the picker.
        type(timePicker, 7, 3, 0);
        timePicker.findViewById(R.id.fourth).findViewById(R.id.key_right).performClick(); // PM
        // The advanced button leads to the full editor instead of saving directly.
        picker.findViewById(R.id.alarm_timer_picker_advanced_button).performClick();

        AlarmClockEdit edit = startNext(picker, AlarmClockEdit.class);
        assertEquals("7:30 PM", text(edit, R.id.alarm_time));
        edit.findViewById(R.id.edit_start).performClick();
        // Lets the save and the scheduling finish before the provider and the alarm service are
        // read.
        ShadowLooper.idleMainLooper();

        List<Alarm> alarms = allAlarms();
        assertEquals(1, alarms.size());
        // 7:30 PM is stored as 19, that is 7 + 12.
        assertEquals(19, alarms.get(0).hour);
        assertEquals(30, alarms.get(0).minutes);
        assertTrue(alarms.get(0).enabled);
        assertEquals(nextAt(19, 30), nextScheduled());

        // After starting the alarm, the editor goes on to the alarm list.
        AlarmClock back = startNext(edit, AlarmClock.class);
        layout(back);
        RecyclerView list = back.findViewById(R.id.clock_recycler_view);
        assertEquals("7:30 PM", text(list.getChildAt(0), R.id.alarm_item_time));
    }

    /**
     * Clicks a preference the way a tap would, through its ListView row.
     */
    private void clickPref(PreferenceActivity a, String key) {
        // The root adapter lists every preference on the screen in display order, which the loop
        // searches for the key.
        ListAdapter adapter = a.getPreferenceScreen().getRootAdapter();
        ListView lv = a.getListView();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // ListView positions count header views and adapter positions do not, so the
                // header count is added before clicking.
                lv.performItemClick(adapter.getView(i, null, lv), i + lv.getHeaderViewsCount(), adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // A missing key fails the test by name instead of clicking nothing.
        throw new AssertionError("no preference " + key);
    }

    /** Hands the child's result back to the parent that started it. */
    private void finishInto(Activity parent, Intent request, Activity child) {
        // The child must already be finishing, so a screen that fails to close on confirm or back
        // fails here.
        assertTrue(child.isFinishing());
        // Robolectric matches request against the intents the parent started for a result, so it
        // must be the very intent that was launched.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Lets the parent handle the result and refresh its summaries before the next step.
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog latestDialog() {
        // Each caller reads this right after the click that raised the dialog, so it is the dialog
        // that click raised.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * A row tap (advanced pattern, remembered) opens AlarmClockEdit; label and category,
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
        // A row tap first asks which screen to open.
        list.getChildAt(0).findViewById(R.id.alarm_item_content).performClick();
        // Item 1 picks the advanced pattern, which is remembered in enter_pattern, and the editor
        // opens.
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals("advanced_pattern", prefs.getString("enter_pattern", null));
        AlarmClockEdit edit = startNext(clock, AlarmClockEdit.class);

        clickPref(edit, "category");
        // The request is read once and used both to start the child and, in finishInto, to hand
        // its result back.
        Intent request = shadowOf(edit).getNextStartedActivity();
        CategoryLabelActivity category = start(CategoryLabelActivity.class, request);
        ((TextView) category.findViewById(R.id.category_label_text)).setText("Morning run");
        category.findViewById(R.id.category_label_ok).performClick();
        finishInto(edit, request, category);

        clickPref(edit, "ring");
        request = shadowOf(edit).getNextStartedActivity();
        AlarmRingSetting ring = start(AlarmRingSetting.class, request);
        clickPref(ring, "volume");
        AlertDialog volume = latestDialog();
        ((SeekBar) volume.findViewById(R.id.SeekBarVolume)).setProgress(80);
        volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Clicking the vibrate preference switches it on, which the saved alarm shows.
        clickPref(ring, "vibrate");
        // Back finishes the ring screen with its result, which finishInto then checks.
        ring.onBackPressed();
        finishInto(edit, request, ring);

        clickPref(edit, "advanced repeat");
        request = shadowOf(edit).getNextStartedActivity();
        AlarmRepeatSetting repeat = start(AlarmRepeatSetting.class, request);
        clickPref(repeat, "repeat_every_week");
        AlertDialog days = latestDialog();
        // Checking positions 0 and 2 sets bits 0 and 2 of the day code, which is read back as
        // 0b101.
        days.getListView().performItemClick(null, 0, 0); // Monday
        days.getListView().performItemClick(null, 2, 2); // Wednesday
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Menu id 1 must finish the repeat screen, since finishInto asserts that it is finishing.
        repeat.onOptionsItemSelected(new RoboMenuItem(1));
        finishInto(edit, request, repeat);

        clickPref(edit, "advanced_features");
        request = shadowOf(edit).getNextStartedActivity();
        AlarmAdvancedSetting advanced = start(AlarmAdvancedSetting.class, request);
        clickPref(advanced, "snooze_count");
        // Item 3 is five snoozes.
        shadowOf(latestDialog()).clickOnItem(3); // 5 times
        clickPref(advanced, "snooze_duration");
        // Item 4 is ten minutes, stored as 600 seconds.
        shadowOf(latestDialog()).clickOnItem(4); // 10 minutes
        clickPref(advanced, "early_ring");
        // The custom entry opens a number dialog with minute and second pickers.
        shadowOf(latestDialog()).clickOnItem(5); // custom
        // Read through ShadowDialog because the number dialog is a plain Dialog, not an
        // AlertDialog.
        Dialog num = ShadowDialog.getLatestDialog();
        ((NumberPicker) num.findViewById(R.id.num_dialog_minute)).setValue(20);
        ((NumberPicker) num.findViewById(R.id.num_dialog_second)).setValue(30);
        // 20 minutes and 30 seconds are stored as 20 * 60 + 30 = 1230 seconds of early ring.
        num.findViewById(R.id.num_dialog_ok).performClick();
        advanced.onBackPressed();
        finishInto(edit, request, advanced);

        // Nothing is written to the provider until save, so every setting above is checked only
        // after it.
        edit.findViewById(R.id.edit_save).performClick();
        ShadowLooper.idleMainLooper();
        Alarm saved = stored(alarm.id);
        assertEquals("Morning run", saved.label);
        assertEquals(80, saved.volume);
        assertTrue(saved.vibrate);
        // The weekly repeat mode, as chosen on the repeat screen.
        assertEquals(5, saved.repeatMode);
        // 0b101 is 1 + 4: the Monday bit 0 and the Wednesday bit 2.
        assertEquals(0b101, saved.daysOfWeek.getCoded());
        assertEquals(5, saved.snoozeCount);
        assertEquals(600, saved.snoozeDuration);
        assertEquals(20 * 60 + 30, saved.earlyRing);
        assertTrue(saved.enabled);
        // The time itself was not edited and stays at 6.
        assertEquals(6, saved.hour);

        // A new editor opened on the stored alarm, the way a row tap would.
        AlarmClockEdit again = start(AlarmClockEdit.class, editIntent(app, alarm));
        Toolbar toolbar = again.findViewById(R.id.settings_toolbar);
        // The delete item is run straight from the toolbar's menu, without opening it.
        toolbar.getMenu().performIdentifierAction(R.id.timer_delete, 0);
        // Delete asks for confirmation first; the positive button carries it out.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(stored(alarm.id));
        // With the only alarm gone, nothing is left scheduled.
        assertEquals(0, nextScheduled());
    }

    /** Long-presses the row and picks the item from the context menu it raises. */
    private void contextItem(AlarmClock clock, int position, int itemId) {
        // Laid out again on each call because a previous action may have changed the rows.
        layout(clock);
        RecyclerView list = clock.findViewById(R.id.clock_recycler_view);
        // performLongClick returns true only when a listener handled it, so a row with no long
        // press fails here.
        assertTrue(list.getChildAt(position).findViewById(R.id.alarm_item_content).performLongClick());
        ShadowLooper.idleMainLooper();
        // The context menu appears as an AlertDialog whose list items are the MenuItems.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) items.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                // A disabled item would be ignored, so it is checked before clicking.
                assertTrue(item.isEnabled());
                // Position and id are the same number for these list items.
                items.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails naming the id when the menu lacks the item.
        throw new AssertionError("no menu item " + itemId);
    }

    /** The context menu's skip next, early ring, use once, duplicate, delete, and the row switch. */
    @Test
    public void contextMenuAndSwitch() {
        Alarm daily = newAlarm(6, 0, "Daily", true);
        daily.repeatMode = 5;
        // 0x7f sets all seven day bits, so the alarm repeats on every weekday.
        daily.daysOfWeek = new Alarm.DaysOfWeek(0x7f);
        Alarms.addAlarm(app, daily);
        Alarm once = newAlarm(8, 0, "Once", false);
        once.repeatMode = 0;
        Alarms.addAlarm(app, once);
        Alarm nap = newAlarm(13, 0, "Nap", false);
        Alarms.addAlarm(app, nap);
        AlarmClock clock = start(AlarmClock.class, new Intent(app, AlarmClock.class));
        // Only the daily alarm is enabled, so its next 6:00 is the earliest scheduled alarm.
        long sixNext = nextAt(6, 0);
        assertEquals(sixNext, nextScheduled());

        contextItem(clock, 0, R.id.skip_alarm_once);
        // Skip once moves the stored next ring one day later, 24 * 3600 * 1000 = 86,400,000 ms,
        // and reschedules it.
        assertEquals(sixNext + 24 * 3600 * 1000L, stored(daily.id).time);
        assertEquals(sixNext + 24 * 3600 * 1000L, nextScheduled());
        layout(clock);
        RecyclerView list = clock.findViewById(R.id.clock_recycler_view);
        // The row's next-ring text shows the skipped-to time, formatted without seconds.
        assertEquals(TimeFormatter.formatWithoutSecond(
                new Date(sixNext + 24 * 3600 * 1000L), app),
                text(list.getChildAt(0), R.id.alarm_item_next));

        contextItem(clock, 0, R.id.early_ring);
        // Item 3 is five minutes early.
        shadowOf(latestDialog()).clickOnItem(3); // 5 minutes early
        assertEquals(300, stored(daily.id).earlyRing);
        // Five minutes, 300 seconds, is 300,000 ms before the skipped-to ring.
        assertEquals(sixNext + 24 * 3600 * 1000L - 300 * 1000L, nextScheduled());

        contextItem(clock, 1, R.id.use_alarm_once);
        assertTrue(stored(once.id).enabled);
        // Use once enables Once, so the next alarm is whichever comes first: its 8:00 or the
        // shifted daily ring.
        assertEquals(Math.min(nextAt(8, 0), sixNext + 24 * 3600 * 1000L - 300 * 1000L), nextScheduled());

        contextItem(clock, 2, R.id.edit_duplicate);
        List<Alarm> alarms = allAlarms();
        // The duplicate is added, making four alarms.
        assertEquals(4, alarms.size());
        // The copy comes last in the list and keeps Nap's label and time.
        assertEquals("Nap", alarms.get(3).label);
        assertEquals(13, alarms.get(3).hour);
        // The copy's id is kept so its deletion can be checked.
        int copy = alarms.get(3).id;

        // Row 3 is the copy, now the fourth row.
        contextItem(clock, 3, R.id.delete_alarm);
        // Delete asks for confirmation first.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(stored(copy));
        assertEquals(3, allAlarms().size());

        // Rows changed after the delete, so they are laid out again before the switches are
        // clicked.
        layout(clock);
        ((CompoundButton) list.getChildAt(0).findViewById(R.id.alarm_item_switch)).performClick();
        ((CompoundButton) list.getChildAt(1).findViewById(R.id.alarm_item_switch)).performClick();
        assertFalse(stored(daily.id).enabled);
        assertFalse(stored(once.id).enabled);
        // Daily and Once are switched off and Nap was never on, so nothing is scheduled.
        assertEquals(0, nextScheduled());
        layout(clock);
        ((CompoundButton) list.getChildAt(2).findViewById(R.id.alarm_item_switch)).performClick();
        assertTrue(stored(nap.id).enabled);
        // Switching Nap on schedules its 13:00.
        assertEquals(nextAt(13, 0), nextScheduled());
    }

    /** An every-day alarm (a repeat mode, no weekdays) stays on when skipped, offers use once and stays on when it rings. */
    @Test
    public void everyDayAlarmKeepsRepeating() {
        Alarm daily = newAlarm(6, 0, "Daily", true);
        // Uses the repeat mode of newAlarm with no weekdays set.
        Alarms.addAlarm(app, daily);
        AlarmClock clock = start(AlarmClock.class, new Intent(app, AlarmClock.class));
        long sixNext = nextAt(6, 0);
        contextItem(clock, 0, R.id.skip_alarm_once);
        // Skipping does not switch this alarm off, unlike a one-time ring.
        assertTrue(stored(daily.id).enabled);
        assertEquals(sixNext + 24 * 3600 * 1000L, nextScheduled());
        contextItem(clock, 0, R.id.use_alarm_once);
        // Use once brings the next ring back to the coming 6:00.
        assertEquals(sixNext, nextScheduled());

        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the earliest pending alarm, as the system would at its time.
        am.fireAlarm(am.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        assertTrue(stored(daily.id).enabled);
        // After ringing, the alarm stays on and the schedule still reads sixNext.
        assertEquals(sixNext, nextScheduled());
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the result is an exact minute.
        c.clear();
        // Months are 1-based here and 0-based in Calendar, so at(2030, 3, 25, 8, 0) is 25 March
        // 2030 08:00 in the default zone, UTC in these tests.
        c.set(year, month - 1, day, hour, minute, 0);
        return c.getTimeInMillis();
    }

    private static Intent editIntent(Context context, Alarm alarm) {
        // The extras an editor opened on an existing alarm reads; alarm_id picks the stored alarm.
        return new Intent(context, AlarmClockEdit.class).putExtra("alarm_id", alarm.id).putExtra("hour", alarm.hour)
                .putExtra("minute", alarm.minutes).putExtra("isFromAlarmClock", 1).putExtra("ActionStyle", 1);
    }

    /**
     * Repeat: a start date from the date picker, then user defined (SettingsDefinedRepeatActivity)
     * every month on the last weekday, ending after 3 rings: saved and scheduled by that rule.
     */
    @Test
    public void userDefinedMonthlyRepeatEndingByCount() {
        Alarm alarm = newAlarm(8, 0, "Rent", true);
        Alarms.addAlarm(app, alarm);
        AlarmClockEdit edit = start(AlarmClockEdit.class, editIntent(app, alarm));
        clickPref(edit, "advanced repeat");
        Intent request = shadowOf(edit).getNextStartedActivity();
        AlarmRepeatSetting repeat = start(AlarmRepeatSetting.class, request);
        clickPref(repeat, "set_date");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument counts from 0, so 2 is March.
        date.updateDate(2030, 2, 25); // a Monday, the last of March 2030
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date stores it as the repeat's start date, shown later as Mar25,2030.
        ShadowLooper.idleMainLooper();

        clickPref(repeat, "repeat_user_defined");
        Intent definedRequest = shadowOf(repeat).getNextStartedActivity();
        SettingsDefinedRepeatActivity defined = start(SettingsDefinedRepeatActivity.class, definedRequest);
        ((Spinner) defined.findViewById(R.id.spinner_repeat_mode)).setSelection(2); // month
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, defined.findViewById(R.id.ll_month_day_repeat).getVisibility());
        Spinner monthMode = defined.findViewById(R.id.sp_month_of_day_repeat);
        // 25 March offers all three modes: the 25th, the fourth Monday and the last Monday, as it
        // falls in the month's last seven days.
        assertEquals(3, monthMode.getAdapter().getCount());
        monthMode.setSelection(2); // the last Monday
        ShadowLooper.idleMainLooper();
        // Picks ending after a count; the count comes from the text set next.
        defined.findViewById(R.id.ll_end_time_repeat_after).performClick();
        ((TextView) defined.findViewById(R.id.et_end_time_repeat_times)).setText("3");
        // Back from this screen returns its settings as the result.
        defined.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        finishInto(repeat, definedRequest, defined);
        // Menu id 1 must finish the repeat screen, which finishInto checks.
        repeat.onOptionsItemSelected(new RoboMenuItem(1));
        finishInto(edit, request, repeat);
        // The repeat row sums up the start date and the user-defined mode, joined by " | ".
        assertEquals(app.getString(R.string.date) + ":" + app.getString(R.string.mar) + "25,2030 | "
                        + app.getString(R.string.repeat_mode) + ":" + app.getString(R.string.defined),
                edit.findPreference("advanced repeat").getSummary().toString());

        edit.findViewById(R.id.edit_save).performClick();
        ShadowLooper.idleMainLooper();
        Alarm saved = stored(alarm.id);
        assertEquals(4, saved.repeatMode);
        assertEquals(3, saved.definedMode);
        // The last-weekday mode is stored as 3, the same key monthModesOfferedAndRung finds for
        // that entry.
        assertEquals(3, saved.monthMode);
        // 3 is the end-by-count mode that SettingsDefinedRepeatActivity shows as repeat after.
        assertEquals(3, saved.endTimeMode);
        assertEquals(3, saved.repeatTimes);
        assertEquals(2030, saved.year);
        assertEquals(3, saved.month);
        assertEquals(25, saved.day);
        // The first ring is on the start date itself.
        assertEquals(at(2030, 3, 25, 8, 0), nextScheduled());
        // March 25 is a Monday, so April's Mondays are 1, 8, 15, 22 and 29; the last one, the
        // 29th, is the next ring.
        assertEquals(at(2030, 4, 29, 8, 0), Alarms.calculateNextAlarm(saved).getTimeInMillis());
    }

    /** Rule: saving a stored user-defined alarm from the editor keeps its repeat settings. */
    @Test
    public void editorKeepsUserDefinedRepeat() {
        Alarm alarm = newAlarm(8, 0, "Gym", true);
        // A stored user-defined rule, interval 5, ending on a date, that the editor must carry
        // through a plain save.
        alarm.repeatMode = 4;
        alarm.definedMode = 1;
        alarm.interval = 5;
        alarm.endTimeMode = 2;
        alarm.endTime = at(2032, 6, 9, 0, 0);
        Alarms.addAlarm(app, alarm);
        AlarmClockEdit edit = start(AlarmClockEdit.class, editIntent(app, alarm));
        // Saving without opening the repeat screen.
        edit.findViewById(R.id.edit_save).performClick();
        ShadowLooper.idleMainLooper();
        Alarm saved = stored(alarm.id);
        assertEquals(1, saved.definedMode);
        assertEquals(5, saved.interval);
        assertEquals(2, saved.endTimeMode);
        assertEquals(at(2032, 6, 9, 0, 0), saved.endTime);
    }

    private SpinnerAdapter monthModes(Alarm alarm) {
        // Each call starts a new screen with the alarm passed as an extra, not read from the
        // provider.
        Activity defined = start(SettingsDefinedRepeatActivity.class,
                new Intent(app, SettingsDefinedRepeatActivity.class).putExtra("alarmRepeat", alarm));
        return ((Spinner) defined.findViewById(R.id.sp_month_of_day_repeat)).getAdapter();
    }

    private static long after(Alarm alarm) {
        // The tests expect 0 here once the rule has ended.
        return Alarms.calculateNextAlarm(alarm).getTimeInMillis();
    }

    /**
     * Rule: the month modes. The choices follow the start date (Nth weekday only up to the 4th,
     * last weekday only in the month's last 7 days), and each mode rings on its own day.
     */
    @Test
    public void monthModesOfferedAndRung() {
        Alarm alarm = newAlarm(8, 0, "Rent", true);
        alarm.repeatMode = 4;
        alarm.definedMode = 3;
        alarm.interval = 1;
        alarm.year = 2030;
        alarm.month = 3;
        alarm.day = 25;
        SpinnerAdapter modes = monthModes(alarm);
        // 25 is the fourth Monday ((25 - 1) / 7 + 1 = 4) and 25 + 7 = 32 passes March's 31 days,
        // so all three modes are offered.
        assertEquals(3, modes.getCount());
        assertEquals("25th " + app.getString(R.string.of_each_month), ((MonthModeInfo) modes.getItem(0)).getText());
        assertEquals(app.getString(R.string.the_fourth) + " " + app.getString(R.string.monday),
                ((MonthModeInfo) modes.getItem(1)).getText());
        alarm.day = 18; // the third Monday, two weeks before the month's end
        // 18 is the third Monday, but 18 + 7 = 25 is still in March, so there is no last-Monday
        // choice.
        assertEquals(2, monthModes(alarm).getCount());
        alarm.day = 29; // the fifth Friday
        modes = monthModes(alarm);
        assertEquals(2, modes.getCount());
        // 29 is the fifth Friday, over the fourth limit, so there is no Nth entry; being the last
        // Friday it keeps a second entry with key 3.
        assertEquals(3, ((MonthModeInfo) modes.getItem(1)).getKey());

        // From Monday 25 March 2030: April's 25th, its fourth Monday (22) and its last Monday (29).
        alarm.day = 25;
        int[] aprilDay = {25, 22, 29};
        for (int mode = 1; mode <= 3; mode++) {
            alarm.monthMode = mode;
            // calculateAlarm gives the first ring in milliseconds, the start date in every mode.
            assertEquals(at(2030, 3, 25, 8, 0), Alarms.calculateAlarm(alarm));
            // Modes 1 to 3 take April's 25th, its fourth Monday and its last Monday, in the order
            // of aprilDay.
            assertEquals(at(2030, 4, aprilDay[mode - 1], 8, 0), after(alarm));
        }
        // Every 2 months skips April; the end by date or count stops the rule.
        alarm.monthMode = 1;
        alarm.interval = 2;
        // Interval 2 steps from March to May, keeping the 25th.
        assertEquals(at(2030, 5, 25, 8, 0), after(alarm));
        alarm.interval = 1;
        alarm.endTimeMode = 2;
        alarm.endTime = at(2030, 4, 10, 0, 0);
        // The end on 10 April comes before the 25 April ring, so no further ring.
        assertEquals(0, after(alarm));
        alarm.endTimeMode = 3;
        alarm.repeatTimes = 1;
        // A count of 1 is used up by the first ring on 25 March.
        assertEquals(0, after(alarm));
        alarm.repeatTimes = 2;
        // A count of 2 leaves room for the April ring.
        assertEquals(at(2030, 4, 25, 8, 0), after(alarm));
    }

    /**
     * Rule: repeat summaries, in the list rows, the editor's repeat row and the weekly row of the
     * repeat screen (the chosen days, or every day for all seven).
     */
    @Test
    public void repeatSummaries() {
        Alarm weekly = newAlarm(6, 0, "Weekly", true);
        weekly.repeatMode = 5;
        // 0b101 sets Monday and Wednesday.
        weekly.daysOfWeek = new Alarm.DaysOfWeek(0b101);
        Alarms.addAlarm(app, weekly);
        Alarm monthly = newAlarm(7, 0, "Monthly", true);
        // This mode is expected to read every_month in the list.
        monthly.repeatMode = 2;
        Alarms.addAlarm(app, monthly);
        Alarm never = newAlarm(8, 0, "Never", true);
        // This mode is expected to read no_repeat.
        never.repeatMode = 0;
        Alarms.addAlarm(app, never);

        AlarmClock clock = start(AlarmClock.class, new Intent(app, AlarmClock.class));
        layout(clock);
        RecyclerView list = clock.findViewById(R.id.clock_recycler_view);
        // Indexed by Calendar day constants, so MONDAY and WEDNESDAY pick their short names,
        // joined with a comma and space.
        String[] days = new DateFormatSymbols().getShortWeekdays();
        String monWed = days[Calendar.MONDAY] + ", " + days[Calendar.WEDNESDAY];
        assertEquals(monWed, text(list.getChildAt(0), R.id.alarm_item_repeat));
        assertEquals(app.getString(R.string.every_month),
                text(list.getChildAt(1), R.id.alarm_item_repeat));
        assertEquals(app.getString(R.string.no_repeat),
                text(list.getChildAt(2), R.id.alarm_item_repeat));

        AlarmClockEdit edit = start(AlarmClockEdit.class, editIntent(app, weekly));
        // The editor's summary ends with the weekly repeat mode after " | ".
        assertTrue(edit.findPreference("advanced repeat").getSummary().toString()
                .endsWith(" | " + app.getString(R.string.repeat_mode) + ":" + app.getString(R.string.alarm_repeat_every_week)));
        clickPref(edit, "advanced repeat");
        AlarmRepeatSetting repeat = start(AlarmRepeatSetting.class, shadowOf(edit).getNextStartedActivity());
        // The weekly row of the repeat screen shows the same day list as the list row.
        assertEquals(monWed, repeat.findPreference("repeat_every_week").getSummary().toString());
        clickPref(repeat, "repeat_every_week");
        AlertDialog dialog = latestDialog();
        // Positions 0 and 2 are already checked; adding 1, 3, 4, 5 and 6 makes all seven, which is
        // summed up as every_day.
        for (int i : new int[]{1, 3, 4, 5, 6}) dialog.getListView().performItemClick(null, i, i);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.every_day), repeat.findPreference("repeat_every_week").getSummary().toString());
        clickPref(repeat, "repeat_everyyear");
        // Choosing the yearly repeat clears the weekly row's summary.
        assertEquals("", repeat.findPreference("repeat_every_week").getSummary().toString());
    }

    /**
     * Rule: the time picker follows time_format. A 24-hour entry is taken as typed; in 12-hour mode
     * a stored time (noon, midnight, evening) is shown with AM/PM and saved unchanged.
     */
    @Test
    public void pickerTwelveAndTwentyFourHours() {
        Alarm alarm = newAlarm(6, 0, "Any", true);
        Alarms.addAlarm(app, alarm);
        // ActionStyle 1 with an alarm id opens the picker on that stored alarm.
        Intent edit = new Intent(app, ClockTimerFragmentActivity.class).putExtra("alarm_id", alarm.id).putExtra("ActionStyle", 1);
        ClockTimerFragmentActivity picker = start(ClockTimerFragmentActivity.class, edit);
        View timePicker = picker.findViewById(R.id.alarm_timer_picker);
        // A long press on delete clears the time entry.
        timePicker.findViewById(R.id.delete).performLongClick();
        // With time_format not set, the digits 1, 9, 0, 5 are taken as 19:05.
        type(timePicker, 1, 9, 0, 5);
        // Start saves and enables the alarm straight from the picker.
        picker.findViewById(R.id.alarm_timer_picker_start_button).performClick();
        Alarm saved = stored(alarm.id);
        assertEquals(19, saved.hour);
        assertEquals(5, saved.minutes);
        assertTrue(saved.enabled);

        prefs.edit().putBoolean("time_format", false).commit();
        // Each entry is an hour, a minute and an index into the AM/PM strings, with 0 for AM and 1
        // for PM: 12:30 is PM, 0:15 is AM and 19:05 is PM.
        int[][] times = {{12, 30, 1}, {0, 15, 0}, {19, 5, 1}};
        String[] ampm = new DateFormatSymbols().getAmPmStrings();
        for (int[] t : times) {
            alarm.hour = t[0];
            alarm.minutes = t[1];
            // The stored time is rewritten before the picker opens on it.
            Alarms.setAlarm(app, alarm);
            picker = start(ClockTimerFragmentActivity.class, edit);
            assertEquals(ampm[t[2]], text(picker, R.id.ampm_label));
            picker.findViewById(R.id.alarm_timer_picker_start_button).performClick();
            saved = stored(alarm.id);
            // Compared as unpadded hour and minute, such as 0:15, so the time survives the round
            // trip through the 12-hour picker unchanged.
            assertEquals(t[0] + ":" + t[1], saved.hour + ":" + saved.minutes);
        }
    }

    /** Rule: the user-defined screen opens on the alarm's own end (after a count, or on a date). */
    @Test
    public void definedRepeatShowsSavedEnd() {
        Alarm alarm = newAlarm(8, 0, "Rent", true);
        // The alarm is never stored; it reaches the screen only as the parcelled extra.
        alarm.id = 5;
        alarm.repeatMode = 4;
        alarm.definedMode = 1;
        // 3 ends after a count of rings, which the screen shows by checking repeat after.
        alarm.endTimeMode = 3;
        alarm.repeatTimes = 4;
        SettingsDefinedRepeatActivity defined = start(SettingsDefinedRepeatActivity.class,
                new Intent(app, SettingsDefinedRepeatActivity.class).putExtra("alarmRepeat", alarm));
        assertTrue(((RadioButton) defined.findViewById(R.id.rb_repeat_after)).isChecked());
        // The count is shown as typed text.
        assertEquals("4", text(defined, R.id.et_end_time_repeat_times));

        // 2 ends on a date.
        alarm.endTimeMode = 2;
        alarm.endTime = at(2031, 6, 9, 12, 0);
        defined = start(SettingsDefinedRepeatActivity.class,
                new Intent(app, SettingsDefinedRepeatActivity.class).putExtra("alarmRepeat", alarm));
        assertTrue(((RadioButton) defined.findViewById(R.id.rb_date)).isChecked());
        // Shown as year, month and day with the month 1-based and no zero padding.
        assertEquals("2031/6/9", text(defined, R.id.et_end_time_date));
        defined.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The result extra's key is used exactly as the screen writes it.
        Alarm result = shadowOf(defined).getResultIntent().getParcelableExtra("alarmDefindeRepeat");
        assertEquals(2, result.endTimeMode);
        // Dividing by 86,400,000 ms compares only day numbers, so the 12:00 time of day in the
        // input does not count; in UTC both values fall on 9 June 2031.
        assertEquals(at(2031, 6, 9, 0, 0) / 86_400_000L, result.endTime / 86_400_000L);
    }
}
