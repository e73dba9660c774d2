package com.telmelio.timers4meplus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.dhmspicker.DHmsNoSecPicker;
import com.codetroopers.betterpickers.dhmspicker.DHmsPicker;
import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.CategoryLabelActivity;
import com.telmelio.timers4meplus.activity.SelectedRingtone;
import com.telmelio.timers4meplus.activity.TimerEdit;
import com.telmelio.timers4meplus.activity.TimerEditAdvanced;
import com.telmelio.timers4meplus.activity.TimerEditRingTone;
import com.telmelio.timers4meplus.activity.TimerFragmentActivity;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager.AlarmStatus;
import com.telmelio.timers4meplus.publicfunction.EnumManager.EnumCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerCreateEditTest {

    private Timers4MePlus app;
    private final List<ActivityController<AlarmList>> lists = new ArrayList<>();

    @Before
    public void setUp() {
        app = (Timers4MePlus) RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        for (ActivityController<AlarmList> controller : lists) controller.pause();
    }

    private AlarmList openList() {
        ActivityController<AlarmList> controller = Robolectric.buildActivity(AlarmList.class).setup();
        lists.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Types digits on a betterpickers keypad (1-9 in three rows, 0 alone in the fourth). */
    private static void type(View keypad, int... digits) {
        int[] rows = {R.id.first, R.id.second, R.id.third};
        int[] keys = {R.id.key_left, R.id.key_middle, R.id.key_right};
        for (int d : digits) {
            View row = keypad.findViewById(d == 0 ? R.id.fourth : rows[(d - 1) / 3]);
            row.findViewById(d == 0 ? R.id.key_middle : keys[(d - 1) % 3]).performClick();
        }
    }

    private AlarmInfo newest() {
        return new TimerManager(app).getAlarmInfo(app.myDataBaseAdapter.getMaxID());
    }

    private int idOf(String label) {
        try (Cursor c = app.myDataBaseAdapter.fetchAllData()) {
            while (c.moveToNext()) {
                AlarmInfo info = new AlarmInfo(app, c);
                if (label.equals(info.getMessage())) return info.getID();
            }
        }
        throw new AssertionError("no timer " + label);
    }

    private static void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // Job 3: a new timer from typed digits; Start runs it, Save keeps it stopped, an empty entry is
    // refused, and the no-seconds picker is used when the setting says so.
    @Test
    public void newTimerFromTypedDigits() {
        AlarmList list = openList();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.quick_add_new_customtimer));
        Intent create = shadowOf(list).getNextStartedActivity();
        assertEquals(-1, create.getIntExtra("ID", 0));

        TimerFragmentActivity empty = open(TimerFragmentActivity.class, create);
        empty.findViewById(R.id.alarm_dhms_picker_start_button).performClick();
        assertEquals(app.getString(R.string.time_is_null), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(3, app.myDataBaseAdapter.getTimerCount());
        for (Intent next; (next = shadowOf(empty).getNextStartedActivity()) != null; ) {
            assertTrue(next.getComponent() == null || !next.getComponent().getClassName().equals(AlarmList.class.getName()));
        }

        TimerFragmentActivity start = open(TimerFragmentActivity.class, create);
        DHmsPicker picker = start.findViewById(R.id.alarm_dhms_picker);
        type(picker, 1, 3, 0);
        start.findViewById(R.id.alarm_dhms_picker_start_button).performClick();
        AlarmInfo started = newest();
        assertEquals(90, started.getTotalTime());
        assertEquals(AlarmStatus.ACTIVE, started.getAlarmStatus());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertEquals(AlarmList.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        TimerFragmentActivity save = open(TimerFragmentActivity.class, create);
        type(save.findViewById(R.id.alarm_dhms_picker), 2, 0, 0, 0);
        save.findViewById(R.id.alarm_dhms_picker_save_button).performClick();
        assertEquals(1200, newest().getTotalTime());
        assertEquals(AlarmStatus.STOP, newest().getAlarmStatus());

        app.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).edit().putBoolean("switch_timer_picker_style", false).commit();
        TimerFragmentActivity noSecs = open(TimerFragmentActivity.class, create);
        View keypad = noSecs.findViewById(R.id.alarm_dhms_picker);
        assertTrue(keypad instanceof DHmsNoSecPicker);
        type(keypad, 1, 3, 0);
        noSecs.findViewById(R.id.alarm_dhms_picker_save_button).performClick();
        assertEquals(5400, newest().getTotalTime());
        assertEquals(6, app.myDataBaseAdapter.getTimerCount());
    }

    // Job 4: a timer that ends at a chosen date and time; a past target is refused.
    @Test
    public void timerEndingAtChosenDateAndTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AlarmList list = openList();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.quick_add_target_time));
        AlertDialog outer = ShadowAlertDialog.getLatestAlertDialog();
        Calendar target = Calendar.getInstance();
        target.add(Calendar.DATE, 2);
        chooseDate(list, outer, target);
        outer.findViewById(R.id.set_target_time).performClick();
        AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
        type(time.findViewById(R.id.target_time_picker), 1, 0, 3, 0);
        positive(time);
        target.set(Calendar.HOUR_OF_DAY, 10);
        target.set(Calendar.MINUTE, 30);
        target.set(Calendar.SECOND, 0);
        positive(outer);

        AlarmInfo added = newest();
        assertEquals(4, app.myDataBaseAdapter.getTimerCount());
        long expected = (target.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        assertTrue(added.getTotalTime() + " vs " + expected, Math.abs(added.getTotalTime() - expected) <= 2);
        assertEquals(AlarmStatus.ACTIVE, added.getAlarmStatus());

        list.onOptionsItemSelected(new RoboMenuItem(R.id.quick_add_target_time));
        AlertDialog past = ShadowAlertDialog.getLatestAlertDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        chooseDate(list, past, yesterday);
        positive(past);
        assertEquals(app.getString(R.string.later_than_now), ShadowToast.getTextOfLatestToast());
        assertEquals(4, app.myDataBaseAdapter.getTimerCount());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != past);
    }

    private static void chooseDate(AlarmList list, AlertDialog outer, Calendar date) {
        outer.findViewById(R.id.set_target_data).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name");
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) fragment.getDialog();
        DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void clickPreference(PreferenceActivity screen, String key) {
        screen.onPreferenceTreeClick(screen.getPreferenceScreen(), screen.findPreference(key));
        ShadowLooper.idleMainLooper();
    }

    // Job 5: edit a timer through every section of TimerEdit; the changes reach the database and the list.
    @Test
    public void editTimerLabelCategoryNoteRepeatRingtoneAdvanced() {
        AlarmList list = openList();
        int work = idOf("Work");
        int nap = idOf("Nap");
        list.ClickListener(work);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridViewCommand);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (app.getString(R.string.edit).equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) {
                grid.performItemClick(null, i, i);
            }
        }
        Intent quick = shadowOf(list).getNextStartedActivity();
        assertEquals(work, quick.getIntExtra("ID", 0));
        TimerFragmentActivity picker = open(TimerFragmentActivity.class, quick);
        type(picker.findViewById(R.id.alarm_dhms_picker), 4, 5, 0, 0);
        picker.findViewById(R.id.alarm_dhms_picker_advanced_button).performClick();
        TimerEdit edit = open(TimerEdit.class, shadowOf(picker).getNextStartedActivity());

        // Category and label.
        clickPreference(edit, "category");
        Intent categoryRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
        CategoryLabelActivity category = open(CategoryLabelActivity.class, categoryRequest);
        GridView categories = category.findViewById(R.id.category_label_grid);
        int cook = EnumCategory.COOK.getValue();
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (categories.getAdapter().getItemId(i) == cook) categories.performItemClick(null, i, cook);
        }
        ((EditText) category.findViewById(R.id.category_label_text)).setText("Tea");
        category.findViewById(R.id.category_label_ok).performClick();
        assertTrue(category.isFinishing());
        shadowOf(edit).receiveResult(categoryRequest, Activity.RESULT_OK, shadowOf(category).getResultIntent());

        // Note.
        clickPreference(edit, "editTimerDescription");
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) note.findViewById(R.id.EditTextMessage)).setText("green tea");
        positive(note);

        // Repeat rounds.
        clickPreference(edit, "repeat");
        AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
        type(repeat.findViewById(R.id.custom_number_picker), 3);
        positive(repeat);

        // Ringtone: volume, vibrate, and a ringtone from the system picker through SelectedRingtone.
        clickPreference(edit, "timer_ringtone");
        Intent ringRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
        TimerEditRingTone ring = open(TimerEditRingTone.class, ringRequest);
        clickPreference(ring, "volume");
        AlertDialog volume = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) volume.findViewById(R.id.SeekBarVolume)).setProgress(80);
        positive(volume);
        ((android.preference.CheckBoxPreference) ring.findPreference("vibrate")).setChecked(false);
        clickPreference(ring, "vibrate");
        clickPreference(ring, "ring");
        Intent selectRequest = shadowOf(ring).getNextStartedActivityForResult().intent;
        SelectedRingtone select = open(SelectedRingtone.class, selectRequest);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pickerRequest = shadowOf(select).getNextStartedActivityForResult().intent;
        Uri chosen = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(select).receiveResult(pickerRequest, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        assertTrue(select.isFinishing());
        shadowOf(ring).receiveResult(selectRequest, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        ring.onBackPressed();
        shadowOf(edit).receiveResult(ringRequest, Activity.RESULT_OK, shadowOf(ring).getResultIntent());

        // Advanced: a custom early ring from the NumDialog and a linked timer.
        clickPreference(edit, "advanced_features");
        Intent advancedRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
        TimerEditAdvanced advanced = open(TimerEditAdvanced.class, advancedRequest);
        clickPreference(advanced, "early_ring");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        Dialog numbers = ShadowDialog.getLatestDialog();
        ((NumberPicker) numbers.findViewById(R.id.num_dialog_minute)).setValue(2);
        ((NumberPicker) numbers.findViewById(R.id.num_dialog_second)).setValue(30);
        numbers.findViewById(R.id.num_dialog_ok).performClick();
        clickPreference(advanced, "trigger");
        AlertDialog trigger = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < trigger.getListView().getAdapter().getCount(); i++) {
            if (trigger.getListView().getAdapter().getItem(i).toString().startsWith("Nap")) shadowOf(trigger).clickOnItem(i);
        }
        positive(trigger);
        advanced.onBackPressed();
        shadowOf(edit).receiveResult(advancedRequest, Activity.RESULT_OK, shadowOf(advanced).getResultIntent());

        edit.findViewById(R.id.edit_save).performClick();
        AlarmInfo saved = new TimerManager(app).getAlarmInfo(work);
        assertEquals("Tea", saved.getMessage());
        assertEquals(cook, saved.getCategory().getId());
        assertEquals("green tea", saved.getTimerDescriptionString());
        assertEquals(2700, saved.getTotalTime());
        assertEquals(3, saved.getRepeatTimes());
        assertEquals(chosen.toString(), saved.getRingtoneUri());
        assertEquals(80, saved.getVolume());
        assertFalse(saved.isVibrate());
        assertEquals(150, saved.getEarlyRing());
        assertEquals(1, saved.getTriggerMode());
        assertEquals(nap, saved.getTriggerTimerId());
        assertEquals(1, saved.getTaskTimer());
        assertEquals(AlarmList.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        AlarmList after = openList();
        RecyclerView rv = after.findViewById(R.id.alarm_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            String label = ((TextView) row.findViewById(R.id.timer_item_label)).getText().toString();
            shown.add(label);
            if (label.equals("Tea")) {
                assertEquals("1/3", ((TextView) row.findViewById(R.id.timer_item_round)).getText().toString());
                assertEquals("00:45:00", ((TextView) row.findViewById(R.id.timer_item_time)).getText().toString());
            }
        }
        assertTrue(shown.toString(), shown.contains("Tea"));
    }

    // The keypad rule: digits shift in from the right, a leading zero is ignored, delete drops the last
    // digit, a long press clears, and a full entry (8 digits) disables the keys.
    @Test
    public void pickerDigitEntryRule() {
        DHmsPicker picker = new DHmsPicker(app);
        type(picker, 0, 1, 3, 0);
        assertEquals(90, picker.getTime());
        View delete = picker.findViewById(R.id.delete);
        delete.performClick();
        assertEquals(13, picker.getTime());
        delete.performLongClick();
        assertEquals(0, picker.getTime());
        assertFalse(delete.isEnabled());
        type(picker, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        assertEquals(12, picker.getDays());
        assertEquals(34, picker.getHours());
        assertEquals(56, picker.getMinutes());
        assertEquals(78, picker.getSeconds());
        assertFalse(picker.findViewById(R.id.first).findViewById(R.id.key_left).isEnabled());
        assertEquals("2", ((TextView) picker.findViewById(R.id.days_ones)).getText().toString());
        assertEquals("8", ((TextView) picker.findViewById(R.id.seconds_ones)).getText().toString());
    }
}
