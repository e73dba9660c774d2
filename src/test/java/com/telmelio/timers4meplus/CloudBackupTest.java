/*
 * Runs the cloud backup and restore screens under Robolectric against an S3Proxy server on the
 * loopback interface, backed by a filesystem blob store in a temporary folder. setUp writes an
 * account email and name into the app's shared preferences. startS3 points the "s3_endpoint"
 * preference at the proxy's port, or a test points it at a port that a closed socket has just
 * freed. Each test opens the cloud screen through the cloud settings entry, clicks a sign-in
 * button and pumps the main looper until the background work and its log lines are done. Results
 * are read from the log text view, the blob store's keys, the notification with id 11, the timer
 * table and the preferences.
 */
package com.telmelio.timers4meplus;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.telmelio.timers4meplus.activity.CloudBackupAndRestoreActivity;
import com.telmelio.timers4meplus.activity.SettingsCloudBackupData;
import com.telmelio.timers4meplus.activity.StartPage;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.blobstore.domain.StorageMetadata;
import org.jclouds.blobstore.options.ListContainerOptions;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.net.URI;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cognito.LocalCredentialsProvider;

import static com.telmelio.timers4meplus.Fixtures.insertTimer;
import static com.telmelio.timers4meplus.Fixtures.timerExists;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud backup and restore against S3Proxy on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {

    /**
     * The container created in the proxy's blob store, and the one listed after a backup to
     * collect the uploaded keys.
     */
    private static final String BUCKET = "timer4meplus-userdata";
    /** With "db" in it, so a key matched by substring would be taken for the database. */
    private static final String EMAIL = "ann.dbrown@example.org";

    /**
     * Holds the filesystem blob store's base directory; JUnit deletes it after each test, so no
     * blobs carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Timers4MePlus app;
    private SharedPreferences prefs;
    /**
     * Set only by startS3, so tearDown has to null-check it for tests that never start the proxy.
     */
    private BlobStoreContext blobContext;
    private S3Proxy s3Proxy;

    @Before
    public void setUp() {
        // The cast holds only because the test application is the app's own Timers4MePlus class.
        app = (Timers4MePlus) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(Timers4MePlus.PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the screens opened later read these values. The email
        // becomes the prefix of every uploaded key, as the key check in the first test shows.
        prefs.edit().putString("local_account_email", EMAIL).putString("local_account_name", "Ann").commit();
    }

    @After
    public void tearDown() throws Exception {
        // The proxy is stopped before the context that owns its blob store is closed.
        if (s3Proxy != null) s3Proxy.stop();
        if (blobContext != null) blobContext.close();
    }

    /** S3Proxy on a free loopback port over a filesystem blob store, with the app's bucket. */
    private BlobStore startS3() throws Exception {
        Properties properties = new Properties();
        // newFolder gives a fresh, empty base directory for each test's blobs.
        properties.setProperty("jclouds.filesystem.basedir", tmp.newFolder("s3").getPath());
        blobContext = ContextBuilder.newBuilder("filesystem").overrides(properties).build(BlobStoreContext.class);
        BlobStore store = blobContext.getBlobStore();
        // A null location means the provider's default location. The bucket must exist before the
        // app lists or uploads.
        store.createContainerInLocation(null, BUCKET);
        // Port 0 lets the server bind any free port. It checks AWS V2 or V4 signatures against the
        // same key pair that LocalCredentialsProvider exposes.
        s3Proxy = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4,
                        LocalCredentialsProvider.ACCESS_KEY, LocalCredentialsProvider.SECRET_KEY)
                .build();
        // start() can return before the server is listening, so the loop polls every 10 ms until
        // the state reads "STARTED"; the port is read only after that.
        s3Proxy.start();
        while (!s3Proxy.getState().equals("STARTED")) Thread.sleep(10);
        prefs.edit().putString("s3_endpoint", "http://127.0.0.1:" + s3Proxy.getPort()).commit();
        return store;
    }

    /** Opens the cloud screen from the cloud settings entry ("cloud_backup_data" or "cloud_restore_data"). */
    private CloudBackupAndRestoreActivity openCloudScreen(String key) {
        // setup() creates, starts and resumes the settings screen, so its preference screen exists
        // before the click.
        SettingsCloudBackupData settings = Robolectric.buildActivity(SettingsCloudBackupData.class).setup().get();
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(key));
        // The intent that the settings screen started is replayed into a new cloud activity, so
        // whatever marks backup or restore arrives unchanged.
        Intent next = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(CloudBackupAndRestoreActivity.class, next).setup().get();
    }

    /** Clicks a sign-in button and runs the app until its background listing, upload or download is over. */
    private TextView signInAndRun(CloudBackupAndRestoreActivity activity, int button) throws Exception {
        // Idling after the click runs the work the click posted to the main thread, which queues
        // the background task.
        activity.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        // The main thread keeps running while the task works, as on a phone.
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this countDown runs only after every task
        // queued before it, the cloud task included.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The wait is capped at 60 s. Each 2 ms wait is followed by an idle, so updates the task
        // posts to the main thread are delivered while it runs.
        long end = System.currentTimeMillis() + 60000;
        while (!done.await(2, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        TextView log = activity.findViewById(R.id.log_login);
        // Then up to 30 rounds of 100 ms (3 s at most) wait for "end" in the log, for lines posted
        // after the task returns.
        for (int i = 0; i < 30 && !log.getText().toString().contains("end"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        return log;
    }

    /**
     * Null when nothing was posted under id 11.
     */
    private Notification cloudNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(11);
    }

    private void assertNotificationOpensStartPage(String text) {
        Notification notification = cloudNotification();
        assertEquals(text, shadowOf(notification).getContentText().toString());
        // getSavedIntent gives the intent wrapped by the PendingIntent the notification opens.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartPage.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void signInBacksUpToS3AndRestoreBringsTheDataBack() throws Exception {
        BlobStore store = startS3();
        // The database in use is the second profile's.
        Fixtures.useProfile(1);
        // The id is kept to check the in-memory alarm status after the restore.
        int tea = insertTimer("Tea", 60);
        // A marker value that tells whether the restore brought back the settings file as it was
        // at backup time.
        prefs.edit().putString("backup_test_setting", "before").commit();

        // Back up after a Facebook sign-in.
        TextView log = signInAndRun(openCloudScreen("cloud_backup_data"), R.id.login_with_facebook);
        // The log text is the assertion message, so a failure prints what the run reported.
        assertTrue(log.getText().toString(), log.getText().toString().contains("Upload timer4meplus.xml success"));
        // A TreeSet sorts the keys, so the string comparison does not depend on listing order. The
        // recursive listing reaches keys under the email prefix, and exactly two keys must be
        // there.
        TreeSet<String> keys = new TreeSet<>();
        for (StorageMetadata blob : store.list(BUCKET, ListContainerOptions.Builder.recursive())) {
            keys.add(blob.getName());
        }
        assertEquals("[" + EMAIL + "/Timer4MePlus.db, " + EMAIL + "/" + Timers4MePlus.PREFS_NAME + ".xml]",
                keys.toString());
        // A successful backup stamps LastBackupTime.
        assertNotNull(prefs.getString("LastBackupTime", null));
        assertNotificationOpensStartPage(app.getString(R.string.backup_finish));

        // Changes after the backup.
        int eggs = insertTimer("Eggs", 60);
        // After the reload and the removal of Tea's entry, the in-memory state is the opposite of
        // what the restore must produce: Eggs present, Tea absent.
        app.loadAllAlarmInfo();
        app.myDataBaseAdapter.deleteData(tea);
        app.removeAlarmStatusInfo(tea);
        prefs.edit().putString("backup_test_setting", "after").commit();

        // Restore after a Microsoft sign-in: the listing finds both files and both are downloaded.
        log = signInAndRun(openCloudScreen("cloud_restore_data"), R.id.login_with_liveid);
        assertTrue(log.getText().toString(), log.getText().toString().contains("Download Timer4MePlus.xml success"));
        assertNotificationOpensStartPage(app.getString(R.string.restore_finish));
        assertTrue(timerExists("Tea"));
        assertFalse(timerExists("Eggs"));
        // The restore must rebuild the in-memory alarm status as well as the database: Tea's entry
        // is back and Eggs' entry is gone.
        assertNotNull(app.getAlarmStatusInfo(tea));
        assertNull(app.getAlarmStatusInfo(eggs));
        assertEquals("before", prefs.getString("backup_test_setting", null));
        assertNotNull(prefs.getString("LastBackupTime", null));
    }

    /** An "end" inside the account's name does not end the log run before the backup is done. */
    @Test
    public void aNameWithEndInItDoesNotEndTheLogEarly() throws Exception {
        startS3();
        // "Brendan" contains "end", the word signInAndRun waits for in the log.
        prefs.edit().putString("local_account_name", "Brendan").commit();
        CloudBackupAndRestoreActivity activity = openCloudScreen("cloud_backup_data");
        // The cloud task waits behind this one, as on a slow network, so the log shows the name first.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                // Occupying the serial executor for 2 s keeps the cloud task queued behind this
                // one while the name reaches the log.
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }
        });
        TextView log = signInAndRun(activity, R.id.login_with_facebook);
        // "\nend" matches only "end" at the start of a line, so the account name alone does not
        // satisfy the wait.
        for (int i = 0; i < 30 && !log.getText().toString().contains("\nend"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(log.getText().toString(), log.getText().toString().contains("Upload timer4meplus.xml success"));
    }

    @Test
    public void withNoServerTheFailureIsToldAndNothingIsLost() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a port that was free a moment ago,
        // so the connection attempt fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // startS3 is never called here, so tearDown finds both fields null.
        prefs.edit().putString("s3_endpoint", "http://127.0.0.1:" + port).commit();
        insertTimer("Tea", 60);
        prefs.edit().putString("backup_test_setting", "kept").commit();

        // The restore path lists files first, so the failure appears at the listing step.
        CloudBackupAndRestoreActivity activity = openCloudScreen("cloud_restore_data");
        TextView log = signInAndRun(activity, R.id.login_with_facebook);

        // The log tells the failure and ends the run, so the sign-in buttons are back for another try.
        assertTrue(log.getText().toString(), log.getText().toString().contains("List files fail: Unable to execute HTTP request"));
        // The sign-in button is visible again after the failure.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_with_facebook).getVisibility());
        // No cloud notification is posted when the listing fails.
        assertNull(cloudNotification());
        assertTrue(timerExists("Tea"));
        assertEquals("kept", prefs.getString("backup_test_setting", null));
    }

    /** Another account's backup, found by an earlier listing, is not restored. */
    @Test
    public void restoreWithNoBackupOfTheAccountDownloadsNothing() throws Exception {
        startS3();
        // Ann backs up twice, so the second listing finds her files; then Bob signs in.
        for (int i = 0; i < 2; i++) signInAndRun(openCloudScreen("cloud_backup_data"), R.id.login_with_facebook);
        // Bob's email gives a key prefix with no files in the bucket, so the restore finds nothing
        // of his.
        prefs.edit().putString("local_account_email", "bob@example.org").commit();
        // A timer that must survive, since nothing is downloaded over it.
        insertTimer("Tea", 60);

        TextView log = signInAndRun(openCloudScreen("cloud_restore_data"), R.id.login_with_liveid);

        assertTrue(log.getText().toString(), log.getText().toString().contains("the select file not exist"));
        assertNotificationOpensStartPage(app.getString(R.string.no_file_exist));
        assertTrue(timerExists("Tea"));
    }
}
