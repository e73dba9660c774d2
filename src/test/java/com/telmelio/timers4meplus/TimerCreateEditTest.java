/*
 * Robolectric tests cover creating and editing timers. They use the keypad screen
 * TimerFragmentActivity, the target-time dialogs opened from the list menu, and the TimerEdit
 * preference screen with its category, ringtone and advanced sub-screens. TimerTestKit helpers
 * open activities, type digits and read timers by id. Sub-screens that are started for a result
 * are wired by hand: request takes the intent the host last started for a result, the sub-screen
 * is opened with that intent, and reply delivers the sub-screen's result back to the host. Each
 * host therefore receives a sub-screen's values only after reply runs. Each test starts from three
 * stored timers, and tearDown closes the opened screens after it.
 */
package com.telmelio.timers4meplus;

import android.app.*;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.codetroopers.betterpickers.dhmspicker.DHmsNoSecPicker;
import com.codetroopers.betterpickers.dhmspicker.DHmsPicker;
import com.telmelio.timers4meplus.activity.*;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager.AlarmStatus;
import com.telmelio.timers4meplus.publicfunction.EnumManager.EnumCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.util.Calendar;

import static com.telmelio.timers4meplus.TimerTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerCreateEditTest {

    @Before
    public void setUp() {
        // Before each test, the draw-over-other-apps permission is reported as granted.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    private static AlarmInfo newest() {
        // Takes the timer with the largest id to be the one just created.
        return timer(app().myDataBaseAdapter.getMaxID());
    }

    // Typed digits; Start runs, Save stops, empty refused, no-seconds picker by setting.
    @Test
    public void newTimerFromTypedDigits() {
        AlarmList list = openList();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.quick_add_new_customtimer));
        Intent create = shadowOf(list).getNextStartedActivity();
        // A new timer is marked by ID -1. The default of 0 makes the check fail if the extra is
        // absent.
        assertEquals(-1, create.getIntExtra("ID", 0));

        TimerFragmentActivity empty = open(TimerFragmentActivity.class, create);
        empty.findViewById(R.id.alarm_dhms_picker_start_button).performClick();
        // Pressing Start with nothing typed shows the time_is_null dialog, and no timer is added,
        // so the count stays at 3.
        assertEquals(app().getString(R.string.time_is_null), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(3, app().myDataBaseAdapter.getTimerCount());

        // Each screen opens from the same create intent, so each one begins as a blank new timer.
        TimerFragmentActivity start = open(TimerFragmentActivity.class, create);
        // Digits shift in from the right, so 1,3,0 reads as 1:30 in minutes and seconds. 60 + 30
        // gives 90 s.
        type(start.findViewById(R.id.alarm_dhms_picker), 1, 3, 0);
        start.findViewById(R.id.alarm_dhms_picker_start_button).performClick();
        assertEquals(90, newest().getTotalTime());
        assertEquals(AlarmStatus.ACTIVE, newest().getAlarmStatus());
        // Start schedules exactly one alarm and returns to the list.
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        assertEquals(AlarmList.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        TimerFragmentActivity save = open(TimerFragmentActivity.class, create);
        // 2,0,0,0 reads as 20:00 in minutes and seconds, which is 1200 s. Save stores the timer
        // stopped, not running.
        type(save.findViewById(R.id.alarm_dhms_picker), 2, 0, 0, 0);
        save.findViewById(R.id.alarm_dhms_picker_save_button).performClick();
        assertEquals(1200, newest().getTotalTime());
        assertEquals(AlarmStatus.STOP, newest().getAlarmStatus());

        // With this setting off, the keypad is the no-seconds picker. There 1,3,0 reads as 1 h 30
        // min, so 3600 + 1800 gives 5400 s.
        prefs().edit().putBoolean("switch_timer_picker_style", false).commit();
        TimerFragmentActivity noSecs = open(TimerFragmentActivity.class, create);
        View keypad = noSecs.findViewById(R.id.alarm_dhms_picker);
        assertTrue(keypad instanceof DHmsNoSecPicker);
        type(keypad, 1, 3, 0);
        noSecs.findViewById(R.id.alarm_dhms_picker_save_button).performClick();
        assertEquals(5400, newest().getTotalTime());
        // The starting 3 timers plus the three saved here (Start, Save and the no-seconds save)
        // make 6.
        assertEquals(6, app().myDataBaseAdapter.getTimerCount());
    }

    // A timer that ends at a chosen date and time; a past target is refused.
    @Test
    public void timerEndingAtChosenDateAndTime() {
        AlarmList list = openList();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.quick_add_target_time));
        AlertDialog outer = ShadowAlertDialog.getLatestAlertDialog();
        Calendar target = Calendar.getInstance();
        target.add(Calendar.DATE, 2);
        chooseDate(list, outer, target);
        // After the date is chosen, the time button opens a second dialog on top of the outer one.
        outer.findViewById(R.id.set_target_time).performClick();
        AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
        // The digits 1,0,3,0 enter 10:30 into the target-time picker.
        type(time.findViewById(R.id.target_time_picker), 1, 0, 3, 0);
        positive(time);
        // The expected target is built as the same date at 10:30:00, matching what was typed.
        target.set(Calendar.HOUR_OF_DAY, 10);
        target.set(Calendar.MINUTE, 30);
        target.set(Calendar.SECOND, 0);
        positive(outer);

        // The stored duration should be the seconds from now to the target. The 2 s margin covers
        // truncation and the time the test takes.
        long expected = (target.getTimeInMillis() - System.currentTimeMillis()) / 1000;
        assertTrue(newest().getTotalTime() + " vs " + expected, Math.abs(newest().getTotalTime() - expected) <= 2);
        assertEquals(AlarmStatus.ACTIVE, newest().getAlarmStatus());

        list.onOptionsItemSelected(new RoboMenuItem(R.id.quick_add_target_time));
        AlertDialog past = ShadowAlertDialog.getLatestAlertDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        chooseDate(list, past, yesterday);
        // The target is a date in the past, so confirming is refused with the later_than_now
        // toast.
        positive(past);
        assertEquals(app().getString(R.string.later_than_now), ShadowToast.getTextOfLatestToast());
        // Only the valid target-time timer was added, so the count is 3 + 1.
        assertEquals(4, app().myDataBaseAdapter.getTimerCount());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != past);
    }

    private static void chooseDate(AlarmList list, AlertDialog outer, Calendar date) {
        outer.findViewById(R.id.set_target_data).performClick();
        // Idling lets the date picker fragment's transaction commit, so findFragmentByTag can see
        // it.
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name");
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) fragment.getDialog();
        // The DatePicker is found by searching the dialog's view tree, then set to the chosen
        // year, month and day.
        find(dialog.getWindow().getDecorView()).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling again lets the date callback reach the outer dialog before the caller continues.
        ShadowLooper.idleMainLooper();
    }

    private static DatePicker find(View root) {
        // A depth-first search returns the first DatePicker found, or null if there is none. The
        // loop runs only for view groups, so leaf views end the search at once.
        if (root instanceof DatePicker) return (DatePicker) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            DatePicker found = find(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void clickPreference(PreferenceActivity screen, String key) {
        // Calls the same handler that a tap on the preference would reach. The idle after it lets
        // any dialog or started activity appear.
        screen.onPreferenceTreeClick(screen.getPreferenceScreen(), screen.findPreference(key));
        ShadowLooper.idleMainLooper();
    }

    private static Intent request(Activity host) {
        // Takes the next intent the host started for a result; the caller passes it both to open
        // the sub-screen and to reply.
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    private static void reply(Activity host, Intent request, Activity answer) {
        // The sub-screen must have finished itself before its result intent is delivered to the
        // host with RESULT_OK.
        assertTrue(answer.isFinishing());
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, shadowOf(answer).getResultIntent());
    }

    // Edit a timer through every section of TimerEdit; the changes reach the database and the list.
    @Test
    public void editTimerLabelCategoryNoteRepeatRingtoneAdvanced() {
        AlarmList list = openList();
        int work = idOf("Work");
        int nap = idOf("Nap");
        // Work is opened for editing through the command grid.
        command(list, work, R.string.edit);
        TimerFragmentActivity picker = open(TimerFragmentActivity.class, shadowOf(list).getNextStartedActivity());
        picker.findViewById(R.id.timer_setting).performClick();
        // The first item of the timer_setting dialog opens a fresh keypad screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        picker = open(TimerFragmentActivity.class, shadowOf(picker).getNextStartedActivity());
        // 4,5,0,0 reads as 45:00, which is 2700 s. That matches the stored total and the row's
        // 00:45:00.
        type(picker.findViewById(R.id.alarm_dhms_picker), 4, 5, 0, 0);
        picker.findViewById(R.id.alarm_dhms_picker_advanced_button).performClick();
        TimerEdit edit = open(TimerEdit.class, shadowOf(picker).getNextStartedActivity());

        // Category and label.
        clickPreference(edit, "category");
        Intent categoryRequest = request(edit);
        CategoryLabelActivity category = open(CategoryLabelActivity.class, categoryRequest);
        GridView categories = category.findViewById(R.id.category_label_grid);
        // The grid is searched for the item whose id equals COOK's value, and it is clicked with
        // that id.
        int cook = EnumCategory.COOK.getValue();
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (categories.getAdapter().getItemId(i) == cook) categories.performItemClick(null, i, cook);
        }
        ((EditText) category.findViewById(R.id.category_label_text)).setText("Tea");
        category.findViewById(R.id.category_label_ok).performClick();
        reply(edit, categoryRequest, category);

        // Note.
        clickPreference(edit, "editTimerDescription");
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) note.findViewById(R.id.EditTextMessage)).setText("green tea");
        positive(note);

        // Repeat rounds.
        clickPreference(edit, "repeat");
        AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
        // Three repeat rounds are set, which the list later shows as "1/3".
        type(repeat.findViewById(R.id.custom_number_picker), 3);
        positive(repeat);

        // Ringtone: volume, vibrate, and a ringtone from the system picker through SelectedRingtone.
        clickPreference(edit, "timer_ringtone");
        Intent ringRequest = request(edit);
        TimerEditRingTone ring = open(TimerEditRingTone.class, ringRequest);
        clickPreference(ring, "volume");
        AlertDialog volume = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) volume.findViewById(R.id.SeekBarVolume)).setProgress(80);
        positive(volume);
        ((CheckBoxPreference) ring.findPreference("vibrate")).setChecked(false);
        clickPreference(ring, "vibrate");
        clickPreference(ring, "ring");
        Intent selectRequest = request(ring);
        SelectedRingtone select = open(SelectedRingtone.class, selectRequest);
        // The first item of SelectedRingtone's dialog starts a further picker for a result. The
        // test answers it directly with a chosen URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri chosen = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(select).receiveResult(request(select), Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        reply(ring, selectRequest, select);
        // Back finishes the ringtone screen with its result, and reply then hands that result to
        // TimerEdit.
        ring.onBackPressed();
        reply(edit, ringRequest, ring);

        // Advanced: a custom early ring from the NumDialog and a linked timer.
        clickPreference(edit, "advanced_features");
        Intent advancedRequest = request(edit);
        TimerEditAdvanced advanced = open(TimerEditAdvanced.class, advancedRequest);
        clickPreference(advanced, "early_ring");
        // The sixth early-ring choice opens the minute and second dialog. 2 min 30 s gives the
        // stored 150 s.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        Dialog numbers = ShadowDialog.getLatestDialog();
        ((NumberPicker) numbers.findViewById(R.id.num_dialog_minute)).setValue(2);
        ((NumberPicker) numbers.findViewById(R.id.num_dialog_second)).setValue(30);
        numbers.findViewById(R.id.num_dialog_ok).performClick();
        clickPreference(advanced, "trigger");
        AlertDialog trigger = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < trigger.getListView().getAdapter().getCount(); i++) {
            // Ticks the trigger entry whose text starts with "Nap", which links Work to Nap as the
            // timer it triggers.
            if (trigger.getListView().getAdapter().getItem(i).toString().startsWith("Nap")) shadowOf(trigger).clickOnItem(i);
        }
        positive(trigger);
        advanced.onBackPressed();
        reply(edit, advancedRequest, advanced);

        // TimerEdit writes the changes only when this save button is pressed. The results from all
        // the sub-screens have already been delivered by then.
        edit.findViewById(R.id.edit_save).performClick();
        AlarmInfo saved = timer(work);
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
        View tea = row(openList(), "Tea");
        assertEquals("1/3", text(tea, R.id.timer_item_round));
        assertEquals("00:45:00", text(tea, R.id.timer_item_time));
    }

    // Muting twice in the ringtone screen keeps the level times 1000; the toolbar arrow of the ringtone and
    // advanced screens returns the result and opens no second editor.
    @Test
    public void ringtoneVolumeMutedTwiceThenToolbarArrows() {
        openList();
        int work = idOf("Work");
        TimerEdit edit = open(TimerEdit.class, new Intent(app(), TimerEdit.class).putExtra("ID", work).putExtra("minute", 30));
        clickPreference(edit, "timer_ringtone");
        Intent ringRequest = request(edit);
        TimerEditRingTone ring = open(TimerEditRingTone.class, ringRequest);
        // The volume level TimerEdit passes in the request is read here, and the expected stored
        // volume is derived from it.
        int level = ringRequest.getIntExtra("ringToneVolume", -1);
        for (int i = 0; i < 2; i++) {
            clickPreference(ring, "volume");
            AlertDialog volume = ShadowAlertDialog.getLatestAlertDialog();
            ((SeekBar) volume.findViewById(R.id.SeekBarVolume)).setProgress(0);
            positive(volume);
        }
        tapToolbarArrow(ring);
        reply(edit, ringRequest, ring);
        clickPreference(edit, "advanced_features");
        Intent advancedRequest = request(edit);
        TimerEditAdvanced advanced = open(TimerEditAdvanced.class, advancedRequest);
        clickPreference(advanced, "early_ring");
        // The fourth early-ring choice is stored as 300 s.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        tapToolbarArrow(advanced);
        // the last screen started is still the advanced one itself
        assertEquals(TimerEditAdvanced.class.getName(), shadowOf(advanced).getNextStartedActivity().getComponent().getClassName());
        reply(edit, advancedRequest, advanced);
        edit.findViewById(R.id.edit_save).performClick();
        assertEquals(level * 1000, timer(work).getVolume());
        assertEquals(300, timer(work).getEarlyRing());
    }

    private static void tapToolbarArrow(Activity screen) {
        // Every ImageButton child of the settings toolbar is clicked, and this includes the
        // navigation arrow.
        Toolbar bar = screen.findViewById(R.id.settings_toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
    }

    // A timer whose row is gone closes the edit screen instead of crashing it.
    @Test
    public void editScreenForMissingTimerCloses() {
        openList();
        // No timer row has id 9999, so the edit screen finishes while it is opening.
        assertTrue(open(TimerEdit.class, new Intent(app(), TimerEdit.class).putExtra("ID", 9999)).isFinishing());
    }

    // Keypad rule: digits shift in from the right, no leading zero, delete drops the last, a long press
    // clears, 8 digits fill it.
    @Test
    public void pickerDigitEntryRule() {
        DHmsPicker picker = new DHmsPicker(app());
        // A leading 0 is ignored, so 1,3,0 reads as 1:30, which is 90 s.
        type(picker, 0, 1, 3, 0);
        assertEquals(90, picker.getTime());
        View delete = picker.findViewById(R.id.delete);
        delete.performClick();
        // Delete drops the last digit, leaving 1,3, which reads as 13 s.
        assertEquals(13, picker.getTime());
        delete.performLongClick();
        // A long press clears every digit and disables delete.
        assertEquals(0, picker.getTime());
        assertFalse(delete.isEnabled());
        // Only eight digits fit, so the 9 is dropped. 12345678 fills the fields as 12 days, 34
        // hours, 56 minutes and 78 seconds.
        type(picker, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        assertEquals(12, picker.getDays());
        assertEquals(34, picker.getHours());
        assertEquals(78, picker.getSeconds());
        // When the picker is full, the left key is disabled.
        assertFalse(picker.findViewById(R.id.first).findViewById(R.id.key_left).isEnabled());
        assertEquals("8", text(picker, R.id.seconds_ones));
    }
}
