/*
 * Writes a stopwatch tag from a name typed by the user. onCreate sets up foreground dispatch for
 * NfcA, NfcB, NfcF and NfcV tags. onResume enables it and onPause disables it, so taps reach
 * onNewIntent only while this activity is in front. For a tag that already supports NDEF,
 * onNewIntent checks that it is writable, writes the message and finishes. For any other tag it
 * calls format, which formats the tag with the same message and leaves the activity open. getMsg
 * rebuilds the payload from the name field on each tap.
 */
package com.telmelio.timers4meplus.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Writes a stopwatch tag, as NFCWriteTagActivity writes a timer tag: the same MIME record type,
 * with the payload STOPWATCH_TAG_ID (a 4-byte big-endian int, -2, the timer id the stopwatch log
 * uses) followed by the stopwatch name typed here, in DataOutputStream.writeUTF form (2-byte
 * length, then the modified UTF-8 bytes). A reader hands the name to StopWatch as "stopwatchName".
 */
public class NFCWriteStopwatchTagActivity extends Activity {
	public static final int STOPWATCH_TAG_ID = -2;
	/**
	 * The adapter, pending intent, filters and tech lists are set in onCreate and used when
	 * foreground dispatch is enabled in onResume.
	 */
	NfcAdapter nfcAdapter;
	PendingIntent pendingIntent;
	IntentFilter[] intentFilters;
	String[][] techs;
	private EditText nameText;

	/**
	 * The exception's text is the localised read-only message, which the catch in onNewIntent
	 * appends to its failure toast.
	 */
	private void checkPermission(Ndef ndef) throws Exception {
		if (!ndef.isWritable()) {
			throw new Exception(getResources().getString(R.string.nfc_tag_readonly));
		}
	}

	private void format(Tag tag) {
		NdefFormatable ndefFormatable = NdefFormatable.get(tag);
		// A tag that offers neither Ndef nor NdefFormatable cannot be written, and only gets a
		// toast.
		if (null == ndefFormatable) {
			Toast.makeText(this, getResources().getString(R.string.nfc_cannot_format), Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			ndefFormatable.connect();
			// Formatting writes the message in the same step, so no separate write follows.
			ndefFormatable.format(getMsg());
			Toast.makeText(this, getResources().getString(R.string.nfc_format_and_write_success), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.nfc_format_failed) + e.toString(), Toast.LENGTH_LONG).show();
		} finally {
			// The tag is closed whether formatting succeeded or not; errors on close are ignored.
			try {
				ndefFormatable.close();
			} catch (Exception ignored) {
			}
		}
	}

	private NdefMessage getMsg() {
		ByteArrayOutputStream writeStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(writeStream);
		try {
			dataOutputStream.writeInt(STOPWATCH_TAG_ID);
			// The name is trimmed first, so leading and trailing spaces are not stored; an empty
			// name writes a zero length.
			dataOutputStream.writeUTF(nameText.getText().toString().trim());
			// The record's id is empty, and its type is the MIME type shared with timer tags, so
			// one reader handles both.
			NdefMessage ndefMessage = new NdefMessage(new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
					NFCWriteTagActivity.tag_mime, new byte[0], writeStream.toByteArray()));
			// Closing after toByteArray loses nothing, because the record already holds a copy of
			// the bytes.
			dataOutputStream.close();
			writeStream.close();
			return ndefMessage;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate, so it applies to the window this call creates.
		setTheme(ThemeSettings.getTheme());
		super.onCreate(savedInstanceState);
		this.setTitle(getResources().getString(R.string.nfc_write_activity_title));
		setContentView(R.layout.nfc_write_stopwatch_tag_activity);
		// themeID true selects the actionbar colour and false the night colour.
		if (ThemeSettings.themeID) {
			StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar), false);
		} else {
			StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);
		}
		nameText = (EditText) findViewById(R.id.nfc_stopwatch_name);

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Only tech-discovered intents are caught; each inner array below is a separate
		// alternative, so a tag with any one of the four technologies matches.
		intentFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED), };
		// SINGLE_TOP makes dispatch deliver the tag to onNewIntent of this instance, and the
		// mutable flag lets the system add the tag extras to the intent.
		pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
		techs = new String[][] { new String[] { NfcA.class.getName() }, new String[] { NfcB.class.getName() },
				new String[] { NfcF.class.getName() }, new String[] { NfcV.class.getName() } };
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			Tag tag_base = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Ndef ndef = Ndef.get(tag_base);
			if (ndef != null) {
				try {
					checkPermission(ndef);
					ndef.connect();
					ndef.writeNdefMessage(getMsg());
					Toast.makeText(this, getResources().getString(R.string.nfc_write_tag_success), Toast.LENGTH_SHORT).show();
					// The activity closes only after a successful write; on failure it stays open
					// for another try.
					finish();
				} catch (Exception e) {
					Toast.makeText(this, getResources().getString(R.string.nfc_write_tag_failed) + e.toString(), Toast.LENGTH_SHORT).show();
				} finally {
					try {
						ndef.close();
					} catch (Exception ignored) {
					}
				}
			} else {
				// A tag without NDEF support is formatted instead of being written to.
				format(tag_base);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Foreground dispatch must be turned off before the activity leaves the foreground;
		// onResume turns it on again.
		nfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When NFC is off, the user is sent to the NFC settings; dispatch is still enabled so it
		// works once they return.
		if (!nfcAdapter.isEnabled()) {
			Toast.makeText(this, getResources().getString(R.string.nfc_ask_enable), Toast.LENGTH_LONG).show();
			startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
		}
		nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techs);
	}
}
