/*
 * Wraps a runtime broadcast receiver around the close-system-dialogs broadcast and turns its
 * reason extra into listener calls. mReceiver doubles as the watching flag: non-null means
 * registered, which is what lets startWatch and stopWatch return early on repeated calls. The
 * receiver is registered on the context given to the constructor, and stopWatch unregisters it
 * from that same context.
 */
package com.telmelio.timers4meplus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Reports the Home key (and the recent-apps key as a long press) from the system's
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcast. startWatch may be called again while watching, and
 * stopWatch while not watching.
 */
public class HomeWatcher {

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    /**
     * The extra key and the reason values read from that broadcast; any other reason is ignored.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

    private final Context mContext;
    private final IntentFilter mFilter;
    /**
     * May be set or replaced at any time, even while watching; with none set, broadcasts are
     * dropped.
     */
    private OnHomePressedListener mListener;
    private InnerReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new InnerReceiver();
        // RECEIVER_EXPORTED is needed because the broadcast is sent by the system, outside this
        // app.
        ContextCompat.registerReceiver(mContext, mReceiver, mFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    public void stopWatch() {
        if (mReceiver == null) {
            return;
        }
        mContext.unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                return;
            }
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // A broadcast without a reason, or arriving before a listener is set, triggers
            // nothing.
            if (reason == null || mListener == null) {
                return;
            }
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                mListener.onHomePressed();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)
                    || SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
