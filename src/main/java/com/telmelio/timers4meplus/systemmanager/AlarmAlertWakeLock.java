package com.telmelio.timers4meplus.systemmanager;

import android.content.Context;
import android.os.PowerManager;

/**
 * The wake locks of the ringing and settings screens. The locks are static, so a lock taken in a
 * receiver is released by the screen it starts. Acquiring a lock that is already held does
 * nothing, and release() may be called when nothing is held.
 */
public class AlarmAlertWakeLock {

    private static final String TAG = "Timers4MePlus:AlarmAlertWakeLock";
    /**
     * The CPU lock is only a bridge from the receiver to the alert screen.
     */
    private static final long CPU_WAKE_LOCK_TIMEOUT = 60 * 1000L;

    private static PowerManager.WakeLock sCpuWakeLock;
    private static PowerManager.WakeLock sScreenWakeLock;

    public AlarmAlertWakeLock() {
    }

    @SuppressWarnings("deprecation")
    public static synchronized void acquireScreenWakeLock(Context context) {
        if (sScreenWakeLock != null && sScreenWakeLock.isHeld()) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sScreenWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
        sScreenWakeLock.acquire();
    }

    public static synchronized void acquireCpuWakeLock(Context context) {
        if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        sCpuWakeLock.acquire(CPU_WAKE_LOCK_TIMEOUT);
    }

    public static synchronized void release() {
        if (sCpuWakeLock != null) {
            if (sCpuWakeLock.isHeld()) {
                sCpuWakeLock.release();
            }
            sCpuWakeLock = null;
        }
        if (sScreenWakeLock != null) {
            if (sScreenWakeLock.isHeld()) {
                sScreenWakeLock.release();
            }
            sScreenWakeLock = null;
        }
    }
}
