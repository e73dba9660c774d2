/*
 * Handles the platform's set-timer voice intent by starting a countdown of the requested length
 * under a fixed voice-action label, then closing. onCreate builds an AlarmInfo from the timer
 * preferences and reuses the ID of the first stopped timer with that label, or keeps -1 for a new
 * one. It forces the status to ACTIVE and saves through saveItem and saveTimer. Those insert or
 * update the row, drive TimerManager and publish the status to the application object. The ID is
 * then recorded through ThrowAwayAlarm; onResume finishes at once and onStop opens AlarmList when
 * its mInstance is null.
 */
package com.telmelio.timers4meplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.ThrowAwayAlarm;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.dialog.DialogAdapter;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.AlarmStatusInfo;
import com.telmelio.timers4meplus.publicfunction.EnumManager;
import com.telmelio.timers4meplus.publicfunction.PublicFunction;

public class VoiceActionSetTimerActivity extends Activity {

    /* App Indexing 使用的 Uri */

    private static final Uri mUrl = Uri.parse("http://com.telmelio.timers4meplus");

    /* 公用編號:鬧鐘或計時器 (0:鬧鐘;1:計時器) */
    public static int throwAwayMark = 1;
    private GoogleApiClient mClient;
    private String mDescription;
    private String mLabel;
    private String mTitle;
    private int mTotalTimer;
    /**
     * -1 means no stopped timer with the label was found; saveTimer then replaces it with the
     * inserted row's ID.
     */
    private int mId = -1;
    AlarmInfo mAlarmInfo = null;
    private TimerManager mTimerManager;

    private Timers4MePlus timers4MePlus;
    private int[] throwAwayTimerList = new int[50];
    private SharedPreferences mSharedPreferences;
    /**
     * Holds the last row read during the lookup; only its status and ID are used.
     */
    AlarmInfo mAlarmInfoBefore;
    
    
    
    /**
     * A zero length shows an error dialog and stores nothing; EXTRA_LENGTH 0 passes onCreate's -1
     * check and ends here. Otherwise saveTimer runs first, and this call then writes mAlarmInfo's
     * remain time and status after the write inside saveTimer.
     */
    private void saveItem() {
        if (mAlarmInfo.getTotalTime() == 0) {
            
            new DialogAdapter(this).createDialog(getString(R.string.time_is_null), R.string.ok);
            
        } else {
            
            saveTimer();
            timers4MePlus.myDataBaseAdapter.setAlarmRemainTimeAndStatus(mAlarmInfo);

        }
    }

    /**
     * The volume fraction is scaled to 0 to 100 (0.5 gives 50) and the snooze time by 60 (5 gives
     * 300). Repeat times is 0, which decides the task-timer branches in saveTimer.
     */
    private AlarmInfo setNewAlarmInfo() {

    	AlarmInfo newTimerInfo = new AlarmInfo();
        newTimerInfo.setTotalTime(mTotalTimer);
        newTimerInfo.setCategory(timers4MePlus.getCategoryById(EnumManager.EnumCategory.TIMER.getValue()));
        newTimerInfo.setRepeatTimes(0);
        // Overwritten with mLabel below, so the stored message is the same label passed to
        // fetchTimerDataByTarget.
        newTimerInfo.setMessage(EnumManager.EnumCategory.TIMER.getLocalCategoryName(VoiceActionSetTimerActivity.this));
        newTimerInfo.setRingtoneUri(mSharedPreferences.getString("ringtone_uri", "Default"));
        newTimerInfo.setVibrate(mSharedPreferences.getBoolean("viberate_staus", true));
        // onCreate sets ACTIVE afterwards, so this preference does not change voice-set timers.
        newTimerInfo.setAlarmStatus((mSharedPreferences.getBoolean("active_status", true) ? EnumManager.AlarmStatus.ACTIVE : EnumManager.AlarmStatus.STOP));
        newTimerInfo.setLabelColor(-1);
        newTimerInfo.setTriggerMode(0);
        newTimerInfo.setVolume((int) (mSharedPreferences.getFloat("volume", 0.50f) * 100.0f));
        newTimerInfo.setRingDuration(mSharedPreferences.getInt("ringtone_duration", 60));
        newTimerInfo.setSnoozeDuration(60 * mSharedPreferences.getInt("snooze_duration_time", 5));
        newTimerInfo.setRingInSilent(mSharedPreferences.getBoolean("ring_in_silent_mode", true));
        newTimerInfo.setRingInPhoneCall(mSharedPreferences.getBoolean("alarm_in_phone_call", true));
        newTimerInfo.setReadLableInRing(mSharedPreferences.getBoolean("text_to_speech", true));
        newTimerInfo.setRingFadeIn(mSharedPreferences.getBoolean("timer_ring_fade_in", true));
        newTimerInfo.setRingLed(mSharedPreferences.getBoolean("flashesLedWhenAlarm", true));

        newTimerInfo.setEarlyRing(mSharedPreferences.getLong("timer_clock_early_ring", 0));
        newTimerInfo.setSnoozeCount(mSharedPreferences.getInt("timer_clock_snooze_count", AlarmInfo.SNOOZE_COUNT));
        
        newTimerInfo.setMessage(mLabel);
        return newTimerInfo;
    }


    public Action getAction() {
        Thing object = new Thing.Builder()
                .setName(mTitle)
                .setDescription(mDescription)
                .setUrl(mUrl)
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    /**
     * Takes the highest ID after the insert as the new row's ID, so no other insert may come
     * between these two calls. An ACTIVE timer is started with its total time before the ID is
     * stored on the info.
     */
    public int insertData(AlarmInfo setAlarmInfo) {
        timers4MePlus.myDataBaseAdapter.insertData(setAlarmInfo);

        int MaxID = timers4MePlus.myDataBaseAdapter.getMaxID();
        if (setAlarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE) {
            mTimerManager.startAlarm(MaxID, setAlarmInfo.getTotalTime());
        }
        setAlarmInfo.setID(MaxID);
        return MaxID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        /*
         * 設定 mSharedPreferences 
         */
        mSharedPreferences = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        /*
         * 取得 指標到 application Timers4MePlus 
         */
        timers4MePlus = ((Timers4MePlus) getApplicationContext());
        /*
         * 建立 TimerManager 來操作 timer 
         */
        mTimerManager = new TimerManager(this);


        mTitle = getString(R.string.set_timer_send_message_title);
        mDescription = getString(R.string.set_timer_send_message_description);

        mLabel = getResources().getString(R.string.google_voice_action_set_Timer);


        // EXTRA_LENGTH is in seconds in the platform API; -1 marks a missing extra.
        mTotalTimer = getIntent().getIntExtra(AlarmClock.EXTRA_LENGTH, -1);
        
        /*
         * 沒時間就直接回到 Google 語音系統
         */
        if (mTotalTimer == -1) {
        	finish();        	
        	return;
        }
        
        /*
         * 依偏好設定建立新的 alarmInfo 
         */
        mAlarmInfo = setNewAlarmInfo();
        
        
        // Timers with this label that are not in STOP state are still running or paused and are
        // skipped; the first stopped one is reused.
        Cursor cursor = timers4MePlus.myDataBaseAdapter.fetchTimerDataByTarget(mLabel);
        
        try {
        	
        	if (cursor != null) {
        		
                cursor.moveToFirst();
                
                for (int i = 0; i < cursor.getCount(); i++) {

    	    		mAlarmInfoBefore = 
    	    				new AlarmInfo(this, cursor);
    	    		
    				/*
    				 * 檢查 cursor 的 item 是否為停止狀態 
    				 */
    		        if (!(EnumManager.AlarmStatus.STOP.equals(mAlarmInfoBefore
    		                .getAlarmStatus()))) {

    		        	mId = -1;
    		        	cursor.moveToNext();
    		        	
    		        } else {
    		        	
        	        	mId = mAlarmInfoBefore.getID();
        	        	break;
		        	}
            	}
	    		
        	} else {
        		mId = -1;
        	}
                
    	} catch (Exception e) {
    		
    		e.printStackTrace();
    		
    	} finally {
    		
            if (cursor != null) {
                cursor.close();
            }
            
    	}
        
		// -1 sends saveTimer down the insert path.
		mAlarmInfo.setID(mId);
		
		
		// Forced ACTIVE so that saveTimer sets the start and end times and starts the countdown.
		mAlarmInfo.setAlarmStatus(EnumManager.AlarmStatus.ACTIVE);
		
        saveItem();


        
        // Runs after saveItem so a new timer's inserted ID is recorded; for a zero length nothing
        // was saved and mId is still the looked-up ID or -1.
        ThrowAwayAlarm throwAwayAlarm = new ThrowAwayAlarm(mSharedPreferences, throwAwayMark);
        throwAwayTimerList = throwAwayAlarm.getThrowAwayAlarmList();
        throwAwayAlarm.saveThrowAwayAlarm(mId, throwAwayTimerList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // No layout is shown; the activity closes once resumed.
        finish();
    }
    

    /* Connect the Google API client and start App Indexing */
    
    @Override
    public void onStart() {
        super.onStart();
        mClient.connect();
        AppIndex.AppIndexApi.start(mClient, getAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(mClient, getAction());
        mClient.disconnect();
        
        if (AlarmList.mInstance == null) {
        	Intent i = new Intent(this, AlarmList.class);
        	startActivity(i);
        }
        
    }
    
    /**
     * For an ACTIVE or PAUSE timer it sets the times, with predicted and planned end equal to
     * start plus total and remain equal to total. It then inserts when the ID is -1, or restarts
     * and updates the existing row. Last, it publishes an AlarmStatusInfo with start and end in
     * milliseconds.
     */
    protected void saveTimer() {
        long start = System.currentTimeMillis();
        int start_valid_sec = PublicFunction.longMillSecondToInt(start);


        if (mAlarmInfo.getAlarmStatus().equals(EnumManager.AlarmStatus.ACTIVE) || mAlarmInfo.getAlarmStatus().equals(EnumManager.AlarmStatus.PAUSE)) {
            mAlarmInfo.setAlarmStatus(EnumManager.AlarmStatus.ACTIVE);
            mAlarmInfo.setStartTime(start_valid_sec);
            mAlarmInfo.setPredictEndTime(start_valid_sec + mAlarmInfo.getTotalTime());
            mAlarmInfo.setPlanedEndTime(mAlarmInfo.getPredictEndTime());
            mAlarmInfo.setRemainTime(mAlarmInfo.getTotalTime());
            Toast.makeText(this, R.string.start, Toast.LENGTH_SHORT).show();
        }

        if (mAlarmInfo.getAlarmStatus().equals(EnumManager.AlarmStatus.STOP)) {

            Toast.makeText(this, R.string.save, Toast.LENGTH_SHORT).show();
        }

        // With repeat times 0 from setNewAlarmInfo the inner block is skipped; the start time is
        // reset to the current epoch seconds before the insert.
        if (mAlarmInfo.getID() == -1) {


            if (mAlarmInfo.getRepeatTimes() > 1) {
                mAlarmInfo.setTaskTimer(1);
                mAlarmInfo.setCurrentBound(1);
            }
            mAlarmInfo.setStartTime(System.currentTimeMillis() / 1000);


            mId = insertData(mAlarmInfo);

            mTimerManager.updateTaskTimerByAlarmInfo(mAlarmInfo, mAlarmInfo.getRepeatTimes(), mSharedPreferences);

        } else {

            // Existing timer: restarted by ID, then its row overwritten; repeat times 0 selects
            // updateTaskTimerByAlarmInfo below.
            mTimerManager.startTimer(mAlarmInfo.getID());

            timers4MePlus.myDataBaseAdapter.updateData(mAlarmInfo);

            if (mAlarmInfo.getRepeatTimes() == 1) {
                mTimerManager.insertTaskTimer(mAlarmInfo, mAlarmInfo.getRepeatTimes(), mSharedPreferences);
            } else {
                mTimerManager.updateTaskTimerByAlarmInfo(mAlarmInfo, mAlarmInfo.getRepeatTimes(), mSharedPreferences);
            }
        }



        // End in milliseconds, e.g. 300 s started at 1,000,000 ms ends at 1,300,000 ms. mId is the
        // inserted ID for a new timer and the reused ID otherwise.
        long end = 1000 * mAlarmInfo.getTotalTime() + start;

        AlarmStatusInfo item = new AlarmStatusInfo(mId, mAlarmInfo.getAlarmStatus(), start, end, mAlarmInfo.getTotalTime(), mAlarmInfo.getMessage());
        timers4MePlus.putAlarmStatusInfo(item);
        timers4MePlus.resetAlarmStatusInfo(mAlarmInfo.getID(), mAlarmInfo.getTotalTime());
        // Stores STOP with the full total; saveItem writes mAlarmInfo again after this method
        // returns.
        timers4MePlus.myDataBaseAdapter.setAlarmRemainTimeAndStatus(new AlarmInfo(mAlarmInfo.getID(), mAlarmInfo.getTotalTime(), System.currentTimeMillis() / 1000, EnumManager.AlarmStatus.STOP));



        mTimerManager.resetAlarmCurrentTimes(mAlarmInfo.getID(), 1);
        mTimerManager.updateTaskTimerByParentId(mAlarmInfo.getID());


    }

}
