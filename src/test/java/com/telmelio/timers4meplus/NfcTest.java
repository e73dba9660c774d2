package com.telmelio.timers4meplus;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.widget.EditText;

import com.telmelio.timers4meplus.activity.AlarmList;
import com.telmelio.timers4meplus.activity.StartPage;
import com.telmelio.timers4meplus.activity.StopWatch;
import com.telmelio.timers4meplus.nfc.NFCWriteStopwatchTagActivity;
import com.telmelio.timers4meplus.nfc.NFCWriteTagActivity;
import com.telmelio.timers4meplus.publicfunction.EnumManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;

import static com.telmelio.timers4meplus.Fixtures.addTimer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writing a timer tag and a stopwatch tag through the write screens (the tag
 * arrives as the NFC service delivers it: the screen's foreground-dispatch PendingIntent with
 * EXTRA_TAG), and reading each tag through StartPage (NDEF_DISCOVERED).
 *
 * The tag is an android.nfc.Tag built with its hidden constructor over a proxy of INfcTag, the
 * service the tech classes (Ndef, NdefFormatable) talk to; the proxy keeps what is written.
 * (ShadowNfcAdapter.createMockTag() has no service, so nothing can be written to it.)
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTest {
	private static final String MIME = "application/timers4me.nfcdata";
	private Timers4MePlus app;

	/** The tag's side of INfcTag: every call succeeds; writes are kept. */
	static class FakeTag {
		NdefMessage written;
		boolean ndef;
		boolean formatted;

		Tag tag(boolean ndefTag, boolean writable) {
			ndef = ndefTag;
			INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
					new Class<?>[] { INfcTag.class }, (proxy, method, args) -> {
						switch (method.getName()) {
							case "isNdef":
								return ndef;
							case "isPresent":
							case "isTagUpToDate":
							case "ndefIsWritable":
								return true;
							case "ndefWrite":
								written = (NdefMessage) args[1];
								return 0;
							case "formatNdef":
								formatted = true;
								ndef = true;
								return 0;
							case "asBinder":
								return null;
							default:
								return 0;
						}
					});
			Bundle ndefExtras = new Bundle();
			ndefExtras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
			ndefExtras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
			ndefExtras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
			int[] techs = ndefTag ? new int[] { TagTechnology.NFC_A, TagTechnology.NDEF }
					: new int[] { TagTechnology.NFC_A, TagTechnology.NDEF_FORMATABLE };
			Bundle[] extras = ndefTag ? new Bundle[] { new Bundle(), ndefExtras } : new Bundle[] { new Bundle(), new Bundle() };
			Tag tag = new Tag(new byte[] { 4, 1, 2, 3 }, techs, extras, 1, 0L, service);
			// Robolectric's ShadowBasicTagTechnology.connect() only flags the tech object; the real
			// connect also marks the tag connected to that tech, which the write/format calls check.
			tag.setConnectedTechnology(ndefTag ? TagTechnology.NDEF : TagTechnology.NDEF_FORMATABLE);
			return tag;
		}
	}

	@Before
	public void setUp() {
		app = (Timers4MePlus) RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
	}

	/** The NFC service fills the screen's dispatch PendingIntent with the tag and delivers it. */
	private void holdTag(ActivityController<? extends Activity> screen, Tag tag) {
		ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
		assertEquals(screen.get(), nfc.getEnabledActivity());
		assertFalse(nfc.getIntent().isImmutable()); // else the service cannot add the tag
		Intent delivered = new Intent(shadowOf(nfc.getIntent()).getSavedIntent())
				.setAction(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
		screen.newIntent(delivered);
	}

	/** The phone reads a tag of the app's MIME type: the system routes it to the activity that filters for it. */
	private Activity readTag(NdefMessage message) {
		Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(MIME)
				.addCategory(Intent.CATEGORY_DEFAULT);
		if (message != null) {
			intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { message });
		}
		String target = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		assertEquals(StartPage.class.getName(), target);
		return Robolectric.buildActivity(StartPage.class, intent).setup().get();
	}

	private ActivityController<NFCWriteTagActivity> timerWriteScreen(int id) {
		// as AlarmList.writeNFCTag starts it
		Intent intent = new Intent(app, NFCWriteTagActivity.class).putExtra("AlarmInfoId", String.valueOf(id));
		return Robolectric.buildActivity(NFCWriteTagActivity.class, intent).setup();
	}

	private static byte[] payload(int id, int total) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(id);
		out.writeInt(total);
		return bytes.toByteArray();
	}

	@Test
	public void timerTagIsWrittenAndReadingItStartsTheTimer() throws Exception {
		int id = addTimer("Tea", 600);
		AlarmList list = TimerTestKit.openList();
		list.ClickListener(id);
		TimerTestKit.tapGrid(R.id.gridViewCommand, "NFC", 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		ActivityController<NFCWriteTagActivity> screen = Robolectric.buildActivity(NFCWriteTagActivity.class, next).setup();
		FakeTag fake = new FakeTag();
		holdTag(screen, fake.tag(true, true));
		assertTrue(screen.get().isFinishing());
		assertEquals(app.getString(R.string.nfc_write_tag_success), ShadowToast.getTextOfLatestToast());
		NdefRecord record = fake.written.getRecords()[0];
		assertEquals(NdefRecord.TNF_MIME_MEDIA, record.getTnf());
		assertEquals(MIME, record.toMimeType());
		assertArrayEquals(payload(id, 600), record.getPayload());

		Activity start = readTag(fake.written);
		assertEquals(EnumManager.AlarmStatus.ACTIVE, new TimerManager(app).getAlarmInfo(id).getAlarmStatus());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertTrue(Math.abs(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime
				- (System.currentTimeMillis() + 600_000L)) < 5_000L);
		assertEquals(AlarmList.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void stopwatchTagIsWrittenAndReadingItRunsTheStopwatch() throws Exception {
		StopWatch.IS_LIVE = false;
		StopWatch.IS_START = false;
		ActivityController<StopWatch> stopwatch = Robolectric.buildActivity(StopWatch.class).setup();
		stopwatch.get().onOptionsItemSelected(new RoboMenuItem(R.id.nfc_writing));
		Intent next = shadowOf(stopwatch.get()).getNextStartedActivity();
		assertEquals(NFCWriteStopwatchTagActivity.class.getName(), next.getComponent().getClassName());
		stopwatch.pause().stop().destroy();

		ActivityController<NFCWriteStopwatchTagActivity> screen = Robolectric.buildActivity(NFCWriteStopwatchTagActivity.class, next).setup();
		((EditText) screen.get().findViewById(R.id.nfc_stopwatch_name)).setText(" Laps ");
		FakeTag fake = new FakeTag();
		holdTag(screen, fake.tag(true, true));
		assertTrue(screen.get().isFinishing());
		NdefRecord record = fake.written.getRecords()[0];
		assertEquals(MIME, record.toMimeType());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(-2);
		out.writeUTF("Laps");
		assertArrayEquals(bytes.toByteArray(), record.getPayload());

		Activity start = readTag(fake.written);
		Intent open = shadowOf(start).getNextStartedActivity();
		assertEquals(StopWatch.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("read_tag", false));
		assertEquals("Laps", open.getStringExtra("stopwatchName"));
		ActivityController<StopWatch> running = Robolectric.buildActivity(StopWatch.class, open).setup();
		assertTrue(StopWatch.IS_START);
		running.pause().stop().destroy();
		StopWatch.IS_LIVE = false;
		StopWatch.IS_START = false;
	}

	@Test
	public void payloadAndTagRules() throws Exception {
		int id = addTimer("Tea", 90);

		// a blank tag is formatted with the message in the same step
		ActivityController<NFCWriteTagActivity> screen = timerWriteScreen(id);
		FakeTag blank = new FakeTag();
		holdTag(screen, blank.tag(false, true));
		assertTrue(blank.formatted);
		assertArrayEquals(payload(id, 90), blank.written.getRecords()[0].getPayload());
		assertEquals(app.getString(R.string.nfc_format_and_write_success), ShadowToast.getTextOfLatestToast());

		// a read-only tag is not written; the screen stays open for another tag
		screen = timerWriteScreen(id);
		FakeTag readOnly = new FakeTag();
		holdTag(screen, readOnly.tag(true, false));
		assertNull(readOnly.written);
		assertFalse(screen.get().isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.nfc_write_tag_failed)));

		// with NFC off the screen sends the user to the NFC settings
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
		Activity off = timerWriteScreen(id).get();
		assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(off).getNextStartedActivity().getAction());
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);

		// a tag whose timer was deleted starts nothing and says so
		NdefMessage stale = blank.written;
		new TimerManager(app).deleteData(id);
		Activity start = readTag(stale);
		assertEquals(app.getString(R.string.timer_missing), ShadowToast.getTextOfLatestToast());
		assertEquals(AlarmList.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());

		// a tag with no message opens the start page
		start = readTag(null);
		assertEquals(AlarmList.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
