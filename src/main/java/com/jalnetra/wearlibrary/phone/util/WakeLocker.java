/*
 * Holds one process-wide wake lock that turns the screen on, dimmed, when taken. acquire and
 * release share the static wakeLock field. acquire builds and takes a lock only while the field is
 * null, so repeated acquire calls leave one lock held and one release frees it. Exceptions in
 * either method are printed and then swallowed.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.content.Context;
import android.os.PowerManager;

import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

@ClassMetadata(clazz=1593570360521592084L,container=1593570360521592084L,user=true)
public class WakeLocker {static {RT.onClassInit(WakeLocker.class);}
	
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;

	@FieldMetadata(field=-3954188631399479064L)
	private static PowerManager.WakeLock wakeLock;
	
	@MethodMetadata(method=1774408700034688204L)
	public WakeLocker() {try{if($ON_ENTER_TOGGLE)RT.onEnter(554680041223765933L,null);
	}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,554680041223765933L,null);throw e;}
	}
	
	@MethodMetadata(method=1318408211283982875L)
	public static void acquire(Context context) {try{if($ON_ENTER_TOGGLE)RT.onEnter(-81905651599978968L,null,context);
		try {
			if(wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				// ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken, instead of only
				// keeping it from going off. The lock is taken with no timeout, so it stays held
				// until release.
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WakeLock");
				wakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,-81905651599978968L,null,context);throw e;}
	}
	
	@MethodMetadata(method=-874110709539727617L)
	public static void release() {try{if($ON_ENTER_TOGGLE)RT.onEnter(1304713427988104596L,null);
		try {
			if(wakeLock != null) wakeLock.release(); 
			// Clearing the field lets the next acquire build a fresh lock.
			wakeLock = null;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,1304713427988104596L,null);throw e;}
	}
}
