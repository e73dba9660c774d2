/*
 * Robolectric tests of the timer log screen. Each test writes rows straight into the TimerLog
 * table through the app's database adapter, shaped like timer, alarm clock and stopwatch entries.
 * It then opens the TimerLog activity and checks what its pages, dialogs and started intents show.
 * Every row time is built from `today`, set in setUp, so the split between the Today and Earlier
 * pages can be predicted. Page contents are read through LogFragment's static page fields only
 * after the main looper has been idled. Export tests send their files into a temporary folder,
 * served by the documents provider that LocalBackupTest defines.
 */
package com.telmelio.timers4meplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.CategoryLogFragment;
import com.telmelio.timers4meplus.activity.LogFragment;
import com.telmelio.timers4meplus.activity.TimerLog;
import com.telmelio.timers4meplus.provider.Category;
import com.telmelio.timers4meplus.provider.LogFragmentAdapter;
import com.telmelio.timers4meplus.provider.TimerLogInfo;
import com.telmelio.timers4meplus.view.PullToRefreshListView;
import com.viewpagerindicator.TitlePageIndicator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerLogTest {

    /**
     * JUnit gives each test a new directory here and deletes it afterwards, so export files from
     * one test never show up in another test's listing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Timers4MePlus app;
    /**
     * This is an instant halfway between the start of the current day and the moment setUp ran. A
     * row stamped with it therefore falls on the current day and is never in the future; if setUp
     * runs at 10:00, today is about 05:00.
     */
    private long today;

    @Before
    public void setUp() {
        // The Robolectric application is the app's own Application subclass, and the row helpers
        // write through its database adapter.
        app = (Timers4MePlus) RuntimeEnvironment.getApplication();
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        // MILLISECOND is not cleared, so c holds midnight plus the current millisecond. Halving
        // the gap to now still lands strictly inside today.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // a moment of today that has passed
        today = c.getTimeInMillis() + (now - c.getTimeInMillis()) / 2;
    }

    // shaped as the timer, alarm clock and stopwatch jobs write them
    private void row(int timerId, String label, int category, long start, long end, int planned, int snooze) {
        TimerLogInfo t = new TimerLogInfo();
        t.setTimerID(timerId);
        t.setCategoryId(category);
        t.setLabelColor(-1);
        t.setTimerLabel(label);
        t.setStartTimestamp(new Date(start));
        t.setEndTimestamp(new Date(end));
        // For timers the planned value is in seconds: 300 for Tea, later shared as "5m 0s". For
        // the stopwatch row it is in hundredths (9012 for 90.12 s), and the snooze field carries
        // the lap count instead.
        t.setPlannedDuration(planned);
        t.setSnoozeDuration(snooze);
        app.myDataBaseAdapter.insertTimerLogInfo(t);
    }

    private void timerRow(String label, int category, long end, int seconds, int over) {
        // The start is set back by the planned seconds plus the overrun. For example, Tea ending
        // at today with 300 s and 12 s over starts 312 000 ms earlier, and the 12 s becomes the
        // snooze exported as 00:00:12.
        row(7, label, category, end - (seconds + over) * 1000L, end, seconds, over);
    }

    private void alarmRow(String label, int category, long at, int late) {
        // Alarm rows start and end at the same instant with no planned time, and lateness goes
        // into the snooze field. A late value of -45 exports as -00:00:45.
        row(3, label, category, at, at, 0, late);
    }

    private void fourRows() {
        // a user category for the timers
        app.myDataBaseAdapter.insertCategoryData(new Category(-1, 0, "Garden", null, null));
        // Three rows fall on the current day (Tea, Wake, Stopwatch) and one falls three days back.
        // Today should list three rows and Earlier, which reaches to the end of today, all four.
        timerRow("Tea", 20, today, 300, 12);
        alarmRow("Wake", 3, today - 60000, 30);
        // End minus start is 90 120 ms, which agrees with the 9012 hundredths stored as the
        // planned duration.
        row(-2, "Stopwatch", 19, today - 210120, today - 120000, 9012, 2); // 90.12 s, 2 laps
        timerRow("Old tea", 20, today - 3 * 86400000L, 600, 0);
    }

    private TimerLog open() {
        // setup() takes the activity through create, start, resume and visible. Idling the looper
        // afterwards runs whatever the activity posted before the pages are read.
        TimerLog log = Robolectric.buildActivity(TimerLog.class).setup().get();
        ShadowLooper.idleMainLooper();
        return log;
    }

    private static void press(android.app.Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effects can be posted to the main looper, so it is idled before the caller
        // asserts anything.
        ShadowLooper.idleMainLooper();
    }

    private static int count(LogFragment page) {
        return page.getListAdapter().getCount();
    }

    private static String label(LogFragment page, int position) {
        return ((TimerLogInfo) page.getListAdapter().getItem(position)).getTimerLable();
    }

    private static GridView grid(TimerLog log, int position) {
        for (Fragment f : log.getSupportFragmentManager().getFragments()) {
            // Category pages are told apart by their "mPagePosition" argument, not by their order
            // in the fragment manager.
            if (f instanceof CategoryLogFragment && f.getArguments().getInt("mPagePosition") == position) {
                return f.getView().findViewById(R.id.category);
            }
        }
        // Throwing instead of returning null makes a missing page fail with its position rather
        // than with a later NullPointerException.
        throw new AssertionError("no page " + position);
    }

    private static ListView laidOut(ListView list) {
        // Without measure and layout the list has no size and no child views. Then getChildAt
        // finds nothing, and a pull gesture has no height to travel.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static int logRows(Timers4MePlus app) {
        // The table is counted directly, so deletes are checked in storage independently of what
        // the pages display.
        Cursor c = app.myDataBaseAdapter.getSQLiteDatabase().rawQuery("select count(*) from TimerLog", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Every page shows the rows the timer, alarm clock and stopwatch jobs wrote; a category opens its page. */
    @Test
    public void pagesShowTheirRows() {
        fourRows();
        // from the log tab of the timer list
        AlarmList list = Robolectric.buildActivity(AlarmList.class).setup().get();
        list.findViewById(R.id.tabLogLinearLayout).performClick();
        // The intent the log tab started is reused to build TimerLog, so the activity receives
        // whatever extras the tab put on it.
        TimerLog log = Robolectric.buildActivity(TimerLog.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        // Today holds Tea, Wake and Stopwatch; Old tea is three days back.
        assertEquals(3, count(LogFragment.mLogFragmentToday));
        // earlier: everything up to the end of the chosen day, newest first
        assertEquals(4, count(LogFragment.mLogFragmentEarlier));
        // The oldest row, Old tea, comes last at index 3.
        assertEquals("Old tea", label(LogFragment.mLogFragmentEarlier, 3));
        assertEquals(1, count(LogFragment.mLogFragmentStopWatch));

        // timer page: one cell per category of the timer rows, with its count; alarm page likewise
        GridView timers = grid(log, 2);
        // Both timer rows use category 20, so a single cell carries them and its count reads "2".
        assertEquals(1, timers.getAdapter().getCount());
        assertEquals(20, timers.getAdapter().getItemId(0));
        TextView cellCount = timers.getAdapter().getView(0, null, timers).findViewById(R.id.category_log_item_count);
        assertEquals("2", cellCount.getText().toString());
        GridView alarms = grid(log, 3);
        assertEquals(1, alarms.getAdapter().getCount());
        assertEquals(3, alarms.getAdapter().getItemId(0));

        // tapping the Garden cell opens the Garden page with its timer rows
        timers.performItemClick(null, 0, 20);
        ShadowLooper.idleMainLooper();
        ViewPager pager = log.findViewById(R.id.pager);
        // Once the cell is tapped, the pager holds six pages and shows the category page, titled
        // Garden at index 5.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(TimerLog.CATEGORY_SHOW_LOG_FRAGMENT, pager.getCurrentItem());
        assertEquals("Garden", LogFragmentAdapter.CONTENT[5]);
        assertEquals(2, count(LogFragment.mLogFragmentCategoryShow));
        assertEquals("Tea", label(LogFragment.mLogFragmentCategoryShow, 0));
    }

    /** The centre title of Earlier picks the day that the second page lists. */
    @Test
    public void earlierTitlePicksTheDay() {
        fourRows();
        TimerLog log = open();
        ViewPager pager = log.findViewById(R.id.pager);
        // Passing false turns off smooth scrolling, so the page change takes effect before the
        // touch is sent.
        pager.setCurrentItem(TimerLog.EARLIER_LOG_FRAGMENT, false);
        TitlePageIndicator indicator = log.findViewById(R.id.indicator);
        // The indicator is laid out 900 by 60 so that the tap at (450, 30) lands on the centre
        // title.
        indicator.measure(0, 0);
        indicator.layout(0, 0, 900, 60);
        long t = SystemClock.uptimeMillis();
        indicator.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 450, 30, 0));
        indicator.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 450, 30, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(today - 3 * 86400000L);
        // The picker is set to the day of Old tea, three days back.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(picker);
        assertEquals(TimerLog.TODAY_LOG_FRAGMENT, pager.getCurrentItem());
        // The title uses year/month/day with a 1-based month and no zero padding. It is read back
        // as the title of page 1.
        assertEquals(day.get(Calendar.YEAR) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH),
                pager.getAdapter().getPageTitle(1));
        // After the pick, the page held in mLogFragmentToday lists only the row of the chosen day.
        assertEquals(1, count(LogFragment.mLogFragmentToday));
        assertEquals("Old tea", label(LogFragment.mLogFragmentToday, 0));
    }

    /** Rows bound into one recycled view: a lap's hundredths, then a long paused timer, then an alarm. */
    @Test
    public void recycledRowsShowHundredthsAndPausedTime() {
        // 9005 hundredths end in .05, so the label must keep the leading zero of the hundredths.
        row(-2, "Stopwatch", 19, today - 90050, today, 9005, 1); // 90.05 s
        // A ten-minute timer spanning about 31 days, so almost all of its span counts as paused
        // time.
        row(7, "Nap", 1, today - 31 * 86400000L, today - 60000, 600, 0); // paused for about 31 days
        alarmRow("Wake", 3, today - 120000, 30);
        open();
        // Rows are ordered newest end first: the stopwatch (ends today), then Nap (a minute
        // earlier), then Wake (two minutes earlier).
        ListView list = LogFragment.mLogFragmentEarlier.getListView();
        android.widget.ListAdapter rows = LogFragment.mLogFragmentEarlier.getListAdapter();
        android.view.View v = rows.getView(0, null, list);
        assertTrue(((TextView) v.findViewById(R.id.textViewTimerLabel)).getText().toString().endsWith(".05"));
        // Handing v back as the convertView makes the adapter rebind the same view, so every field
        // it set for an earlier row must be reset.
        v = rows.getView(1, v, list);
        TextView paused = v.findViewById(R.id.textViewPauseDuration);
        assertEquals(android.view.View.VISIBLE, paused.getVisibility());
        assertTrue(paused.getText().toString().startsWith(app.getString(R.string.paused) + ": "));
        v = rows.getView(2, v, list);
        // paused is still the same TextView, because v was recycled. The alarm row must have
        // cleared the text that the Nap row left there.
        assertEquals("", paused.getText().toString());
    }

    /** Pulling the earlier list down loads the next ten rows. */
    @Test
    public void pullToRefreshLoadsMore() throws Exception {
        // Twelve rows one minute apart, so T0 is the newest and T11 the oldest.
        for (int i = 0; i < 12; i++) timerRow("T" + i, 1, today - i * 60000L, 60, 0);
        open();
        LogFragment earlier = LogFragment.mLogFragmentEarlier;
        // The first load stops at ten rows.
        assertEquals(10, count(earlier));
        PullToRefreshListView list = (PullToRefreshListView) earlier.getListView();
        laidOut(list);

        long t = SystemClock.uptimeMillis();
        // The pull drags from y 10 to y 900 in one move, then releases.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
        // Polls up to 100 times, 50 ms apart. The sleep gives any background load time to finish,
        // and the idle delivers its result to the main thread.
        for (int i = 0; i < 100 && count(earlier) == 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Only two rows were left to load, so the page grows to twelve, not twenty.
        assertEquals(12, count(earlier));
        assertEquals("T11", label(earlier, 11));

        // a short pull does not load
        for (int i = 12; i < 14; i++) timerRow("T" + i, 1, today - i * 60000L, 60, 0);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // This pull travels only 30 px.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 40, 0));
        // The wait outlasts the polling interval above, so a load started by the short pull would
        // have landed by now.
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
        assertEquals(12, count(earlier));
    }

    /** One entry is shared, then deleted, from its context menu. */
    @Test
    public void deleteOneAndShare() {
        fourRows();
        TimerLog log = open();
        LogFragment todayPage = LogFragment.mLogFragmentToday;
        ListView list = laidOut(todayPage.getListView());
        int tea = -1;
        // The position of Tea is searched for, because the test does not depend on the order of
        // the Today rows.
        for (int i = 0; i < count(todayPage); i++) if ("Tea".equals(label(todayPage, i))) tea = i;
        long teaId = list.getAdapter().getItemId(tea);

        // A tap on an entry opens its menu dialog. Item 1 shares the entry and item 0 deletes it.
        list.performItemClick(list.getChildAt(tea), tea, teaId);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share log", menu.getListView().getAdapter().getItem(1).toString());
        shadowOf(menu).clickOnItem(1);
        Intent chooser = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Timers4Me Timer log", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The 300 planned seconds appear as "5m 0s".
        assertTrue(text.startsWith("Tea total time: 5m 0s\nRunning time: "));
        // The 12 s overrun stored as the snooze ends the text.
        assertTrue(text.endsWith("Snoozed:12s"));

        list.performItemClick(list.getChildAt(tea), tea, teaId);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The table drops from four rows to three, and the Today page from three to two.
        assertEquals(3, logRows(app));
        assertEquals(2, count(todayPage));
    }

    /** Delete all empties the log and the pages. */
    @Test
    public void deleteAll() {
        fourRows();
        TimerLog log = open();
        // The menu item is handed straight to the handler, so no options menu has to be inflated.
        log.onOptionsItemSelected(new RoboMenuItem(R.id.delete_all_log));
        press(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, logRows(app));
        // Deleting all finishes the activity and starts a new TimerLog. Building that one shows
        // the pages reloaded from an empty table.
        assertTrue(log.isFinishing());
        Intent next = shadowOf(log).getNextStartedActivity();
        assertEquals(TimerLog.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(TimerLog.class, next).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(LogFragment.mLogFragmentToday));
        assertEquals(0, count(LogFragment.mLogFragmentEarlier));
    }

    /** The tree Uri the system folder picker gives for dir (LocalBackupTest's documents provider). */
    private static Uri pickerFolder(File dir) {
        // base is assigned before the provider is created, so the provider points at dir. It is
        // registered under the authority "test.documents", and the folder's name serves as the
        // tree's document id.
        LocalBackupTest.FolderProvider.base = dir;
        Robolectric.buildContentProvider(LocalBackupTest.FolderProvider.class).create("test.documents");
        return DocumentsContract.buildTreeDocumentUri("test.documents", dir.getName());
    }

    /** Export asks for a folder the first time, then writes the entries there. */
    @Test
    public void exportIntoPickedFolder() throws Exception {
        fourRows();
        TimerLog log = open();
        // No export location is saved yet, so the export asks the system to open a document tree.
        log.onOptionsItemSelected(new RoboMenuItem(R.id.log_export));
        Intent pick = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());

        File dir = folder.newFolder("exports");
        Uri tree = pickerFolder(dir);
        // Returning the tree as the picker's result both saves its string under
        // export_location_uri and shows the export dialog.
        shadowOf(log).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), app.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0)
                .getString("export_location_uri", ""));
        press(ShadowAlertDialog.getLatestAlertDialog());
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // One file is written: a header line followed by a line for each of the four rows.
        assertEquals(5, Files.readAllLines(files[0].toPath()).size()); // the header and four entries

        // the folder is kept: the next export goes straight to the dialog
        log.onOptionsItemSelected(new RoboMenuItem(R.id.log_export));
        // With the location saved, no picker activity is started.
        assertNull(shadowOf(log).getNextStartedActivity());
    }

    /** The export's lines: each kind with its duration, quoting, and only the chosen days. */
    @Test
    public void exportContent() throws Exception {
        fourRows();
        // The comma in this label forces quoting. The negative lateness checks the sign on a
        // duration.
        alarmRow("Gym, then work", 3, today - 30000, -45);
        File dir = folder.newFolder("exports");
        // commit() writes synchronously, so the location is in place before the activity reads it.
        app.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).edit()
                .putString("export_location_uri", pickerFolder(dir).toString()).commit();
        TimerLog log = open();
        log.onOptionsItemSelected(new RoboMenuItem(R.id.log_export));
        AlertDialog export = ShadowAlertDialog.getLatestAlertDialog();

        // from: today only, through the "From" date picker
        export.findViewById(R.id.export_from_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(today);
        picker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        press(picker);
        press(export);

        String[] lines = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8).split("\n");
        assertEquals("Type,Label,Category,Start time,End time,Duration,Snoozed / Lap", lines[0]);
        // The five lines are the header plus Tea, Wake, Stopwatch and the Gym alarm.
        assertEquals(5, lines.length); // the row of three days ago is left out
        String all = String.join("\n", lines);
        // The category column holds names, not ids: Garden for 20, Work for 3 and Stopwatch for
        // 19.
        assertTrue(all.contains("Timer,Tea,Garden,"));
        assertTrue(all.contains(",00:05:00,00:00:12"));
        assertTrue(all.contains("Alarm clock,Wake,Work,"));
        assertTrue(all.contains("Alarm clock,\"Gym, then work\",Work,"));
        assertTrue(all.contains(",-00:00:45"));
        assertTrue(all.contains("Stopwatch,Stopwatch,Stopwatch,"));
        // The stopwatch duration keeps its hundredths, and the last column holds the lap count of
        // 2.
        assertTrue(all.contains(",00:01:30.12,2"));
    }
}
