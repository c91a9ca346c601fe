/*
 * Checks that WakeLocker.acquire takes a wake lock that is then held, and that the static release
 * lets that same lock go. The lock is found through Robolectric's record of the latest wake lock.
 */
package com.jalnetra.wearlibrary.phone.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class WakeLockerTest {
    @Test
    public void acquireHoldsAndReleaseLetsGo() {
        WakeLocker.acquire(RuntimeEnvironment.getApplication());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        WakeLocker.release();
        assertFalse(wakeLock.isHeld());
    }
}
