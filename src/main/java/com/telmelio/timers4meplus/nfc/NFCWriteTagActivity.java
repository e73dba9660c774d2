/*
 * Writes a timer's ID and total time onto an NFC tag as one MIME-typed NDEF record. onCreate loads
 * the alarm named by the launch intent and prepares a foreground-dispatch setup. onResume enables
 * that setup and onPause disables it, so while the screen is visible, tag discoveries come back to
 * this same activity through onNewIntent. There, tags that already support NDEF are checked for
 * writability and written directly. Other tags go to format, which formats them with the same
 * message built by getMsg. A successful direct write closes the activity.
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
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class NFCWriteTagActivity extends Activity {
	NfcAdapter nfcAdapter;
	PendingIntent pendingIntent;
	IntentFilter[] intentFilters;
	String[][] techs;
	AlarmInfo alarmInfo;
	

	
	/**
	 * Raw bytes placed in the type field of the record that getMsg builds.
	 */
	public static final byte[] tag_mime={97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 47, 116, 105, 109, 101, 114, 115, 52, 109, 101, 46, 110, 102, 99, 100, 97, 116, 97};
	/**
	 * check if the discovered tag is writable or not
	 * @param ndef tag
	 * @throws Exception if the tag is not writable
	 */
	private void checkPermission(Ndef ndef) throws Exception{
		// Runs before connect in onNewIntent, so a read-only tag is reported through the catch
		// there with the localized message instead of failing during the write.
		if (!ndef.isWritable()){
			throw new Exception(getResources().getString(R.string.nfc_tag_readonly));
		}
	}
	/**
	 * Reached only for tags without NDEF support. Formatting and writing happen in one call, so
	 * success means the message is already on the tag. The connection is closed in finally even
	 * when connect fails.
	 */
	private void format(Tag tag){
		NdefFormatable ndefFormatable=NdefFormatable.get(tag);
		if (null==ndefFormatable){
			Toast.makeText(this, getResources().getString(R.string.nfc_cannot_format),Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			ndefFormatable.connect();
			ndefFormatable.format(getMsg());
			Toast.makeText(this, getResources().getString(R.string.nfc_format_and_write_success),Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.nfc_format_failed)+e.toString(),Toast.LENGTH_LONG).show();
			
		} finally {
			try { ndefFormatable.close(); } catch (Exception ignored) { }
		}
		
		
	}
	/**
	 * The payload is eight bytes: the ID, then the total time, each a big-endian four-byte int.
	 * For example, ID 3 and time 90 give 00 00 00 03 00 00 00 5A. The record ID is empty, and any
	 * exception yields null.
	 */
	private NdefMessage getMsg(){
		ByteArrayOutputStream writeStream=new ByteArrayOutputStream();
		DataOutputStream dataOutputStream=new DataOutputStream(writeStream);
		try{
			dataOutputStream.writeInt(alarmInfo.getID());
			dataOutputStream.writeInt(alarmInfo.getTotalTime());
			NdefMessage ndefMessage=new NdefMessage(new NdefRecord(NdefRecord.TNF_MIME_MEDIA, tag_mime, new byte[0], writeStream.toByteArray()));
			dataOutputStream.close();
			writeStream.close();
			return ndefMessage;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(getResources().getString(R.string.nfc_write_activity_title));
		// The theme is set before setContentView so the inflated layout picks it up.
		setTheme(ThemeSettings.getTheme());
		setContentView(R.layout.nfc_write_tag_activity);
		if(ThemeSettings.themeID)
		{
		StatusBarCompat.setStatusBarColor(NFCWriteTagActivity.this, getResources().getColor(R.color.actionbar), false);
		}else{
		StatusBarCompat.setStatusBarColor(NFCWriteTagActivity.this, getResources().getColor(R.color.actionbar_night), false);
		}
		// The ID arrives as a string extra and is parsed as an int. A missing extra or an unknown
		// alarm stops the activity with an exception.
		String id=getIntent().getStringExtra("AlarmInfoId");
		
		if (id==null){
			throw new RuntimeException("Should not create without extra");
		}
		
		alarmInfo=new TimerManager(this).getAlarmInfo(Integer.parseInt(id));
		if (alarmInfo==null){
			throw new RuntimeException("Write What?");
		}
		
		nfcAdapter=NfcAdapter.getDefaultAdapter(this);
		intentFilters = new IntentFilter[] {
	            new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
        };
       
		// Relaunches this same activity with SINGLE_TOP, so tag intents land in onNewIntent rather
		// than in a new instance. It is mutable so the system can add the tag extras.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        // Each inner array is one alternative, so a tag matches if it supports any one of NfcA,
        // NfcB, NfcF or NfcV.
        techs = new String[][] { new String[] { NfcA.class.getName() },
                new String[] { NfcB.class.getName() },
                new String[] { NfcF.class.getName() },
                new String[] { NfcV.class.getName() } };
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED)){
			Tag tag_base=intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			Ndef ndef=Ndef.get(tag_base);
			if (ndef!=null){
				try{
					checkPermission(ndef);
					ndef.connect();
					ndef.writeNdefMessage(getMsg());
					Toast.makeText(this, getResources().getString(R.string.nfc_write_tag_success),Toast.LENGTH_SHORT).show();
					// The return still runs the finally block, which closes the connection.
					finish();
					return;
				}catch(Exception e){
					Toast.makeText(this, getResources().getString(R.string.nfc_write_tag_failed)+e.toString(),Toast.LENGTH_SHORT).show();
				} finally {
					try { ndef.close(); } catch (Exception ignored) { }
				}
				
				
			}
			else{
				format(tag_base);
			}
			
			
			
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Dispatch is turned off whenever the activity leaves the foreground, pairing with the
		// enable call in onResume.
		nfcAdapter.disableForegroundDispatch(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// With NFC off, the user is sent to settings, but dispatch is still enabled afterwards.
		if (!nfcAdapter.isEnabled()){
			Toast.makeText(this, getResources().getString(R.string.nfc_ask_enable),Toast.LENGTH_LONG).show();
			startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
		}
		nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techs);
	}
	
	

}
