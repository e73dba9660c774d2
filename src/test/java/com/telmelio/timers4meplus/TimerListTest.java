package com.telmelio.timers4meplus;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.timers4meplus.activity.AlarmClock;
import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.AlarmListSortByManual;
import com.telmelio.timers4meplus.activity.Preferences;
import com.telmelio.timers4meplus.activity.StartPage;
import com.telmelio.timers4meplus.activity.StopWatch;
import com.telmelio.timers4meplus.activity.TimerLog;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager.AlarmStatus;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerListTest {

    private Timers4MePlus app;

    @Before
    public void setUp() {
        app = (Timers4MePlus) RuntimeEnvironment.getApplication();
    }

    private AlarmList openList() {
        return openList(new Intent(app, AlarmList.class));
    }

    private final List<ActivityController<AlarmList>> opened = new ArrayList<>();

    private AlarmList openList(Intent intent) {
        ActivityController<AlarmList> controller = Robolectric.buildActivity(AlarmList.class, intent).setup();
        opened.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Pausing stops each list's once-a-second ticker, which would outlive the test. */
    @After
    public void tearDown() {
        for (ActivityController<AlarmList> controller : opened) controller.pause();
    }

    private static RecyclerView rows(AlarmList list) {
        RecyclerView rv = list.findViewById(R.id.alarm_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static List<String> labels(AlarmList list) {
        RecyclerView rv = rows(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.timer_item_label)).getText().toString());
        }
        return out;
    }

    private View row(AlarmList list, String label) {
        RecyclerView rv = rows(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (label.equals(((TextView) child.findViewById(R.id.timer_item_label)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + label + " in " + labels(list));
    }

    private AlarmInfo timer(int id) {
        return new TimerManager(app).getAlarmInfo(id);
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

    private int logCount() {
        try (Cursor c = app.myDataBaseAdapter.getAlarmReadableDatabase().rawQuery("select count(*) from TimerLog", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Taps the grid entry of the latest grid dialog whose text is label (or the position when label is null). */
    private static void tapGrid(int gridId, String label, int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(gridId);
        if (label != null) {
            position = -1;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (label.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) position = i;
            }
            assertTrue("no command " + label, position >= 0);
        }
        grid.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
    }

    // Job 1: the launcher lands on the timer list with the default timers; the tabs open the other screens.
    @Test
    public void launcherOpensListWithDefaultTimersAndTabs() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Intent start = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        assertEquals(StartPage.class.getName(), info.activityInfo.name);
        Robolectric.buildActivity(StartPage.class, start).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmList.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        AlarmList list = openList(next);
        assertEquals(List.of("Work", "Nap", "Cook"), labels(list));
        assertEquals(3, app.myDataBaseAdapter.getTimerCount());

        int[] tabs = {R.id.tabAlarmLinearLayout, R.id.tabStopWatchLinearLayout, R.id.tabLogLinearLayout};
        Class<?>[] screens = {AlarmClock.class, StopWatch.class, TimerLog.class};
        for (int i = 0; i < tabs.length; i++) {
            AlarmList screen = i == 0 ? list : openList();
            screen.findViewById(tabs[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
        // A second start finds the timers already there: no second set of defaults.
        openList();
        assertEquals(3, app.myDataBaseAdapter.getTimerCount());
    }

    // Job 2: quick add of a 5 min preset: a running row that is scheduled and counts down.
    @Test
    public void quickAddPresetRunsAndCountsDown() throws Exception {
        AlarmList list = openList();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.quick_add_new_timer));
        long before = System.currentTimeMillis();
        tapGrid(R.id.gridview_quick_menu, null, 2);

        assertEquals(4, app.myDataBaseAdapter.getTimerCount());
        int id = app.myDataBaseAdapter.getMaxID();
        AlarmInfo added = timer(id);
        assertEquals(300, added.getTotalTime());
        assertEquals(AlarmStatus.ACTIVE, added.getAlarmStatus());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long at = shadowOf(am).getNextScheduledAlarm().triggerAtTime;
        assertTrue(at >= before + 299_000 && at <= System.currentTimeMillis() + 300_000);

        // Running timers are listed first.
        assertEquals("Timer", labels(list).get(0));
        TextView time = row(list, "Timer").findViewById(R.id.timer_item_time);
        String first = time.getText().toString();
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper();
        rows(list);
        String later = ((TextView) row(list, "Timer").findViewById(R.id.timer_item_time)).getText().toString();
        assertTrue(first + " -> " + later, later.compareTo(first) < 0);
        assertTrue(app.getRemainSeconds(id) < 300);
    }

    // Job 6: start, pause, stop and restart from a tap, the command grid and a swipe button.
    @Test
    public void startPauseStopRestartFromTapGridAndSwipe() {
        prefs().edit().putInt("item_men_control", 1).commit();
        AlarmList list = openList();
        int work = idOf("Work");
        row(list, "Work").findViewById(R.id.timer_item_content).performClick();
        assertEquals(AlarmStatus.ACTIVE, timer(work).getAlarmStatus());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        row(list, "Work").findViewById(R.id.timer_item_content).performClick();
        assertEquals(AlarmStatus.PAUSE, timer(work).getAlarmStatus());
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());

        // Long press opens the command grid: resume, then stop (which logs the run).
        row(list, "Work").findViewById(R.id.timer_item_content).performLongClick();
        tapGrid(R.id.gridViewCommand, app.getString(R.string.re_go), 0);
        assertEquals(AlarmStatus.ACTIVE, timer(work).getAlarmStatus());
        int logs = logCount();
        row(list, "Work").findViewById(R.id.timer_item_content).performLongClick();
        tapGrid(R.id.gridViewCommand, app.getString(R.string.stop), 0);
        assertEquals(AlarmStatus.STOP, timer(work).getAlarmStatus());
        assertEquals(1800, timer(work).getRemainTime());
        assertEquals(logs + 1, logCount());
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());

        // The swipe menu's start button starts, then pauses.
        row(list, "Nap").findViewById(R.id.swipe_start).performClick();
        int nap = idOf("Nap");
        assertEquals(AlarmStatus.ACTIVE, timer(nap).getAlarmStatus());
        row(list, "Nap").findViewById(R.id.swipe_start).performClick();
        assertEquals(AlarmStatus.PAUSE, timer(nap).getAlarmStatus());

        // Restart from the grid runs a paused timer again from its full length.
        row(list, "Nap").findViewById(R.id.timer_item_content).performLongClick();
        tapGrid(R.id.gridViewCommand, app.getString(R.string.restart), 0);
        AlarmInfo restarted = timer(nap);
        assertEquals(AlarmStatus.ACTIVE, restarted.getAlarmStatus());
        assertEquals(3600, restarted.getPredictEndTime() - restarted.getStartTime());
        assertEquals(logs + 2, logCount());
    }

    private static void confirm() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    // Job 7 (grid): duplicate, pin, label and colour, delete.
    @Test
    public void gridDuplicatePinColourDelete() {
        AlarmList list = openList();
        row(list, "Work").findViewById(R.id.timer_item_content).performClick();
        tapGrid(R.id.gridViewCommand, app.getString(R.string.duplicate), 0);
        assertEquals(4, app.myDataBaseAdapter.getTimerCount());
        assertEquals(2, labels(list).stream().filter("Work"::equals).count());

        row(list, "Cook").findViewById(R.id.timer_item_content).performClick();
        tapGrid(R.id.gridViewCommand, app.getString(R.string.top), 0);
        int cook = idOf("Cook");
        assertEquals(-1, timer(cook).getPosition());
        assertEquals("Cook", labels(list).get(0));
        // A pinned timer offers "unpin" instead.
        row(list, "Cook").findViewById(R.id.timer_item_content).performClick();
        tapGrid(R.id.gridViewCommand, app.getString(R.string.clear), 0);
        assertEquals(0, timer(cook).getPosition());

        row(list, "Nap").findViewById(R.id.timer_item_content).performClick();
        tapGrid(R.id.gridViewCommand, app.getString(R.string.label), 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.color_picker_label)).setText("Siesta");
        ((ViewGroup) picker.findViewById(R.id.color_picker_colors)).getChildAt(1).performClick();
        picker.findViewById(R.id.color_picker_ok).performClick();
        ShadowLooper.idleMainLooper();
        int nap = idOf("Siesta");
        assertEquals(0xFFE53935, timer(nap).getLabelColor());
        assertEquals(0xFFE53935, ((TextView) row(list, "Siesta").findViewById(R.id.timer_item_label)).getCurrentTextColor());

        row(list, "Siesta").findViewById(R.id.timer_item_content).performClick();
        tapGrid(R.id.gridViewCommand, app.getString(R.string.delete), 0);
        assertEquals(4, app.myDataBaseAdapter.getTimerCount());
        confirm();
        assertEquals(3, app.myDataBaseAdapter.getTimerCount());
        assertTrue(!labels(list).contains("Siesta"));

        // The swipe menu's delete button asks too.
        row(list, "Cook").findViewById(R.id.swipe_delete).performClick();
        confirm();
        assertEquals(List.of("Work", "Work"), labels(list));
    }

    // StartPage opens the page that the general setting "start_display" names.
    @Test
    public void startPageFollowsStartDisplaySetting() {
        Class<?>[] pages = {AlarmList.class, AlarmClock.class, StopWatch.class, TimerLog.class};
        for (int page = 0; page < pages.length; page++) {
            prefs().edit().putInt(Preferences.START_UP_PAGE, page).commit();
            StartPage start = Robolectric.buildActivity(StartPage.class).setup().get();
            assertEquals(pages[page].getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
            assertTrue(start.isFinishing());
        }
    }

    // Job 7 (menus): sort, filter by category, manual order, delete all.
    @Test
    public void menuSortFilterManualOrderDeleteAll() {
        AlarmList list = openList();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.timer_sort));
        tapGrid(R.id.gridview, null, 1); // label, descending
        assertEquals(2, prefs().getInt(AlarmList.SORT_BY_TAG, -1));
        assertEquals(List.of("Work", "Nap", "Cook"), labels(list));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.timer_sort));
        tapGrid(R.id.gridview, null, 4); // label, ascending
        assertEquals(List.of("Cook", "Nap", "Work"), labels(list));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.fliter));
        checkFilter(timer(idOf("Nap")).getCategory().getLabel());
        assertEquals(List.of("Nap"), labels(list));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.fliter));
        checkFilter(timer(idOf("Nap")).getCategory().getLabel());
        assertEquals(3, labels(list).size());

        // Manual order: the grid's sort entry opens the drag list; moving Cook to the top sticks.
        row(list, "Cook").findViewById(R.id.timer_item_content).performClick();
        tapGrid(R.id.gridViewCommand, app.getString(R.string.sort), 0);
        assertTrue(list.isFinishing());
        assertEquals(26, prefs().getInt(AlarmList.SORT_BY_MANUAL, 0));
        Intent manual = shadowOf(list).getNextStartedActivity();
        assertEquals(AlarmListSortByManual.class.getName(), manual.getComponent().getClassName());
        AlarmListSortByManual sorter = Robolectric.buildActivity(AlarmListSortByManual.class, manual).setup().get();
        DragSortListView drag = (DragSortListView) sorter.getListView();
        assertEquals("Work", drag.getAdapter().getItem(0).toString());
        assertEquals("Cook", drag.getAdapter().getItem(2).toString());
        drag.moveItem(2, 0);
        sorter.findViewById(R.id.sort_ok).performClick();
        assertEquals(AlarmList.class.getName(), shadowOf(sorter).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("Cook", "Work", "Nap"), labels(openList()));

        AlarmList last = openList();
        last.onOptionsItemSelected(new RoboMenuItem(R.id.delete_all));
        confirm();
        assertEquals(0, app.myDataBaseAdapter.getTimerCount());
        assertEquals(0, labels(last).size());
    }

    private static void checkFilter(String label) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 1080, 1920);
        int index = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i).toString())) index = i;
        }
        assertTrue("no category " + label, index >= 0);
        shadowOf(dialog).clickOnItem(index);
        confirm();
    }

    // Job 8: in landscape a running timer fills the screen, with pause/resume and stop; back shows the list.
    @Test
    @Config(qualifiers = "land")
    public void landscapeFullScreenOfRunningTimer() {
        openList();
        int work = idOf("Work");
        new TimerManager(app).startTimer(work);
        AlarmList full = openList();
        assertEquals("Work", ((TextView) full.findViewById(R.id.land_tittle)).getText().toString());
        assertEquals("00", ((TextView) full.findViewById(R.id.textview_timer_land_hour)).getText().toString());
        String minutes = ((TextView) full.findViewById(R.id.textview_timer_land_minute)).getText().toString();
        assertTrue(minutes, minutes.equals("29") || minutes.equals("30"));

        full.findViewById(R.id.button_timer_land_pause).performClick();
        assertEquals(AlarmStatus.PAUSE, timer(work).getAlarmStatus());
        full.findViewById(R.id.button_timer_land_pause).performClick();
        assertEquals(AlarmStatus.ACTIVE, timer(work).getAlarmStatus());
        int logs = logCount();
        full.findViewById(R.id.button_timer_land_stop).performClick();
        assertEquals(AlarmStatus.STOP, timer(work).getAlarmStatus());
        assertEquals(logs + 1, logCount());
        full.findViewById(R.id.button_timer_land_pause).performClick();
        assertEquals(AlarmStatus.ACTIVE, timer(work).getAlarmStatus());

        full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(full).getNextStartedActivity();
        assertEquals(false, back.getBooleanExtra("is_first_fullscreen", true));
        AlarmList ordinary = openList(back);
        assertEquals(3, labels(ordinary).size());
    }

    // Rules of the list order: running timers first (unless "workTimerOnTop" is off), then pinned ones,
    // then the rest in the chosen order; a category filter with nothing ticked shows every timer.
    @Test
    public void listOrderRunningFirstThenPinnedThenSortOrder() {
        AlarmList list = openList();
        prefs().edit().putInt(AlarmList.SORT_BY_TAG, 5).commit(); // length, ascending
        AlarmList.listChangedRefresh();
        assertEquals(List.of("Work", "Nap", "Cook"), labels(list));
        app.myDataBaseAdapter.updateColumns(idOf("Cook"), new String[]{"position"}, new String[]{"-1"});
        new TimerManager(app).startTimer(idOf("Nap"));
        AlarmList.listChangedRefresh();
        assertEquals(List.of("Nap", "Cook", "Work"), labels(list));
        prefs().edit().putBoolean("workTimerOnTop", false).commit();
        AlarmList.listChangedRefresh();
        assertEquals(List.of("Cook", "Work", "Nap"), labels(list));
        prefs().edit().putInt(AlarmList.SORT_BY_TAG, 4).commit(); // length, descending
        AlarmList.listChangedRefresh();
        assertEquals(List.of("Cook", "Nap", "Work"), labels(list));
    }
}
