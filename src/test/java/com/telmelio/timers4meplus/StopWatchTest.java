/*
 * Robolectric tests that drive the stopwatch screen through clicks on its Start/Stop and Lap/Reset
 * buttons. They check digits, button labels, the ongoing notification, lap and pause rows, the lap
 * file, saved preferences and the log rows written on reset. The stopwatch keeps its session in
 * static fields, which `setUp` resets by reflection, and each controller made by `open` is
 * recorded so `tearDown` can pause any still running. Timing rests on real wall-clock time: `tick`
 * sleeps, then idles the main looper so the queued display updates are drawn.
 */
package com.telmelio.timers4meplus;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.LogFragment;
import com.telmelio.timers4meplus.activity.StopWatch;
import com.telmelio.timers4meplus.activity.TimerLog;
import com.telmelio.timers4meplus.provider.LapInfo;
import com.telmelio.timers4meplus.provider.SAXLapInfoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopWatchTest {

    private Timers4MePlus app;

    @Before
    public void setUp() throws Exception {
        app = (Timers4MePlus) RuntimeEnvironment.getApplication();
        // The stopwatch keeps its session in statics; a new process starts with them empty.
        ((List<?>) staticField("LAP_INFO_LIST")).clear();
        // No pauses yet in the new session.
        setStatic("PAUSE_COUNT", 0);
        // Laps are numbered from 1, so the first lap row gets id 1, as the tests expect.
        setStatic("lAP_COUNT", 1);
    }

    /**
     * Every controller opened through `open`, so `tearDown` can reach screens that a failing test
     * left running.
     */
    private final List<ActivityController<StopWatch>> opened = new ArrayList<>();

    private ActivityController<StopWatch> open(Intent intent) {
        // `setup()` takes the activity through create, start and resume, so its buttons are ready
        // to click.
        ActivityController<StopWatch> c = Robolectric.buildActivity(StopWatch.class, intent).setup();
        opened.add(c);
        return c;
    }

    @After
    public void tearDown() {
        // stops the tick threads of a test that failed half way
        for (ActivityController<StopWatch> c : opened) {
            // Screens a test already destroyed are skipped; only live ones are paused.
            if (!c.get().isDestroyed()) c.pause();
        }
    }

    private static void setStatic(String name, int value) throws Exception {
        Field f = StopWatch.class.getDeclaredField(name);
        f.setAccessible(true);
        // A static field ignores the receiver, hence `null`. The field must be an `int`, or
        // `setInt` throws.
        f.setInt(null, value);
    }

    private static Object staticField(String name) throws Exception {
        Field f = StopWatch.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static String text(StopWatch a, int switcherId) {
        // Each digit pair sits in a `TextSwitcher`; the current view is the one on screen, for
        // example "01".
        return ((TextView) ((TextSwitcher) a.findViewById(switcherId)).getCurrentView()).getText().toString();
    }

    private static String btn(StopWatch a, int id) {
        return ((Button) a.findViewById(id)).getText().toString();
    }

    private static String ids(StopWatch a) {
        // Lap ids in list order, for example "[1, 2, 0]", where 0 marks a pause row.
        return rows(a).stream().map(LapInfo::getId).collect(Collectors.toList()).toString();
    }

    private static void press(AlertDialog dialog) {
        // Idling after the click lets the button's handler, and any dialog it opens, run before
        // the next assertion.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<LapInfo> rows(StopWatch a) {
        ListAdapter adapter = ((ListView) a.findViewById(R.id.lapListView)).getAdapter();
        List<LapInfo> list = new ArrayList<>();
        // Reads items from the adapter rather than from child views, so rows that are not laid out
        // are still counted.
        for (int i = 0; i < adapter.getCount(); i++) list.add((LapInfo) adapter.getItem(i));
        return list;
    }

    private static List<LapInfo> laps(String xml) throws Exception {
        // Parses the XML with the app's own lap parser, the same way a stored lap file or log
        // column is read back.
        return SAXLapInfoService.readXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static void tick(long ms) throws InterruptedException {
        // A real sleep, since the stopwatch measures wall-clock time. The idle afterwards delivers
        // the updates queued on the main looper.
        Thread.sleep(ms);
        ShadowLooper.idleMainLooper();
    }

    /** Start, ticking, lap, ongoing notification, pause, reset writes a log row with the laps. */
    @Test
    public void startLapPauseResetWritesLog() throws Exception {
        // from the stopwatch tab of the timer list
        AlarmList timers = Robolectric.buildActivity(AlarmList.class).setup().get();
        // The tab click only records the started intent; the next line builds the stopwatch from
        // it.
        timers.findViewById(R.id.tabStopWatchLinearLayout).performClick();
        StopWatch a = open(shadowOf(timers).getNextStartedActivity()).get();
        // The view with id `stop` is the Start/Stop button, and `lap` doubles as Reset while
        // paused.
        View start = a.findViewById(R.id.stop);
        View lap = a.findViewById(R.id.lap);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);

        // Taken before the start, so `t1 - t0` is an upper bound on the logged duration.
        long t0 = System.currentTimeMillis();
        start.performClick();
        assertEquals("Stop", btn(a, R.id.stop));
        assertEquals("Lap", btn(a, R.id.lap));
        // While running, the stopwatch posts its notification under id 4.
        Notification n = shadowOf(nm).getNotification(4);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Stopwatch", n.extras.getString(Notification.EXTRA_TITLE));

        // 1100 ms gives the seconds digits a margin to reach "01".
        tick(1100);
        assertEquals("01", text(a, R.id.second));
        assertEquals("01", text(a, R.id.second_lap));

        lap.performClick();
        tick(30); // the ticks queued before the lap are drawn first; a fresh one after them
        assertEquals("00", text(a, R.id.second_lap));
        assertEquals(1, rows(a).size());
        // The lap file in the app's files directory holds one entry after one lap.
        File file = new File(a.getFilesDir(), "lapdata.xml");
        assertEquals(1, laps(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).get(0).getId());

        start.performClick(); // pause
        assertEquals("Start", btn(a, R.id.stop));
        assertEquals("Reset", btn(a, R.id.lap));
        // Pausing cancels the ongoing notification.
        assertNull(shadowOf(nm).getNotification(4));

        lap.performClick(); // reset
        long t1 = System.currentTimeMillis();
        assertEquals(0, rows(a).size());
        // `File.length()` is 0 whether the file was emptied or removed.
        assertEquals(0, file.length());
        assertEquals("00", text(a, R.id.second));

        Cursor c = app.myDataBaseAdapter.getTimerStopWatchLogTimerInfo(19, 4, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(-2, c.getInt(c.getColumnIndex("timerid")));
        assertEquals("Stopwatch", c.getString(c.getColumnIndex("timerlabel")));
        assertEquals(1, c.getInt(c.getColumnIndex("snoozeduration"))); // lap count
        int planned = c.getInt(c.getColumnIndex("plannedduration"));
        // `plannedduration` is in hundredths of a second. At least 110 because 1.1 s ran, and at
        // most the wall time divided by 10; for example, 1250 ms between `t0` and `t1` allows up
        // to 125.
        assertTrue(planned >= 110 && planned <= (t1 - t0) / 10);
        List<LapInfo> logged = laps(c.getString(c.getColumnIndex("other2")));
        c.close();
        // The log holds the lap (id 1) followed by the pause row (id 0) that the pause added.
        assertEquals(2, logged.size());
        assertEquals(1, logged.get(0).getId());
        assertEquals(0, logged.get(1).getId());
    }

    /** Laps and the paused or running session come back from the lap file and prefs. */
    @Test
    public void lapsComeBackWhenReopened() throws Exception {
        // A `null` intent opens the stopwatch as a fresh screen.
        ActivityController<StopWatch> c1 = open(null);
        StopWatch a = c1.get();
        a.findViewById(R.id.stop).performClick();
        tick(50);
        a.findViewById(R.id.lap).performClick();
        tick(50);
        a.findViewById(R.id.lap).performClick();
        a.findViewById(R.id.stop).performClick(); // pause
        // The full teardown saves the session to the lap file and preferences before the statics
        // are wiped.
        c1.pause().stop().destroy();
        ((List<?>) staticField("LAP_INFO_LIST")).clear(); // the process is gone

        ActivityController<StopWatch> c2 = open(null);
        StopWatch b = c2.get();
        // Two laps, then the pause row, all read back from storage.
        assertEquals("[1, 2, 0]", ids(b));
        assertEquals("Start", btn(b, R.id.stop));
        assertEquals("Reset", btn(b, R.id.lap));

        b.findViewById(R.id.stop).performClick(); // resume
        b.findViewById(R.id.lap).performClick();
        assertEquals("[1, 2, 0, 3]", ids(b)); // numbering goes on after the saved laps
        c2.pause().stop().destroy();

        // reopened while running: it keeps running and counting from the saved start
        StopWatch d = open(null).get();
        assertEquals("Stop", btn(d, R.id.stop));
        // The three restored rows plus lap 3.
        assertEquals(4, rows(d).size());
        tick(1100);
        assertTrue(Integer.parseInt(text(d, R.id.second)) >= 1);
        // Pauses so no session is left running.
        d.findViewById(R.id.stop).performClick();
    }

    /** A pause resumed after the process died is kept with its paused time when reopened. */
    @Test
    public void resumedPauseKeptWhenReopened() throws Exception {
        ActivityController<StopWatch> c1 = open(null);
        c1.get().findViewById(R.id.stop).performClick();
        c1.get().findViewById(R.id.stop).performClick(); // pause
        c1.pause().stop().destroy();
        ((List<?>) staticField("LAP_INFO_LIST")).clear(); // the process is gone
        // A new process starts with this static at 0. The pause length must then come from saved
        // state, or it would span back to the epoch and fail the bound below.
        Field f = StopWatch.class.getDeclaredField("PAUSE_START_TIME");
        f.setAccessible(true);
        f.setLong(null, 0L);

        ActivityController<StopWatch> c2 = open(null);
        // A pause and resume with nothing saved in between takes the restore path of `onResume`
        // once more.
        c2.pause().resume(); // left and back again
        // 200 ms of paused time, which the pause row must record.
        Thread.sleep(200);
        c2.get().findViewById(R.id.stop).performClick(); // resume, no lap after it
        c2.get().findViewById(R.id.stop).performClick(); // pause
        c2.pause().stop().destroy();
        ((List<?>) staticField("LAP_INFO_LIST")).clear();

        // No lap follows the resume, so the first row is the pause row, id 0.
        LapInfo pause = rows(open(null).get()).get(0);
        assertEquals(0, pause.getId());
        assertTrue(pause.getLapTime() >= 200 && pause.getLapTime() < 60000);
    }

    /** In landscape the stopwatch runs on the landscape layout. */
    @Test
    public void landscapeLayout() throws Exception {
        // `"+land"` adds landscape to the current qualifiers.
        RuntimeEnvironment.setQualifiers("+land");
        StopWatch a = open(null).get();
        // Only the landscape stub was inflated and so replaced; the portrait stub stays an
        // uninflated `ViewStub`.
        assertNull(a.findViewById(R.id.viewstub_stopwatch_land));
        assertTrue(a.findViewById(R.id.viewstub_stopwatch) instanceof ViewStub);
        a.findViewById(R.id.stop).performClick();
        a.findViewById(R.id.lap).performClick();
        assertEquals(1, rows(a).size());
        // Pauses so no session is left running.
        a.findViewById(R.id.stop).performClick();
    }

    /** On a 360x640 dp phone, upright and on its side, Start, Lap and the lap digits are wholly on screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes
    public void controlsFitPhoneScreen() throws Exception {
        // The same phone size, upright and then on its side.
        for (String qualifiers : new String[] {"w360dp-h640dp-port", "w640dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            StopWatch a = open(null).get();
            for (int id : new int[] {R.id.stop, R.id.lap, R.id.hour_lap, R.id.minute_lap, R.id.second_lap, R.id.millsecond_lap}) {
                View v = a.findViewById(id);
                Rect shown = new Rect();
                // `getGlobalVisibleRect` is false when nothing is visible. Matching width and
                // height means the view is not clipped by the screen.
                assertTrue(qualifiers, v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.height() == v.getHeight());
            }
            // the hundredths get room for both digits on one line
            assertEquals(qualifiers, 1, ((TextView) ((TextSwitcher) a.findViewById(R.id.millsecond_lap)).getCurrentView()).getLineCount());
        }
    }

    /** "save as timer" makes a timer of the whole seconds shown; under one second it refuses. */
    @Test
    public void saveAsTimer() throws Exception {
        // Seeds a paused session. While paused, the display comes from `TIMER_COUNT` in hundredths
        // of a second: 12345 shows as 02:03.45, and `START_TIME` does not drive the digits.
        app.getSharedPreferences(Timers4MePlus.PREFS_STOPWATCH, 0).edit()
                .putBoolean("STOPWATCH_IS_LIVE", true).putBoolean("STOPWATCH_IS_START", false)
                .putLong("START_TIME", System.currentTimeMillis() - 200000).putLong("TIMER_COUNT", 12345).commit();
        ActivityController<StopWatch> c = open(null);
        StopWatch a = c.get();
        assertEquals("02", text(a, R.id.minute));
        assertEquals("03", text(a, R.id.second));
        assertEquals("45", text(a, R.id.millsecond));

        // Counts timer rows before saving, so the insert shows as exactly one more.
        int before = timerCount();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.save_as_timer));
        assertEquals(before + 1, timerCount());
        Cursor t = app.myDataBaseAdapter.fetchAllData();
        t.moveToLast();
        assertEquals("Stopwatch timer", t.getString(t.getColumnIndex("message")));
        // Only whole seconds are kept: 12345 hundredths gives 123 s.
        assertEquals(123, t.getInt(t.getColumnIndex("totaltime")));
        t.close();

        c.pause();
        // 99 hundredths is under one second. The pause and resume around it make the screen reload
        // the preferences.
        app.getSharedPreferences(Timers4MePlus.PREFS_STOPWATCH, 0).edit().putLong("TIMER_COUNT", 99).commit();
        c.resume();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.save_as_timer));
        // The count is unchanged, and the refusal shows as a toast.
        assertEquals(before + 1, timerCount());
        assertEquals(a.getString(R.string.failed_insert_stopwatch_timer), ShadowToast.getTextOfLatestToast());
    }

    private int timerCount() {
        Cursor t = app.myDataBaseAdapter.fetchAllData();
        int n = t.getCount();
        t.close();
        return n;
    }

    /** Lap times, pause rows, and paused time kept out of both the total and the lap. */
    @Test
    public void lapAndPauseRows() throws Exception {
        StopWatch a = open(null).get();
        View start = a.findViewById(R.id.stop);
        View lap = a.findViewById(R.id.lap);
        ListView list = a.findViewById(R.id.lapListView);

        start.performClick();
        tick(300);
        lap.performClick();
        start.performClick(); // pause
        // Right after the pause, the pause row shows a placeholder; the paused time is filled in
        // on resume.
        assertEquals("------Pause-----", rowText(list, 1));
        // The sleep does not idle the looper, because the paused stopwatch has nothing to draw.
        Thread.sleep(1000);
        start.performClick(); // resume
        tick(200);
        lap.performClick();

        List<LapInfo> r = rows(a);
        assertEquals(3, r.size());
        LapInfo lap1 = r.get(0), pause = r.get(1), lap2 = r.get(2);
        // first lap: its time is the whole total
        assertEquals(lap1.getLapTime(), lap1.getGapTime());
        assertTrue(lap1.getLapTime() >= 300);
        // pause row: paused ms and pause count
        assertEquals(0, pause.getId());
        // The pause lasted about 1000 ms, with up to 500 ms allowed for slow runs.
        assertTrue(pause.getLapTime() >= 1000 && pause.getLapTime() < 1500);
        // On a pause row, `gapTime` holds the pause count, here 1.
        assertEquals(1L, (long) pause.getGapTime());
        assertEquals("-----Paused : 00:00:01-----", rowText(list, 1));
        // second lap: since the first lap mark, without the pause; the total goes on from there
        assertEquals(2, lap2.getId());
        assertTrue(lap2.getLapTime() >= 200 && lap2.getLapTime() < 1000);
        // The total goes on from the previous lap; for example, a lap 1 of 320 ms and a lap 2 of
        // 210 ms give a total of 530.
        assertEquals(lap1.getGapTime() + lap2.getLapTime(), (long) lap2.getGapTime());
        assertEquals("Lap 2 :", ((TextView) rowView(list, 2).findViewById(R.id.lapnumber)).getText().toString());

        // a new session that pauses before its first lap: that lap is still the whole total
        start.performClick();
        lap.performClick(); // reset
        start.performClick();
        tick(100);
        // Pause and then resume, which puts a pause row at index 0 before any lap.
        start.performClick();
        start.performClick();
        tick(100);
        lap.performClick();
        r = rows(a);
        assertEquals(2, r.size());
        // The lap after the pause row still gets id 1.
        assertEquals(1, r.get(1).getId());
        assertEquals(r.get(1).getGapTime(), r.get(1).getLapTime());
        // Pauses so no session is left running.
        start.performClick();
    }

    /** A pause row is shown in the lap list, with its paused time. */
    @Test
    public void pauseRowIsShown() throws Exception {
        StopWatch a = open(null).get();
        View start = a.findViewById(R.id.stop);
        start.performClick();
        start.performClick(); // pause
        start.performClick(); // resume: the row takes the paused time
        ShadowLooper.idleMainLooper();
        // No lap was taken, so the only child row is the pause row.
        TextView pause = ((ListView) a.findViewById(R.id.lapListView)).getChildAt(0).findViewById(R.id.lapTimetext);
        assertTrue(pause.isShown());
        // The resume follows at once, so the paused time rounds to zero seconds.
        assertEquals("-----Paused : 00:00:00-----", pause.getText().toString());
        start.performClick();
    }

    private static View rowView(ListView list, int position) {
        // Builds a fresh row without a recycled view, so any position can be read even when it is
        // not laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) rowView(list, position).findViewById(R.id.lapTimetext)).getText().toString();
    }

    /** A lap is named in the stopwatch log's edit dialog and the name is kept in the log row. */
    @Test
    public void lapCanBeNamed() throws Exception {
        StopWatch s = open(null).get();
        s.findViewById(R.id.stop).performClick();
        tick(1100);
        s.findViewById(R.id.lap).performClick();
        s.findViewById(R.id.stop).performClick();
        s.findViewById(R.id.lap).performClick(); // reset: the log row

        s.findViewById(R.id.tabLogLinearLayout).performClick(); // the log tab
        // Builds the log screen from the intent the tab click started. Its stopwatch page is then
        // read through the static `LogFragment.mLogFragmentStopWatch`.
        Robolectric.buildActivity(TimerLog.class, shadowOf(s).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        ListView page = LogFragment.mLogFragmentStopWatch.getListView();
        assertEquals(1, page.getAdapter().getCount());
        long logId = page.getAdapter().getItemId(0);
        // Measuring and laying out the list creates the child row that `performItemClick` needs.
        page.measure(0, 0);
        page.layout(0, 0, 1000, 1000);
        page.performItemClick(page.getChildAt(0), 0, logId);
        ShadowLooper.idleMainLooper();

        // Clicking the log row opens a dialog titled "Stopwatch", whose positive button is Edit.
        AlertDialog lapDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stopwatch", shadowOf(lapDialog).getTitle().toString());
        press(lapDialog); // Edit

        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ListView laps = edit.findViewById(R.id.lapdialog);
        View row = laps.getAdapter().getView(0, null, laps);
        ((EditText) row.findViewById(R.id.lapnumber)).setText("Sprint");
        ((EditText) edit.findViewById(R.id.label_edit)).setText("Morning run");
        press(edit);

        // The label typed in the edit dialog is stored on the log row.
        assertEquals("Morning run", app.myDataBaseAdapter.getTimerLogInfoLabel((int) logId));
        List<LapInfo> saved = laps(app.myDataBaseAdapter.getTimerLogInfoLap((int) logId));
        assertEquals("Sprint", saved.get(0).getLapName());
        // A pause row's empty name is written out as the string "null".
        assertEquals("null", saved.get(1).getLapName()); // the pause row keeps no name
        // the lap dialog opens again and shows the name
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // After saving, the latest dialog is the lap dialog again, and its rows show the lap id
        // followed by the name.
        ListView shown = again.findViewById(R.id.lapdialog);
        assertEquals("1 Sprint", ((TextView) shown.getAdapter().getView(0, null, shown)
                .findViewById(R.id.lapnumber)).getText().toString());
    }
}
