/*
 * Runs the local backup screen's backup and restore through the Storage Access Framework under
 * Robolectric. FolderProvider, registered under "test.documents", serves a temporary "Backups"
 * folder as a document tree. Each test clicks a preference on a freshly built
 * SettingsLocalBackupRestore. pickFolder then answers the ACTION_OPEN_DOCUMENT_TREE request with
 * the tree URI, and the screen reads or writes Timer4MePlus.db and the prefs xml through the
 * provider. Assertions check the files in the folder, the stored preferences, toasts, the restore
 * row's summary, the timer table, alarm clocks and scheduled alarms. setUp must set
 * FolderProvider.base before the provider is created, since every document id resolves against it.
 */
package com.telmelio.timers4meplus;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.telmelio.timers4meplus.activity.SettingsLocalBackupRestore;
import com.telmelio.timers4meplus.provider.Alarm;
import com.telmelio.timers4meplus.provider.Alarms;
import com.telmelio.timers4meplus.provider.BackAndRestoreData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import static com.telmelio.timers4meplus.Fixtures.insertTimer;
import static com.telmelio.timers4meplus.Fixtures.timerExists;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local backup to a picked folder and restore from it. */
@RunWith(RobolectricTestRunner.class)
public class LocalBackupTest {

    /**
     * The authority the provider is registered under and that the tree URI carries, so resolver
     * calls on those URIs reach FolderProvider.
     */
    private static final String AUTHORITY = "test.documents";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Timers4MePlus app;
    private SharedPreferences prefs;
    private File folder;
    private Uri treeUri;

    /**
     * The system folder picker's side: a documents provider over a folder, answering the calls the
     * DocumentsContract makes (document ids are paths below the folder's parent). A plain
     * ContentProvider, as the host's content resolver calls the pre-O query that DocumentsProvider refuses.
     */
    public static class FolderProvider extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates sees the folder that setUp picks.
         * The folder is named "Backups", so id "Backups" maps to the folder itself and
         * "Backups/Timer4MePlus.db" maps to the file inside it.
         */
        static File base;

        private static File file(String id) {
            return new File(base.getParentFile(), id);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A URI ending in "children" lists the folder's entries; any other URI describes one
            // document.
            String id = DocumentsContract.getDocumentId(uri);
            MatrixCursor c = new MatrixCursor(projection);
            // For a "children" URI naming a file rather than a folder, list() returns null, and
            // the branch below then adds no row. An empty folder yields an empty array and no
            // rows, which is how "no backup" looks to the screen.
            String[] names = "children".equals(uri.getLastPathSegment()) ? file(id).list() : null;
            if (names == null) {
                // A missing document gives an empty cursor rather than an error.
                if (!"children".equals(uri.getLastPathSegment()) && file(id).exists()) row(c, id);
            } else {
                // Child ids append "/" and the name to the parent id, so file() resolves them
                // under the parent.
                for (String name : names) row(c, id + "/" + name);
            }
            return c;
        }

        /**
         * RowBuilder.add by column name fills only the columns in the requested projection, so
         * callers may ask for any subset. The flags report every document as writable and every
         * folder as accepting new documents.
         */
        private static void row(MatrixCursor c, String id) {
            File f = file(id);
            MatrixCursor.RowBuilder row = c.newRow();
            row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, id);
            row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, f.getName());
            row.add(DocumentsContract.Document.COLUMN_MIME_TYPE, f.isDirectory()
                    ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream");
            row.add(DocumentsContract.Document.COLUMN_FLAGS, DocumentsContract.Document.FLAG_SUPPORTS_WRITE
                    | DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // DocumentsContract.createDocument reaches the provider as this call, with the parent
            // URI under "uri" in the extras; any other method gets null.
            if (!"android:createDocument".equals(method)) return null;
            Uri parent = extras.getParcelable("uri");
            // For example, a parent id "Backups" and display name "Timer4MePlus.db" give id
            // "Backups/Timer4MePlus.db".
            String id = DocumentsContract.getDocumentId(parent) + "/"
                    + extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            try {
                // If a file of that name already exists, it is kept and its URI is still returned.
                file(id).createNewFile();
            } catch (IOException e) {
                // A null result tells the caller that creation failed.
                return null;
            }
            Bundle out = new Bundle();
            // The URI is built under the tree, so later opens and queries stay within the granted
            // tree.
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, id));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode turns modes such as "r", "w" or "rw" into open flags on the real file.
            return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = (Timers4MePlus) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        folder = tmp.newFolder("Backups");
        // Set before the provider is created and before any test URI reaches it.
        FolderProvider.base = folder;
        Robolectric.buildContentProvider(FolderProvider.class).create(AUTHORITY);
        // The tree's root document id "Backups" is the id that file() maps to the folder.
        treeUri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "Backups");
    }

    /**
     * Returns alarm.id as read after Alarms.addAlarm; the tests later look up and delete the alarm
     * clock by it.
     */
    private int addAlarmClock(String label, int hour) {
        Alarm alarm = new Alarm();
        alarm.enabled = true;
        alarm.hour = hour;
        alarm.minutes = 30;
        alarm.label = label;
        Alarms.addAlarm(app, alarm);
        return alarm.id;
    }

    private static PreferenceFragmentCompat fragmentOf(SettingsLocalBackupRestore activity) {
        // The preference fragment is hosted in the content container, so it is looked up there.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks a preference of a freshly opened local backup screen and returns the screen. */
    private SettingsLocalBackupRestore click(String key) {
        // A new screen for each click, so it reads the stored location and last backup time anew.
        SettingsLocalBackupRestore activity = Robolectric.buildActivity(SettingsLocalBackupRestore.class).setup().get();
        Preference pref = fragmentOf(activity).findPreference(key);
        pref.performClick();
        // Idling runs the work the click posts to the main thread, such as starting the picker or
        // writing the files.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The user picks the folder in the system picker that the screen opened. */
    private void pickFolder(Activity activity) {
        // Fails unless the screen has started the document tree picker for a result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // RESULT_OK with the tree URI as data, the shape of the system picker's reply.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(treeUri));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backupToPickedFolderWritesDatabaseAndSettingsAndShowsTime() throws Exception {
        insertTimer("Tea", 60);
        prefs.edit().putString("backup_test_setting", "kept").commit();

        SettingsLocalBackupRestore activity = click("backup_data_local");
        pickFolder(activity);

        File db = new File(folder, "Timer4MePlus.db");
        File xml = new File(folder, Timers4MePlus.PREFS_NAME + ".xml");
        assertTrue(db.exists());
        // The copy is opened read-only and must hold the Tea row, which shows that the database
        // itself was copied and not just created.
        try (SQLiteDatabase copy = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = copy.rawQuery("select message from AlarmInfos", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Tea", c.getString(0));
        }
        // The settings xml is read as UTF-8 text; the marker key and its value must both appear in
        // it.
        String settings = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
        assertTrue(settings, settings.contains("backup_test_setting") && settings.contains("kept"));

        // The picked tree is stored, so later backups and restores need no picker.
        assertEquals(treeUri.toString(), prefs.getString("backup_location_uri", null));
        String time = prefs.getString("last_local_backup_time", null);
        assertNotNull(time);
        // The backed-up settings already hold the backup time, so the time is stored before the
        // settings file is copied.
        assertTrue(settings.contains(time));
        // The restore row's summary is the "last backup" label followed by the formatted stored
        // time.
        CharSequence summary = fragmentOf(activity).findPreference("restore_data_local").getSummary();
        assertEquals(app.getString(R.string.last_backup_time) + BackAndRestoreData.formatDate(Long.parseLong(time)),
                summary.toString());
        assertEquals(app.getString(R.string.backup_finish), ShadowToast.getTextOfLatestToast());
    }

    /** A folder set up on the open screen is the one its backup row then writes to. */
    @Test
    public void backupGoesToTheFolderJustSetUpOnTheSameScreen() {
        SettingsLocalBackupRestore activity = click("setup_backup_location");
        pickFolder(activity);
        // The same open screen is clicked again, so its backup row must use the location that was
        // just picked instead of asking again.
        fragmentOf(activity).findPreference("backup_data_local").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(folder, "Timer4MePlus.db").exists());
    }

    @Test
    public void restoreBringsEarlierTimersAlarmClocksAndSettingsBack() {
        // The database in use is the second profile's.
        Fixtures.useProfile(1);
        int tea = insertTimer("Tea", 60);
        // An enabled alarm clock at 7:30, captured by the backup.
        int wake = addAlarmClock("Wake", 7);
        prefs.edit().putString("backup_test_setting", "before").commit();
        pickFolder(click("backup_data_local"));

        // Changes after the backup.
        int eggs = insertTimer("Eggs", 60);
        // After the reload and the removal of Tea's entry, the in-memory state is the opposite of
        // what the restore must produce.
        app.loadAllAlarmInfo();
        app.myDataBaseAdapter.deleteData(tea);
        app.removeAlarmStatusInfo(tea);
        // With the only alarm clock deleted, nothing is scheduled, which the next assert checks.
        Alarms.deleteAlarm(app, wake);
        prefs.edit().putString("backup_test_setting", "after").commit();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());

        // The stored location is used at once.
        click("restore_data_local");

        // The restore confirms with a toast.
        assertEquals(app.getString(R.string.restore_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(timerExists("Tea"));
        assertFalse(timerExists("Eggs"));
        assertNotNull(app.getAlarmStatusInfo(tea));
        assertNull(app.getAlarmStatusInfo(eggs));
        Alarm restored = Alarms.getAlarm(app.getContentResolver(), wake);
        assertEquals("Wake", restored.label);
        // The restored alarm clock is scheduled again, not just written back to the database.
        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());
        assertEquals("before", prefs.getString("backup_test_setting", null));
        // The restore keeps the stored location.
        assertEquals(treeUri.toString(), prefs.getString("backup_location_uri", null));
    }

    /** The replaced timers' alarms go, the restored running timers are armed again. */
    @Test
    public void restoreCancelsTheReplacedTimersAlarmsAndArmsTheRestoredRunningOnes() {
        TimerManager tm = new TimerManager(app);
        int tea = insertTimer("Tea", 600);
        // Tea runs when the backup is taken, so the backup holds it as running.
        tm.startTimer(tea);
        pickFolder(click("backup_data_local"));
        // After the backup Tea is reset, and Eggs starts and gets a trigger alarm.
        tm.resetAlarm(tea, 600);
        int eggs = insertTimer("Eggs", 600);
        tm.startTimer(eggs);

        click("restore_data_local");
        // The restore cancels Eggs' trigger, since Eggs is not in the backup, and re-arms Tea,
        // which was running at backup time.
        assertNull(Fixtures.scheduled(Fixtures.TRIGGER, eggs));
        assertNotNull(Fixtures.scheduled(Fixtures.TRIGGER, tea));
    }

    @Test
    public void cancelledPickerOrFolderWithoutBackupChangesNothing() {
        insertTimer("Tea", 60);
        prefs.edit().putString("backup_test_setting", "kept").commit();

        SettingsLocalBackupRestore activity = click("restore_data_local");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled picker returns no data and must leave no stored location.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(prefs.getString("backup_location_uri", null));

        // The folder is still empty, so the children query yields no rows and the screen reports
        // that no backup exists.
        pickFolder(click("restore_data_local"));
        assertEquals(app.getString(R.string.no_file_exist), ShadowToast.getTextOfLatestToast());
        // Nothing is replaced: the timer and the marker setting are unchanged.
        assertTrue(timerExists("Tea"));
        assertEquals("kept", prefs.getString("backup_test_setting", null));
    }
}
