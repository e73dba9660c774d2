package com.telmelio.timers4meplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.SettingProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profiles (SettingProfile) are added and switched through the backup and restore
 * pickers, which copy the profile's database out and in; the profile list is kept in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
	}

	private static SettingProfile open() {
		SettingProfile profile = Robolectric.buildActivity(SettingProfile.class).setup().get();
		RecyclerView list = profile.findViewById(R.id.switch_profile);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return profile;
	}

	private static RecyclerView list(Activity profile) {
		return profile.findViewById(R.id.switch_profile);
	}

	private static AlertDialog addDialog(SettingProfile profile, String name) {
		profile.findViewById(R.id.new_profile).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.add_name)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	/** Answers the picker the screen opened with a chosen document, as the system picker does. */
	private static Intent pick(SettingProfile profile, String action, String document) {
		Intent picker = shadowOf(profile).getNextStartedActivity();
		assertEquals(action, picker.getAction());
		shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(document)));
		return picker;
	}

	private static final String DOCUMENTS = "content://test.documents/document/Backups%2F";

	/** A "Backups" folder whose files the pickers hand out as DOCUMENTS + name. */
	private File documentsFolder() throws Exception {
		File folder = tmp.newFolder("Backups");
		LocalBackupTest.FolderProvider.base = folder;
		Robolectric.buildContentProvider(LocalBackupTest.FolderProvider.class).create("test.documents");
		return folder;
	}

	// Add: a new profile gets its own database file and its name in the list; both pickers
	// answered make it the checked profile and restart the timer list.
	@Test
	public void addProfileCreatesItsDatabaseAndSwitchesToItThroughBothPickers() throws Exception {
		File folder = documentsFolder();
		new File(folder, "backup.db").createNewFile();
		new File(folder, "restore.db").createNewFile();
		SettingProfile profile = open();
		assertEquals(1, list(profile).getAdapter().getItemCount());
		addDialog(profile, "  Work");
		assertEquals(2, list(profile).getAdapter().getItemCount());
		assertTrue(profile.getDatabasePath("Timer4MePlus1.db").exists());
		assertEquals("Default#Work", prefs().getString(Timers4MePlus.PROFILE_NAME, null));

		Intent backup = pick(profile, Intent.ACTION_CREATE_DOCUMENT, DOCUMENTS + "backup.db");
		assertEquals("Timer4MePlusBackup_Position_1.db", backup.getStringExtra(Intent.EXTRA_TITLE));
		pick(profile, Intent.ACTION_OPEN_DOCUMENT, DOCUMENTS + "restore.db");
		assertEquals(1, prefs().getInt(Timers4MePlus.CHECKED_PROFILE, -1));
		Intent home = shadowOf(profile).getNextStartedActivity();
		assertEquals(AlarmList.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

		SettingProfile again = open();
		assertEquals(2, list(again).getAdapter().getItemCount());
		View row = list(again).getChildAt(1);
		assertEquals("Work", ((TextView) row.findViewById(R.id.profile_name)).getText().toString());
		assertTrue(((CheckBox) row.findViewById(R.id.check_name)).isChecked());
	}

	// Switch: tapping another profile copies its database to the backup
	// document and loads the restore document into it; the old profile's running timers stop and the
	// app goes on with the tapped profile's database. Switching back shows the first profile as it was.
	@Test
	public void switchProfileThroughBackupAndRestorePickers() throws Exception {
		File folder = documentsFolder();
		Timers4MePlus app = TimerTestKit.app();
		// No alarm clocks in any profile (the sample ones are deleted).
		app.myDataBaseAdapter.getSQLiteDatabase().delete("alarms", null, null);
		int home = Fixtures.insertTimer("Home", 60);
		Files.copy(app.getDatabasePath("Timer4MePlus.db").toPath(), new File(folder, "home.db").toPath());
		app.myDataBaseAdapter.deleteData(home);
		new File(folder, "backup.db").createNewFile();
		int tea = Fixtures.insertTimer("Tea", 600);
		Fixtures.launched();
		TimerTestKit.openList();
		new TimerManager(app).startTimer(tea);

		prefs().edit().putString(Timers4MePlus.PROFILE_NAME, "Default#Work#Home").commit();
		for (int position : new int[] { 2, 0 }) {
			SettingProfile profile = open();
			list(profile).getChildAt(position).performClick();
			Intent backup = pick(profile, Intent.ACTION_CREATE_DOCUMENT, DOCUMENTS + "backup.db");
			assertEquals("Timer4MePlusBackup_Position_" + position + ".db", backup.getStringExtra(Intent.EXTRA_TITLE));
			pick(profile, Intent.ACTION_OPEN_DOCUMENT, DOCUMENTS + (position == 2 ? "home.db" : "backup.db"));
			assertEquals(position, prefs().getInt(Timers4MePlus.CHECKED_PROFILE, -1));
			assertEquals(AlarmList.class.getName(),
					shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
			assertEquals(position == 2, Fixtures.timerExists("Home"));
			assertEquals(position == 0, Fixtures.timerExists("Tea"));
			assertNull(Fixtures.scheduled(Fixtures.TRIGGER, tea));
		}
		TimerTestKit.closeAll();
	}

	// The list's rules: empty and taken names are refused and the dialog stays open; the checked row
	// starts nothing; a cancelled picker leaves the checked profile as it was.
	@Test
	public void profileListRefusesEmptyOrTakenNamesAndKeepsTheCheckedProfileOnCancel() {
		prefs().edit().putString(Timers4MePlus.PROFILE_NAME, "Default#Work").commit();
		SettingProfile profile = open();
		for (String name : new String[] { "   ", "Work" }) {
			AlertDialog dialog = addDialog(profile, name);
			assertEquals("内容为空或者已经存在", ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(dialog.isShowing());
		}
		assertNull(shadowOf(profile).getNextStartedActivity());
		assertEquals("Default#Work", prefs().getString(Timers4MePlus.PROFILE_NAME, null));

		list(profile).getChildAt(0).performClick();
		assertNull(shadowOf(profile).getNextStartedActivity());

		list(profile).getChildAt(1).performClick();
		Intent backup = shadowOf(profile).getNextStartedActivity();
		shadowOf(profile).receiveResult(backup, Activity.RESULT_CANCELED, null);
		assertEquals("切换配置文件失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, prefs().getInt(Timers4MePlus.CHECKED_PROFILE, 0));
		assertNull(shadowOf(profile).getNextStartedActivity());

		// So does a restore document that cannot be read.
		list(profile).getChildAt(1).performClick();
		pick(profile, Intent.ACTION_CREATE_DOCUMENT, "content://documents/backup.db");
		pick(profile, Intent.ACTION_OPEN_DOCUMENT, "content://documents/restore.db");
		assertEquals(0, prefs().getInt(Timers4MePlus.CHECKED_PROFILE, 0));
		assertNull(shadowOf(profile).getNextStartedActivity());
	}
}
