/*
 * Robolectric tests cover the timer list AlarmList and the screens around it. They check StartPage
 * routing, the quick-add preset, and starting, pausing, stopping and restarting from row taps, the
 * command grid and the swipe buttons. They also check the grid commands, the sort and filter
 * menus, manual ordering, the landscape full-screen view and the rules for row order. Each test
 * starts from the defaults Work, Nap and Cook. It checks the stored timers through TimerTestKit
 * and the visible row labels. confirm and tick work on the most recent alert dialog, and tearDown
 * closes the opened screens.
 */
package com.telmelio.timers4meplus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.*;
import android.widget.*;

import com.mobeta.android.dslv.DragSortListView;
import com.telmelio.timers4meplus.activity.*;
import com.telmelio.timers4meplus.publicfunction.EnumManager.AlarmStatus;
import com.telmelio.timers4meplus.publicfunction.EnumManager.EnumCategory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.util.List;

import static com.telmelio.timers4meplus.TimerTestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerListTest {

    @After
    public void tearDown() {
        closeAll();
    }

    private static void confirm() {
        // Accepts the most recent alert dialog, such as a delete prompt or the filter choice.
        positive(ShadowAlertDialog.getLatestAlertDialog());
    }

    // The launcher lands on the timer list with the default timers; the tabs open the other screens.
    @Test
    public void launcherOpensListWithDefaultTimersAndTabs() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // The launcher activity is resolved from the package, not named, so the test follows
        // whatever entry the manifest declares.
        ResolveInfo info = app().getPackageManager().queryIntentActivities(launch, 0).get(0);
        StartPage startPage = open(StartPage.class, launch.setClassName(app(), info.activityInfo.name));
        Intent next = shadowOf(startPage).getNextStartedActivity();
        // StartPage opens the list with CLEAR_TOP set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        AlarmList list = open(AlarmList.class, next);
        assertEquals(List.of("Work", "Nap", "Cook"), labels(list));
        // The first start of a version shows the tips, titled with the version.
        assertEquals("v1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        int[] tabs = {R.id.tabAlarmLinearLayout, R.id.tabStopWatchLinearLayout, R.id.tabLogLinearLayout};
        Class<?>[] screens = {AlarmClock.class, StopWatch.class, TimerLog.class};
        // Clicking a tab finishes the list, so every tab after the first is tried on a freshly
        // opened list.
        for (int i = 0; i < tabs.length; i++) {
            AlarmList screen = i == 0 ? list : openList();
            screen.findViewById(tabs[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
        // Later starts add no second set of defaults.
        assertEquals(3, app().myDataBaseAdapter.getTimerCount());
    }

    // StartPage opens the page that the general setting "start_display" names.
    @Test
    public void startPageFollowsStartDisplaySetting() {
        Class<?>[] pages = {AlarmList.class, AlarmClock.class, StopWatch.class, TimerLog.class};
        for (int page = 0; page < pages.length; page++) {
            // START_UP_PAGE values 0 to 3 select the pages in the order of the array.
            prefs().edit().putInt(Preferences.START_UP_PAGE, page).commit();
            StartPage start = open(StartPage.class, new Intent(app(), StartPage.class));
            assertEquals(pages[page].getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
            assertTrue(start.isFinishing());
        }
    }

    // A 5 min preset from quick add: a running row that is scheduled and counts down.
    @Test
    public void quickAddPresetRunsAndCountsDown() throws Exception {
        AlarmList list = openList();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.quick_add_new_timer));
        long before = System.currentTimeMillis();
        // Grid item 2 of the quick-add menu is the 5-minute preset, which gives 300 s.
        tapGrid(R.id.gridview_quick_menu, null, 2);

        int id = app().myDataBaseAdapter.getMaxID();
        assertEquals(300, timer(id).getTotalTime());
        assertEquals(AlarmStatus.ACTIVE, timer(id).getAlarmStatus());
        long at = shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime;
        // The trigger must lie between 299 s after the start of the tap and 300 s after the check.
        assertTrue(at >= before + 299_000 && at <= System.currentTimeMillis() + 300_000);
        assertEquals("Timer", labels(list).get(0));
        String first = text(row(list, "Timer"), R.id.timer_item_time);
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper();
        String later = text(row(list, "Timer"), R.id.timer_item_time);
        // The time text keeps a fixed width, so text comparison orders it. For example, "00:04:58"
        // sorts before "00:04:59".
        assertTrue(first + " -> " + later, later.compareTo(first) < 0);
    }

    // Start, pause, stop and restart from a tap, the command grid and the swipe menu.
    @Test
    public void startPauseStopRestartFromTapGridAndSwipe() {
        // With this setting, a tap on a row's content toggles between starting and pausing the
        // timer.
        prefs().edit().putInt("item_men_control", 1).commit();
        AlarmList list = openList();
        int work = idOf("Work");
        row(list, "Work").findViewById(R.id.timer_item_content).performClick();
        assertEquals(AlarmStatus.ACTIVE, timer(work).getAlarmStatus());
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        row(list, "Work").findViewById(R.id.timer_item_content).performClick();
        assertEquals(AlarmStatus.PAUSE, timer(work).getAlarmStatus());
        // Pausing removes the scheduled alarm.
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
        row(list, "Work").findViewById(R.id.timer_item_content).performLongClick();
        // A long press opens the command grid, and the command is picked by its label.
        tapGrid(R.id.gridViewCommand, app().getString(R.string.re_go), 0);
        assertEquals(AlarmStatus.ACTIVE, timer(work).getAlarmStatus());
        int logs = logCount();
        row(list, "Work").findViewById(R.id.timer_item_content).performLongClick();
        tapGrid(R.id.gridViewCommand, app().getString(R.string.stop), 0);
        assertEquals(AlarmStatus.STOP, timer(work).getAlarmStatus());
        // Stopping resets the remaining time to Work's full 1800 s and adds one log entry.
        assertEquals(1800, timer(work).getRemainTime());
        assertEquals(logs + 1, logCount());

        int nap = idOf("Nap");
        row(list, "Nap").findViewById(R.id.swipe_start).performClick();
        assertEquals(AlarmStatus.ACTIVE, timer(nap).getAlarmStatus());
        row(list, "Nap").findViewById(R.id.swipe_start).performClick();
        assertEquals(AlarmStatus.PAUSE, timer(nap).getAlarmStatus());
        row(list, "Nap").findViewById(R.id.timer_item_content).performLongClick();
        tapGrid(R.id.gridViewCommand, app().getString(R.string.restart), 0);
        assertEquals(AlarmStatus.ACTIVE, timer(nap).getAlarmStatus());
        // Restart begins again from Nap's full 3600 s and logs the run it replaces.
        assertEquals(3600, timer(nap).getPredictEndTime() - timer(nap).getStartTime());
        assertEquals(logs + 2, logCount());
    }

    // Grid and swipe: duplicate, pin, label and colour, delete.
    @Test
    public void gridDuplicatePinColourDelete() {
        AlarmList list = openList();
        command(list, idOf("Work"), R.string.duplicate);
        assertEquals(2, labels(list).stream().filter("Work"::equals).count());

        int cook = idOf("Cook");
        command(list, cook, R.string.top);
        // Pinning stores position -1 and moves the row to the top. clear puts it back to 0.
        assertEquals(-1, timer(cook).getPosition());
        assertEquals("Cook", labels(list).get(0));
        command(list, cook, R.string.clear);
        assertEquals(0, timer(cook).getPosition());

        command(list, idOf("Nap"), R.string.label);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.color_picker_label)).setText("Siesta");
        ((ViewGroup) picker.findViewById(R.id.color_picker_colors)).getChildAt(1).performClick();
        picker.findViewById(R.id.color_picker_ok).performClick();
        assertEquals(0xFFE53935, timer(idOf("Siesta")).getLabelColor());
        assertEquals(0xFFE53935, ((TextView) row(list, "Siesta").findViewById(R.id.timer_item_label)).getCurrentTextColor());

        command(list, idOf("Siesta"), R.string.delete);
        confirm();
        // Work, its duplicate and Cook remain after Siesta is deleted.
        assertEquals(3, app().myDataBaseAdapter.getTimerCount());
        row(list, "Cook").findViewById(R.id.swipe_delete).performClick();
        confirm();
        // Deleting Cook with the swipe button leaves the two Work rows.
        assertEquals(List.of("Work", "Work"), labels(list));
    }

    // Menus: sort, filter by category, manual order, delete all.
    @Test
    public void menuSortFilterManualOrderDeleteAll() {
        AlarmList list = openList();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.timer_sort));
        // Grid item 1 stores sort tag 2.
        tapGrid(R.id.gridview, null, 1); // label, descending
        assertEquals(2, prefs().getInt(AlarmList.SORT_BY_TAG, -1));
        assertEquals(List.of("Work", "Nap", "Cook"), labels(list));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.timer_sort));
        tapGrid(R.id.gridview, null, 4); // label, ascending
        assertEquals(List.of("Cook", "Nap", "Work"), labels(list));

        String napCategory = EnumCategory.NAP.getLocalCategoryName(app());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.fliter));
        tick(napCategory);
        // Ticking the NAP category filters the list to Nap. Ticking it again removes the filter.
        assertEquals(List.of("Nap"), labels(list));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.fliter));
        tick(napCategory);
        assertEquals(3, labels(list).size());

        command(list, idOf("Cook"), R.string.sort);
        assertTrue(list.isFinishing());
        assertEquals(26, prefs().getInt(AlarmList.SORT_BY_MANUAL, 0));
        AlarmListSortByManual sorter = open(AlarmListSortByManual.class, shadowOf(list).getNextStartedActivity());
        DragSortListView drag = (DragSortListView) sorter.getListView();
        // The manual sorter lists Cook third, so moving it to index 0 gives Cook, Work, Nap.
        assertEquals("Cook", drag.getAdapter().getItem(2).toString());
        drag.moveItem(2, 0);
        sorter.findViewById(R.id.sort_ok).performClick();
        // Pressing OK saves the order and reopens the list.
        assertEquals(AlarmList.class.getName(), shadowOf(sorter).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("Cook", "Work", "Nap"), labels(openList()));

        AlarmList last = openList();
        // Delete all removes every timer, both in storage and on screen.
        last.onOptionsItemSelected(new RoboMenuItem(R.id.delete_all));
        confirm();
        assertEquals(0, app().myDataBaseAdapter.getTimerCount());
        assertEquals(0, labels(last).size());
    }

    private static void tick(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        // The dialog's list is measured and laid out so its rows exist before any item is clicked.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 1080, 1920);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Clicks every item whose text matches, then confirms the dialog.
            if (label.equals(items.getAdapter().getItem(i).toString())) shadowOf(dialog).clickOnItem(i);
        }
        confirm();
    }

    // In landscape a running timer fills the screen, with pause/resume and stop; back shows the list.
    @Test
    @Config(qualifiers = "land")
    public void landscapeFullScreenOfRunningTimer() {
        openList();
        int work = idOf("Work");
        new TimerManager(app()).startTimer(work);
        AlarmList full = openList();
        assertEquals("Work", text(full, R.id.land_tittle));
        assertEquals("00", text(full, R.id.textview_timer_land_hour));
        String minutes = text(full, R.id.textview_timer_land_minute);
        // Either 29 or 30 is accepted, since a second may pass between the start and this read.
        assertTrue(minutes, minutes.equals("29") || minutes.equals("30"));

        full.findViewById(R.id.button_timer_land_pause).performClick();
        assertEquals(AlarmStatus.PAUSE, timer(work).getAlarmStatus());
        full.findViewById(R.id.button_timer_land_pause).performClick();
        assertEquals(AlarmStatus.ACTIVE, timer(work).getAlarmStatus());
        int logs = logCount();
        full.findViewById(R.id.button_timer_land_stop).performClick();
        assertEquals(AlarmStatus.STOP, timer(work).getAlarmStatus());
        assertEquals(logs + 1, logCount());
        // After a stop, the pause button starts the timer again.
        full.findViewById(R.id.button_timer_land_pause).performClick();
        assertEquals(AlarmStatus.ACTIVE, timer(work).getAlarmStatus());

        // The back key in the full-screen view starts the list, which shows all three timers.
        full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(3, labels(open(AlarmList.class, shadowOf(full).getNextStartedActivity())).size());
    }

    // List order: running timers first (unless "workTimerOnTop" is off), then pinned ones, then the
    // chosen order; each timer once.
    @Test
    public void listOrderRunningFirstThenPinnedThenSortOrder() {
        AlarmList list = openList();
        prefs().edit().putInt(AlarmList.SORT_BY_TAG, 5).commit(); // length, ascending
        // After a preference change, the list is rebuilt here without reopening it.
        AlarmList.listChangedRefresh();
        assertEquals(List.of("Work", "Nap", "Cook"), labels(list));
        // Cook is pinned by setting its position to -1, and Nap is started.
        app().myDataBaseAdapter.updateColumns(idOf("Cook"), new String[]{"position"}, new String[]{"-1"});
        new TimerManager(app()).startTimer(idOf("Nap"));
        AlarmList.listChangedRefresh();
        // Running Nap comes first, then pinned Cook, then Work in the chosen order.
        assertEquals(List.of("Nap", "Cook", "Work"), labels(list));
        prefs().edit().putBoolean("workTimerOnTop", false).commit();
        AlarmList.listChangedRefresh();
        // With workTimerOnTop off, only pinned Cook leads, and Work and Nap follow in the length
        // order.
        assertEquals(List.of("Cook", "Work", "Nap"), labels(list));
        prefs().edit().putInt(AlarmList.SORT_BY_TAG, 4).commit(); // length, descending
        AlarmList.listChangedRefresh();
        // Descending length puts Nap before Work, and Cook stays pinned at the top.
        assertEquals(List.of("Cook", "Nap", "Work"), labels(list));
    }
}
