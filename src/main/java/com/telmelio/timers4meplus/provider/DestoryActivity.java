/*
 * Keeps a static registry of activities so they can be finished one at a time or all at once, and
 * restarts an activity in place. Activities must be registered through addDestroyActivityToMap
 * before either destroy method can finish them.
 */
package com.telmelio.timers4meplus.provider;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// classe per la destroy delle varie activity
public class DestoryActivity {
	/**
	 * Each activity maps to itself, so the map works as a set shared by every caller.
	 */
	private static Map<Activity, Activity> destroyMap = new HashMap<Activity, Activity>();
	
	public static void addDestroyActivityToMap(Activity activity, boolean isUp){
		if(isUp){
			// When isUp is true, earlier registrations are dropped and the map holds only this
			// activity.
			destroyMap = new HashMap<Activity, Activity>();
		}
		destroyMap.put(activity, activity);
	}
	
	public static void destroyActivity(Activity activity){
		Set<Activity> ks = destroyMap.keySet();
        if(ks.size() > 0){
            for(Activity activityKey:ks){
            	if(activity.equals(activityKey)){
            		  // Only a registered activity is finished; an unregistered one is left
            		  // running.
            		  destroyMap.get(activityKey).finish();
            	  }
            	}
        }
	}
	
	public static void destroyActivityALL(){
		Set<Activity> ks = destroyMap.keySet();
        if(ks.size() > 0){
            for(Activity activityKey:ks){
                  // Entries are not removed after finish, so the map keeps references to finished
                  // activities.
                  destroyMap.get(activityKey).finish();
        	}
        }
	}
	
	public static void restartActivity(Activity activity){
		Intent intent = new Intent();
		intent.setClass(activity, activity.getClass());
		activity.startActivity(intent);
		// Zero animation ids make the relaunch look instant before the old instance finishes.
		activity.overridePendingTransition(0,0);
		activity.finish();
	}
}
