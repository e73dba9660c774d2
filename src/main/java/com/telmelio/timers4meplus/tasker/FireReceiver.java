/*
 * Carries out the plugin action when it fires. It reads the JSON selection from the plugin bundle
 * and starts every listed timer when the stored type is START. For any other type, it resets each
 * listed timer, updates its child task timers and writes a log record of the run. The type comes
 * only from the JSON, because null is passed as the fallback.
 */
package com.telmelio.timers4meplus.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telmelio.timers4meplus.TimerManager;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.AlarmInfo;
import com.telmelio.timers4meplus.provider.TimerLogInfo;
import com.telmelio.timers4meplus.publicfunction.Log;

import java.util.Date;

/*
 * 目前支援兩種不同的定時器類型的Ctrl。
 * START:	開始所選中的多個定時器
 * STOP:	停止所選中的多個定時器
 */
public class FireReceiver extends BroadcastReceiver {

	/**
	 * This is set on every onReceive before setEnable uses it.
	 */
	private Context context;

	/**
	 * 將timerInfo轉成TimerLogInfo物件
	 * 
	 * @param timerInfo
	 *            某一timerInfo的資訊
	 * @return 轉換後的TimerLogInfo物件
	 */
	public static TimerLogInfo convertTimerInfoToLogObject(AlarmInfo timerInfo) {

		long now = System.currentTimeMillis();

		TimerLogInfo logInfo = new TimerLogInfo();

		logInfo.setTimerID(timerInfo.getID());
		logInfo.setIconUri(timerInfo.getIconUri());
		logInfo.setCategoryId(timerInfo.getCategory().getId());
		logInfo.setLabelColor(timerInfo.getLabelColor());
		logInfo.setTimerLabel(timerInfo.getMessage());
		// Timer times are held in seconds, hence the ×1000 for Date and the conversion of now to
		// seconds below.
		logInfo.setStartTimestamp(new Date(timerInfo.getStartTime() * 1000L));
		logInfo.setEndTimestamp(new Date(now));
		logInfo.setPlannedDuration(timerInfo.getTotalTime());
		long now_to_second = now / 1000;
		// All durations are in seconds. For example, with start 1000, total 300, predicted end
		// 1360 and now 1400, the snooze is 40 and the paused time is 1360 − 1000 − 300 = 60.
		logInfo.setSnoozeDuration((int) (now_to_second - timerInfo.getPredictEndTime()));
		logInfo.setDismissDuration((int) (now_to_second - timerInfo.getLastUsedTime()));
		logInfo.setPausedTime(
				(int) (timerInfo.getPredictEndTime() - timerInfo.getStartTime() - timerInfo.getTotalTime()));
		return logInfo;
	}

	/**
	 * 根據資訊啟動或重設指定Timer
	 * 
	 * @param timerID
	 *            Timer的ID
	 * @param enable
	 *            在設定定時器的時候，要reset 還是start這個定時器
	 */
	private void setEnable(int timerID, boolean enable) {

		TimerManager timerManager = new TimerManager(context);
		AlarmInfo alarmInfo = timerManager.getAlarmInfoHaveStartTime(timerID);

		// A null lookup skips this id after logging, so one bad id does not stop the others.
		if (alarmInfo == null) {
			Log.e("Invaild timerID");
			return;
		}
		if (enable) {
			timerManager.startTimer(timerID);
		} else {
			// 把timer reset
			timerManager.resetAlarm(timerID, alarmInfo.getTotalTime());
			// 把count reset
			timerManager.resetAlarmCurrentTimes(timerID, 1);
			timerManager.updateTaskTimerByParentId(timerID);
			// 將定時器的資訊寫進記錄檔資料庫
			TimerLogInfo logInfo = convertTimerInfoToLogObject(alarmInfo);
			// The log record is built from alarmInfo, which was fetched before the resets above.
			Timers4MePlus.timers4meplus.myDataBaseAdapter.insertTimerLogInfo(logInfo);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		Bundle bungle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

		ChangesData changes = new ChangesData(bungle.getString(EditAbstractActivity.TIMERS4MEPLUS_TAKER_CHANGES),
				null);
		Log.e("Receive:" + changes.toString());
		for (int id : changes.getALL()) {
			// Any type other than START, including null, takes the reset path. Text without a
			// valid type yields no ids, so the loop does nothing.
			setEnable(id, changes.getType() == ChangesData.ChangesDataType.START);
		}
	}

}
