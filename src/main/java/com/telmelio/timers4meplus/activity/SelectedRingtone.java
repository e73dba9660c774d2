/*
 * Shows a dialog for picking a ringtone for a timer or alarm, then hands the chosen value back to
 * the caller and finishes. onCreate reads timerId and isTimerOrClock from the launch extras and
 * opens one of two dialogs. onCreateDialog fills mRingtones, ArrayMusic and ManyRings from the
 * database according to the "flag" extra; the rows then start the system ringtone picker, an audio
 * content picker, or return a fixed or saved value. Picker results come back through
 * onActivityResult, and every path ends in returnToFirstAcitvity or a RESULT_CANCELED result
 * carrying only timerId.
 */
package com.telmelio.timers4meplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.StoragePermissionProvider;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.telmelio.timers4meplus.systemmanager.MyMusicManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectedRingtone extends Activity {

	private static Timers4MePlus timers4Meplus;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int SELECT_SYSTEM_RINGTONE = 1111;
	private static final int SELECT_MY_RINGTONE = 2222;
	private static final int SELECT_DEFAULT_RINGTONE = 4444;
	private static final int DIALOG = 1;
	private static final int REPEAT_TIMER_RING = 2;
	private int timerId;
	private boolean isTimerOrClock;
	private String mFlag;
	/**
	 * Saved ringtone uris in query order; index i here lines up with ArrayMusic[i] and with dialog
	 * row i + 3.
	 */
	private ArrayList<String> mRingtones = new ArrayList<String>();
	private String[] ArrayMusic;
	/**
	 * Dialog rows: the resource entries first, then the display names from ArrayMusic.
	 */
	private CharSequence[] ManyRings;
	private static final int REQUEST_CODE = 0;
	private static final String EXTRA_PERMISSIONS = "android.permission.READ_EXTERNAL_STORAGE";

	/**
	 * 创建选择活动
	 */
	private Intent createChooser(Intent clientIntent) {

		// result is the same object as clientIntent, so setPackage below changes the caller's
		// intent too.
		Intent result = clientIntent;
		PackageManager pm = getPackageManager();
		List<ResolveInfo> choosers = pm.queryIntentActivities(clientIntent, 0 /*no flags*/);
		
		if (choosers.isEmpty() == false) {
			
			for (ResolveInfo o : choosers) {
				
				ActivityInfo a = o.activityInfo;
				// The first resolved activity whose package contains the media provider name is
				// chosen; if none matches, the intent goes out unchanged and the system resolves
				// it.
				if (a.packageName.contains("android.providers.media")) {
					
					result.setPackage(a.packageName);
					return result;
				}
			}
		}
		
		return result;
	}

	/**
	 * 选择铃声来自何处 
	 * @param ringtoneUri RingtoneUri
	 */
	private void returnToFirstAcitvity(String ringtoneUri) {
		
		Intent myIntent = new Intent();
		myIntent.putExtra("ringtoneUri", ringtoneUri);
		myIntent.putExtra("timerId", timerId);
		myIntent.putExtra("isTimerOrClock", isTimerOrClock);
		
		// When this activity runs inside a parent activity, the result is set on the parent so
		// that it reaches the original caller.
		if (this.getParent() == null) {
			setResult(RESULT_OK, myIntent);
		} else {
			this.getParent().setResult(RESULT_OK, myIntent);
		}
		this.finish();
	}

	/**
	 * add ringtonesUri to mRingtones
	 */
	public void addRingtones() {
		
		timers4Meplus = (Timers4MePlus) getApplicationContext();
		// Every row adds one uri to mRingtones. Nothing clears the list first, so a second call
		// appends to the rows already loaded.
		Cursor mCursor = timers4Meplus.myDataBaseAdapter.fetchRingtoneuri();
		int ringtone;
		int counts;

		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				ringtone = mCursor.getColumnIndex("ringtoneuri");
				String r = mCursor.getString(ringtone);
				counts = mCursor.getColumnIndex("count(*)");
				mCursor.getInt(counts);
				mRingtones.add(r);

			} while (mCursor.moveToNext());
		}
		if (mCursor != null) {
			mCursor.close();
		}
		
		String[] Arraypre = getResources().getStringArray(R.array.select_ringtone);
		ArrayMusic = new String[mRingtones.size()];
		
		for (int i = 0; i < ArrayMusic.length; i++) {
			
			// Each saved uri is turned into a display name; ArrayMusic keeps the same order as
			// mRingtones.
			String musicName = MyMusicManager.getMusicName(SelectedRingtone.this, mRingtones.get(i));  
			if(!musicName.isEmpty()){ 
			     ArrayMusic[i] = musicName;
			}
			
		}
		
		// For example, with three resource entries and two saved uris, ManyRings has five rows: 0
		// to 2 from Arraypre, 3 and 4 from ArrayMusic[0] and ArrayMusic[1].
		ManyRings = new String[Arraypre.length + ArrayMusic.length];
		
		for(int j=0;j<ManyRings.length;j++){
			
			if(j<=2){
			    ManyRings[j] = Arraypre[j];
			} else{
				ManyRings[j] = ArrayMusic[j-3];
			}
		}
	}

	/**
	 * add alarmRingtonesUri to mRingtones
	 */
	public void addalerts() {
		
		timers4Meplus = (Timers4MePlus) getApplicationContext();
		// Same steps as addRingtones, but the uris come from the "alert" column of the alert
		// query.
		Cursor mCursor = timers4Meplus.myDataBaseAdapter.fetchalert();
		int alert;
		int counts;

		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				alert = mCursor.getColumnIndex("alert");
				String r = mCursor.getString(alert);
				counts = mCursor.getColumnIndex("count(*)");
				mCursor.getInt(counts);
				mRingtones.add(r);

			} while (mCursor.moveToNext());
		}
		if (mCursor != null) {
			mCursor.close();
		}
		
		String[] Arraypre = getResources().getStringArray(R.array.select_ringtone);
		ArrayMusic = new String[mRingtones.size()];
		
		for (int i = 0; i < ArrayMusic.length; i++) {
			
			String musicName = MyMusicManager.getMusicName(SelectedRingtone.this, mRingtones.get(i));  
			if(!musicName.isEmpty()){ 
			     ArrayMusic[i] = musicName;
			}
			
		}
		
		ManyRings = new String[Arraypre.length + ArrayMusic.length];
		
		for(int j=0;j<ManyRings.length;j++){
			
			if(j<=2){
			    ManyRings[j] = Arraypre[j];
			} else{
				ManyRings[j] = ArrayMusic[j-3];
			}
		}
	}

	/**
	 * 获取铃声的uri
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			
			// "Default" is the fallback value returned when the request code matches no case or
			// the chosen audio uri is null.
			String RingtoneUri = "Default";
			Uri uri = data.getData();

			switch (requestCode) {

			case SELECT_SYSTEM_RINGTONE:
				
				// The system ringtone picker returns its choice as a parcelable extra, not as the
				// intent data.
				RingtoneUri = data.getParcelableExtra
				(RingtoneManager.EXTRA_RINGTONE_PICKED_URI).toString();

				break;
			case SELECT_MY_RINGTONE:
				
				if (uri != null) {
					
					RingtoneUri = uri.toString();

				} else {
					
					Toast.makeText(this, this.getString(R.string.wrong), Toast.LENGTH_SHORT).show();
				}

				break;

			}

			returnToFirstAcitvity(RingtoneUri);
			Log.d("selectRingtone", "uri: " + RingtoneUri);
		
		} else {
		
			// If the picker was cancelled, this activity also finishes with RESULT_CANCELED, so
			// the caller gets timerId back and no uri.
			Intent i = new Intent();
			i.putExtra("timerId", timerId);
			
			this.setResult(RESULT_CANCELED, i); 
			this.finish();
		
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setTheme(ThemeSettings.getTheme());
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		timerId = bundle.getInt("timerId");
		isTimerOrClock=bundle.getBoolean("isTimerOrClock");
		
		// A timerId of 1000 opens the four-row repeat dialog instead of the list of saved
		// ringtones.
		if(timerId == 1000){

			showDialog(REPEAT_TIMER_RING);
			
		}else{
			
			showDialog(DIALOG);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		Intent i = getIntent();
		// The "flag" extra picks which table fills the list; any value other than "alarm" or
		// "timer" leaves ManyRings unset.
		mFlag = i.getStringExtra("flag");
		Log.d("flag",mFlag);
		if(mFlag.equals("alarm")){
			
			addalerts();
		}
		if(mFlag.equals("timer")){
			
			addRingtones();
		}
		Log.i("array", Arrays.toString(ManyRings));
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		
		switch (id) {
		
		case DIALOG:
			// Rows 0 to 2 are the system picker, own music and default. Rows 3 and up are saved
			// ringtones matched by position.
			dialogBuilder.setItems(ManyRings, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int item) {
					
					switch (item) {
					
					case 0:
						
						Intent intentSystem = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
						
						//ringpicker  
			            intentSystem.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);  
			            // The default and silent entries are hidden, so the picker can only return
			            // a real ringtone uri.
			            intentSystem.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);  
			            intentSystem.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
			            
			            Intent systemRingtone = createChooser(intentSystem);
						startActivityForResult(systemRingtone, SELECT_SYSTEM_RINGTONE);
						
						break;
					
					case 1:
						
						StoragePermissionProvider mProvider = new StoragePermissionProvider();
						// Without the storage permission, a request is made and the audio picker
						// opens later from onRequestPermissionsResult.
						if (!mProvider.permissionsCheck(getApplicationContext(), EXTRA_PERMISSIONS)) {
							
							mProvider.permissionsApply(SelectedRingtone.this, EXTRA_PERMISSIONS, REQUEST_CODE, true, "music");
						
						} else {
						
							Intent getMusic = new Intent(Intent.ACTION_GET_CONTENT);
							getMusic.setType("audio/*");
							Intent chooseMusic = Intent.createChooser(getMusic,getString(R.string.choose_an_app));
							startActivityForResult(chooseMusic, SELECT_MY_RINGTONE);
						
						}

						break;
					
					case 2:
						
						// "Default" is sent as the uri string itself; the caller decides what it
						// means.
						returnToFirstAcitvity("Default");
						
						break;
						
					default:
					
						int index;
						// The lookup is by row position, matching ArrayMusic and mRingtones. With no
						// match, ringUri stays null and null is returned as the uri.
						String TheName = (String) ManyRings[item];
						
						String ringUri = null;
						
						for (index = 0; index < ArrayMusic.length; index++) {
							
							if (index == item - 3) {
								
								ringUri = mRingtones.get(index);
							}

						}

						returnToFirstAcitvity(ringUri);

						break;
					
					}

					dialog.dismiss();
				}

			});

			// The Cancel button and cancelling the dialog (back or an outside tap) both end with
			// RESULT_CANCELED plus timerId.
			dialogBuilder.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					
					dialog.dismiss();
					
					Intent i = new Intent();
					i.putExtra("timerId", timerId);
					
					SelectedRingtone.this.setResult(RESULT_CANCELED, i); 
					SelectedRingtone.this.finish();
				}
			
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog){
					
					dialog.dismiss();
					
					Intent i = new Intent();
					i.putExtra("timerId", timerId);
					
					SelectedRingtone.this.setResult(RESULT_CANCELED, i); 
					SelectedRingtone.this.finish();
				}
			
				
			});
			
			break;
		
		case REPEAT_TIMER_RING:
			
			dialogBuilder.setTitle(R.string.repeat_timer_ringtone);

			// Rows 0 to 2 behave as in the main list; row 3 returns the "use_the_timer_ringtone"
			// string.
			dialogBuilder.setItems(R.array.select_repeat_ringtone, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int item) {

					switch (item) {
					
					case 0:
						
						Intent iIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			            iIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);  
			            iIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);  
			            iIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
			            
			            Intent iIntent1 = createChooser(iIntent);
						startActivityForResult(iIntent1, SELECT_SYSTEM_RINGTONE);
						
						break;

					case 1:
						
						Intent gIntent = new Intent(Intent.ACTION_GET_CONTENT);
						gIntent.setType("audio/*");
						Intent gchoose = Intent.createChooser(gIntent, getString(R.string.choose_an_app));
						startActivityForResult(gchoose, SELECT_MY_RINGTONE);
						
						break;

					case 2:
						
						returnToFirstAcitvity("Default");
						
						break;
						
					case 3:
						
						returnToFirstAcitvity("use_the_timer_ringtone");
						
						break;
					}
					dialog.dismiss();
				}

			});

			dialogBuilder.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					
					dialog.dismiss();
					
					Intent i = new Intent();
					i.putExtra("timerId", timerId);
					
					SelectedRingtone.this.setResult(RESULT_CANCELED, i); 
					SelectedRingtone.this.finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener(){
				
				public void onCancel(DialogInterface dialog){
					
					dialog.dismiss();
					
					Intent i = new Intent();
					i.putExtra("timerId", timerId);
					
					SelectedRingtone.this.setResult(RESULT_CANCELED, i); 
					SelectedRingtone.this.finish();
			    }
			});
			
			break;
		
		}

		return dialogBuilder.create();

	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back leaves the same cancelled result as the dialog's Cancel, on the parent when there
		// is one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			Intent i = new Intent();
			i.putExtra("timerId", timerId);
			
			if (this.getParent() == null) {
				
				setResult(RESULT_CANCELED, i);
			
			} else {
				
				this.getParent().setResult(RESULT_CANCELED, i);
			}
			
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	

	@Override
	protected void onPause() {
		
		super.onPause();
	}

	

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, 
			String[] permissions, int[] grantResults) {
		
		switch (requestCode) {
			
			case REQUEST_CODE: {
				
				// An empty grantResults array is treated as a denial: a toast is shown and the
				// activity finishes.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						
					Intent getMusic = new Intent(Intent.ACTION_GET_CONTENT);
					getMusic.setType("audio/*");
					Intent chooseMusic = Intent.createChooser(getMusic, 
							getString(R.string.choose_an_app));
					startActivityForResult(chooseMusic, SELECT_MY_RINGTONE);
				
				} else {
					
					Toast.makeText(this, R.string.permission_help_music, Toast.LENGTH_SHORT).show();
				    finish();
				}
				
			}
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	
}
