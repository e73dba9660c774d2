/*
 * Tests how a category from the Category table shows up: its picture on timer rows and log
 * entries, and its label and count on the log page. They also check how stopwatch laps are saved
 * and read back, and the rules of the lap XML. Built-in categories are expected to show resource
 * icons, while user categories show a decoded 48 px file. Lap lists go to XML through
 * StopWatch.getAllLapString and come back through SAXLapInfoService.readXml.
 */
package com.telmelio.timers4meplus;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.StopWatch;
import com.telmelio.timers4meplus.activity.TimerLog;
import com.telmelio.timers4meplus.provider.Category;
import com.telmelio.timers4meplus.provider.LapInfo;
import com.telmelio.timers4meplus.provider.SAXLapInfoService;
import com.telmelio.timers4meplus.publicfunction.EnumManager.EnumCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static com.telmelio.timers4meplus.Fixtures.insertTimer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryAndLapsTest {

    private final Timers4MePlus app = Fixtures.app();

    /** The icon shows the category's 48 px picture, not a built-in icon. */
    private static void assertPicture(View icon) {
        // A 48 px width matches the PNG the test writes. The created-from resource id must not be
        // positive, so the picture came from the file and not from a built-in drawable.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) icon).getDrawable();
        assertEquals(48, drawable.getBitmap().getWidth());
        assertEquals(0, shadowOf(drawable).getCreatedFromResId() > 0 ? 1 : 0);
    }

    /**
     * Finds the icon view in the list row that Fixtures.row returns for the timer.
     */
    private static View icon(RecyclerView rows, int timerId) {
        return Fixtures.row(rows, timerId).findViewById(R.id.timer_item_icon);
    }

    /** A category of the Category table gives its picture to its timers and logs, and its label to the log page. */
    @Test
    public void categoriesLabelAndIconTimersAndLogs() throws Exception {
        File png = new File(app.getFilesDir(), "garden.png");
        // A blank 48x48 RGB picture written with the host JVM's ImageIO; the same path is used for
        // both the small and the large icon.
        ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        int garden = (int) app.myDataBaseAdapter.insertCategoryData(new Category(0, 0, "Garden", png.getPath(), png.getPath()));
        // User categories get ids of 20 or more, after the built-in ones.
        assertTrue(garden >= 20);
        int hedge = insertTimer("Hedge", 600, garden);
        int desk = insertTimer("Desk", 600, EnumCategory.WORK.getValue());
        int watch = insertTimer("Watch", 600, EnumCategory.STOPWATCH.getValue());
        // 77 is not in the Category table, so the next line expects TIMER as the fallback
        // category.
        int lost = insertTimer("Lost", 600, 77);
        assertEquals(EnumCategory.TIMER.getValue(), new TimerManager(app).getAlarmInfo(lost).getCategory().getId());

        Fixtures.launched();
        AlarmList list = Robolectric.buildActivity(AlarmList.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.alarm_recycler_view);
        assertPicture(icon(rows, hedge));
        assertEquals(EnumCategory.getIconId(EnumCategory.WORK.getValue()),
                shadowOf(((ImageView) icon(rows, desk)).getDrawable()).getCreatedFromResId());
        assertEquals(EnumCategory.getIconId(EnumCategory.STOPWATCH.getValue()),
                shadowOf(((ImageView) icon(rows, watch)).getDrawable()).getCreatedFromResId());

        // Stopped from the list after 30 s, the hedge timer writes a log with its category.
        new TimerManager(app).startTimer(hedge);
        Fixtures.elapse(hedge, 30);
        // The preference is written and the list refreshed before the row is clicked, so the click
        // follows the value 2 path, which the step comment above expects to stop the timer.
        app.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).edit().putInt("item_men_control", 2).commit();
        AlarmList.listChangedRefresh();
        Fixtures.row(rows, hedge).findViewById(R.id.timer_item_content).performClick();
        ShadowLooper.idleMainLooper();

        FragmentActivity log = Robolectric.buildActivity(TimerLog.class).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = null;
        ListView today = null;
        // Fragments are told apart by their "mPagePosition" argument: page 2 holds the category
        // grid and page 1 today's list. A fragment with no arguments gets -1 and is skipped.
        for (Fragment f : log.getSupportFragmentManager().getFragments()) {
            int page = f.getArguments() == null ? -1 : f.getArguments().getInt("mPagePosition", -1);
            if (page == 2) {
                grid = f.getView().findViewById(R.id.category);
            } else if (page == 1) {
                today = ((ListFragment) f).getListView();
            }
        }
        ListAdapter cells = grid.getAdapter();
        int cellIndex = -1;
        for (int i = 0; i < cells.getCount(); i++) {
            // The last match wins, and cellIndex stays -1 if the garden category has no cell.
            cellIndex = cells.getItemId(i) == garden ? i : cellIndex;
        }
        View cell = cells.getView(cellIndex, null, grid);
        assertEquals("Garden", ((TextView) cell.findViewById(R.id.category_log_item_label)).getText().toString());
        // "1" is the number of logs in the garden category: the single stop above.
        assertEquals("1", ((TextView) cell.findViewById(R.id.category_log_item_count)).getText().toString());
        assertPicture(cell.findViewById(R.id.category_log_item_icon));
        // The last row of today's list is expected to be the hedge timer's log, labelled "Hedge -
        // ".
        View logRow = today.getAdapter().getView(today.getAdapter().getCount() - 1, null, today);
        assertTrue(((TextView) logRow.findViewById(R.id.textViewTimerLabel)).getText().toString().startsWith("Hedge - "));
        assertPicture(logRow.findViewById(R.id.imageViewIcon));
    }

    private static List<LapInfo> readLaps(String xml) throws Exception {
        // The XML is encoded as UTF-8 bytes before parsing, the same encoding used for the "&"
        // name in lapXmlRules.
        return SAXLapInfoService.readXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** Laps and pauses written by the stopwatch come back in order after the screen is rebuilt, and go to the log. */
    @Test
    public void stopwatchLapsAreReadBackInOrder() throws Exception {
        ActivityController<StopWatch> first = Robolectric.buildActivity(StopWatch.class).setup();
        View startStop = first.get().findViewById(R.id.stop);
        View lapReset = first.get().findViewById(R.id.lap);
        // The clicks are start, lap 1, lap 2, pause, resume, lap 3, pause. That gives rows with
        // ids 1, 2, an ended pause (0), 3 and a running pause (0).
        for (View button : new View[]{startStop, lapReset, lapReset, startStop, startStop, lapReset, startStop}) {
            button.performClick();
        }
        // The screen is fully torn down, so the rebuilt StopWatch can only show laps it saved.
        first.pause().stop().destroy();

        StopWatch again = Robolectric.buildActivity(StopWatch.class).setup().get();
        ListView laps = again.findViewById(R.id.lapListView);
        ListAdapter rows = laps.getAdapter();
        long[] ids = new long[rows.getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = rows.getItemId(i);
        }
        assertArrayEquals(new long[]{1, 2, 0, 3, 0}, ids);
        // The ended pause carries the pause count; the pause still running has no length yet.
        assertEquals(1L, (long) ((LapInfo) rows.getItem(2)).getGapTime());
        assertEquals(0L, (long) ((LapInfo) rows.getItem(4)).getLapTime());
        assertEquals(again.getString(R.string.lap) + " 1 :",
                ((TextView) rows.getView(0, null, laps).findViewById(R.id.lapnumber)).getText().toString());
        // A pause row hides the lap number layout.
        assertEquals(View.GONE, rows.getView(2, null, laps).findViewById(R.id.lapNumberLayout).getVisibility());

        // Reset while paused: the log row keeps all rows and counts the laps only.
        again.findViewById(R.id.lap).performClick();
        try (Cursor log = app.myDataBaseAdapter.getAlarmReadableDatabase().rawQuery(
                "select snoozeduration, other2 from TimerLog where timerid=-2", null)) {
            assertTrue(log.moveToFirst());
            assertEquals(3, log.getInt(0));
            assertEquals(5, readLaps(log.getString(1)).size());
        }
    }

    /** The lap XML: names kept (a missing one as the text "null"), pause rows as id 0; no or empty data throws. */
    @Test
    public void lapXmlRules() throws Exception {
        List<LapInfo> written = new ArrayList<>();
        // Arguments are id, lap time and gap time, as the reads below confirm. The "&" in the name
        // checks that XML escaping round-trips.
        LapInfo named = new LapInfo(1, 1500, 1500);
        named.setLapName("Uphill & back");
        written.add(named);
        written.add(new LapInfo(0, 4000, 1));
        written.add(new LapInfo(2, 2700, 4200));
        List<LapInfo> read = readLaps(StopWatch.getAllLapString(written));
        assertEquals(3, read.size());
        assertEquals("Uphill & back", read.get(0).getLapName());
        assertEquals(0, read.get(1).getId());
        assertEquals(4000L, (long) read.get(1).getLapTime());
        // The lap given no name comes back as the four-letter text "null", not as a Java null.
        assertEquals("null", read.get(2).getLapName());
        assertEquals(4200L, (long) read.get(2).getGapTime());
        // An empty list writes XML that reads back as an empty list, without an exception.
        assertTrue(readLaps(StopWatch.getAllLapString(new ArrayList<>())).isEmpty());
        // Both a null stream and one with zero bytes must make readXml throw.
        for (InputStream bad : new InputStream[]{null, new ByteArrayInputStream(new byte[0])}) {
            boolean thrown = false;
            try {
                SAXLapInfoService.readXml(bad);
            } catch (Exception expected) {
                thrown = true;
            }
            assertTrue(thrown);
        }
    }
}
