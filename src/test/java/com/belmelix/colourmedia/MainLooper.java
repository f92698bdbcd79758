/*
 * Drives Robolectric's paused main looper from the test thread until a condition holds. until
 * idles the looper, polls a callable and retries every 20 ms up to a deadline, and nextActivity
 * uses it to wait for the next started activity intent.
 */
package com.belmelix.colourmedia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Runs the paused main looper while work on other threads (network, Rx timers) finishes. */
public final class MainLooper {
    private MainLooper() {
    }

    public static <T> T until(long millis, Callable<T> result) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.call();
            // Null and Boolean.FALSE both mean not yet, so a Boolean check can be polled as well
            // as a value.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                fail("nothing came within " + millis + " ms");
            }
            Thread.sleep(20);
        }
    }

    /** The next activity the app starts, waiting for it. */
    public static Intent nextActivity(long millis) throws Exception {
        return until(millis, new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        });
    }
}
