package com.telmelio.timers4meplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.nfc.NFCWriteStopwatchTagActivity;
import com.telmelio.timers4meplus.provider.AlarmInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The launcher entry. It shows nothing: it opens the start page chosen in the general settings
 * ("start_display": 0 timers, 1 alarm clock, 2 stopwatch, 3 log) and finishes. It also reads the
 * NFC tags the app writes (MIME application/timers4me.nfcdata): a timer tag (timer id, then its
 * total time) starts that timer and opens the timer list; a stopwatch tag (the id -2, then a name)
 * hands the name to StopWatch, which starts or stops.
 */
public class StartPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) && readTag(intent)) {
            finish();
            return;
        }
        int page = getSharedPreferences(Timers4MePlus.PREFS_NAME, 0).getInt(Preferences.START_UP_PAGE, 0);
        Class<?> target;
        switch (page) {
            case 1:
                target = AlarmClock.class;
                break;
            case 2:
                target = StopWatch.class;
                break;
            case 3:
                target = TimerLog.class;
                break;
            default:
                target = AlarmList.class;
                break;
        }
        open(new Intent(this, target));
        finish();
    }

    /**
     * The flags bring back a copy of the page that is already open instead of stacking another.
     */
    private void open(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Acts on the first record of the tag. Returns false when the intent holds no readable record.
     */
    private boolean readTag(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0) {
            return false;
        }
        NdefRecord[] records = ((NdefMessage) messages[0]).getRecords();
        if (records.length == 0) {
            return false;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(records[0].getPayload()));
        try {
            int id = in.readInt();
            if (id == NFCWriteStopwatchTagActivity.STOPWATCH_TAG_ID) {
                String name = in.readUTF();
                Intent stopwatch = new Intent(this, StopWatch.class);
                stopwatch.putExtra("read_tag", true);
                stopwatch.putExtra("stopwatchName", name);
                open(stopwatch);
            } else {
                // The total time follows the id; the timer's own row holds the length it runs.
                in.readInt();
                TimerManager timerManager = new TimerManager(this);
                AlarmInfo alarmInfo = timerManager.getAlarmInfo(id);
                if (alarmInfo == null) {
                    Toast.makeText(this, getString(R.string.timer_missing), Toast.LENGTH_LONG).show();
                } else {
                    timerManager.startTimer(id);
                    Toast.makeText(this, alarmInfo.getMessage() + " " + getString(R.string.start_timer),
                            Toast.LENGTH_SHORT).show();
                }
                open(new Intent(this, AlarmList.class));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
