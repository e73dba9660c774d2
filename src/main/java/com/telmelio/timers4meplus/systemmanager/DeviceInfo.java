/*
 * Static queries about the running device: the platform SDK level, exact matches of Build.MODEL
 * against two fixed model strings, and whether the keyguard currently restricts input.
 */
package com.telmelio.timers4meplus.systemmanager;

import android.app.KeyguardManager;
import android.content.Context;

public class DeviceInfo {
    
    public static int getSysVersion() {
    	
        return android.os.Build.VERSION.SDK_INT;
    }
    
    public static boolean isKFTHWT() {
    	
    	// The match is exact and case-sensitive, so any other model string, including near
    	// variants, returns false.
    	if(android.os.Build.MODEL.equals("KFTHWI"))
    		return true;
    	
    	return false;
    }
    
    public static boolean isKindleFire() {
    	
    	if(android.os.Build.MODEL.equals("Kindle Fire"))
    		return true;
    	
    	return false;
    }
    
	public final static boolean isScreenLocked(Context c) {
		KeyguardManager myKM = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
		
		return myKM.inKeyguardRestrictedInputMode();
    }   
}
