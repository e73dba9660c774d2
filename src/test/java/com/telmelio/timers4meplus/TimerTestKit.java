/*
 * Static steps that the timer tests share. They fetch the app, its preferences and its
 * AlarmManager, and open activities through Robolectric, recording each controller in OPENED so
 * that closeAll can wind them down after a test. They also read timer rows by label and count
 * TimerLog rows. Finally, they drive the UI: laying out the timer list to read its rows, and
 * tapping grid dialogs, AlertDialogs and betterpickers keypads. Because OPENED is static, every
 * test that uses start must call closeAll in its teardown.
 */
package com.telmelio.timers4meplus;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.TriggerActivity;
import com.telmelio.timers4meplus.provider.AlarmInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** Shared steps of the timer tests (not a test). */
final class TimerTestKit {

    /**
     * Controllers in the order start opened them. Static, so the list outlives a single call until
     * closeAll clears it.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    static Timers4MePlus app() {
        return (Timers4MePlus) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, the same file the app reads through PREFS_NAME.
        return app().getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
    }

    static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // Fails at once if the intent names another activity, rather than building the wrong
        // screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        // Runs tasks the screen posted while it came up, so callers see a settled screen.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    static AlarmList openList() {
        return open(AlarmList.class, new Intent(app(), AlarmList.class));
    }

    /** Lists tick each second until paused; an open ringing screen keeps TriggerActivity's gate shut. */
    static void closeAll() {
        for (ActivityController<?> c : OPENED) {
            // Lists are only paused, which stops their per-second tick. Ringing screens are run
            // down unless tap already destroyed them, and isDestroyed keeps them from being
            // destroyed twice.
            if (c.get() instanceof AlarmList) c.pause();
            if (c.get() instanceof TriggerActivity && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
        OPENED.clear();
    }

    static RecyclerView rows(AlarmList list) {
        RecyclerView rv = list.findViewById(R.id.alarm_recycler_view);
        // A RecyclerView has no child views until it is measured and laid out. An exact 1080 by
        // 1920 pixel size gives it room, and only rows that fit become children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    static List<String> labels(AlarmList list) {
        RecyclerView rv = rows(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(text(rv.getChildAt(i), R.id.timer_item_label));
        }
        return out;
    }

    static View row(AlarmList list, String label) {
        RecyclerView rv = rows(list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (label.equals(text(child, R.id.timer_item_label))) return child;
        }
        // The message lists the labels that were found, to show what the list held instead.
        throw new AssertionError("no row " + label + " in " + labels(list));
    }

    static String text(View root, int id) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static AlarmInfo timer(int id) {
        return new TimerManager(app()).getAlarmInfo(id);
    }

    static int idOf(String label) {
        // Scans every timer row and returns the first one with the label, so with duplicate labels
        // the earliest in the cursor wins. The cursor is closed by try-with-resources.
        try (Cursor c = app().myDataBaseAdapter.fetchAllData()) {
            while (c.moveToNext()) {
                AlarmInfo info = new AlarmInfo(app(), c);
                if (label.equals(info.getMessage())) return info.getID();
            }
        }
        throw new AssertionError("no timer " + label);
    }

    static int logCount() {
        // Counts every TimerLog row of every timer, so callers compare counts taken before and
        // after a step.
        try (Cursor c = app().myDataBaseAdapter.getAlarmReadableDatabase().rawQuery("select count(*) from TimerLog", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Taps the entry of the latest grid dialog whose text is label, or the position when label is null. */
    static void tapGrid(int gridId, String label, int position) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(gridId);
        if (label != null) {
            // When a label is given, the position argument is ignored; if several entries match,
            // the last one wins.
            position = -1;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (label.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText"))) position = i;
            }
            assertTrue("no command " + label, position >= 0);
        }
        // Clicks with no view and the position as the id, as the grid's listener receives it.
        grid.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Opens a timer's command grid, as a tap does, and taps the command. */
    static void command(AlarmList list, int id, int label) {
        // Calls the list's tap handler, which opens the command grid for that timer; the position
        // 0 passed on is ignored because a label is given.
        list.ClickListener(id);
        tapGrid(R.id.gridViewCommand, app().getString(label), 0);
    }

    static void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types digits on a betterpickers keypad (1-9 in three rows, 0 alone in the fourth). */
    static void type(View keypad, int... digits) {
        int[] rows = {R.id.first, R.id.second, R.id.third};
        int[] keys = {R.id.key_left, R.id.key_middle, R.id.key_right};
        for (int d : digits) {
            // Maps a digit to its key. For example, 5 gives rows[(5-1)/3], the second row, and
            // keys[(5-1)%3], the middle key; 0 goes to the middle key of the fourth row. A value
            // outside 0 to 9 would index past the arrays.
            View row = keypad.findViewById(d == 0 ? R.id.fourth : rows[(d - 1) / 3]);
            row.findViewById(d == 0 ? R.id.key_middle : keys[(d - 1) % 3]).performClick();
        }
    }
}
