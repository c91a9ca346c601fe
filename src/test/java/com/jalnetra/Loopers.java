/*
 * Polls a condition while running the main looper, so callbacks that background threads post to it
 * get delivered. It gives up with an AssertionError once 60 seconds have passed.
 */
package com.jalnetra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until background work has called back. */
public class Loopers {
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Drains the looper once more after the condition holds, so work posted along with the
        // result also runs before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
