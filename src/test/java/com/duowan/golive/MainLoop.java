/*
 * Pumps the Robolectric main looper every 10 ms and checks the condition after each pump, so
 * callbacks that background work posts back get run. It returns as soon as the condition holds and
 * fails the test after 10 seconds of wall time.
 */
package com.duowan.golive;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while background work (Room, HTTP) posts back to it, until a condition holds. */
public final class MainLoop {
    private MainLoop() {
    }

    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
