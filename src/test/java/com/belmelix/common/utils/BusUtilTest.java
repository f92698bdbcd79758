/*
 * Checks two utilities under Robolectric: BusUtil's EventBus wrapper, where registering twice
 * still delivers an event once, unregistering stops delivery, and an object with no subscriber
 * methods is never registered; and UrlUtils' parameter appending and http rewriting.
 */
package com.belmelix.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusUtilTest {

    public static class Listener {
        int received;

        @Subscribe
        public void on(String event) {
            received++;
        }
    }

    public static class SubListener extends Listener {
    }

    @Test
    public void registersOnceOnlySubscribersAndTeardownEndsIt() {
        // A subclass is used so the inherited @Subscribe method must be found; the second
        // registerSafely must not cause a second delivery.
        Listener listener = new SubListener();
        BusUtil.registerSafely(listener);
        BusUtil.registerSafely(listener);
        BusUtil.post("one");
        assertEquals(1, listener.received);

        BusUtil.unregister(listener);
        assertFalse(EventBus.getDefault().isRegistered(listener));
        BusUtil.post("two");
        assertEquals(1, listener.received);

        Object plain = new Object();
        BusUtil.registerSafely(plain);
        assertFalse(EventBus.getDefault().isRegistered(plain));
        // Unregistering an object that was never registered must not throw.
        BusUtil.unregister(plain);
    }

    @Test
    public void appendParamAddsAMissingParameterOnly() {
        // The parameter goes before the fragment, an existing parameter of that name is left
        // unchanged, and a string that is not a URL comes back as it was.
        assertEquals("http://h/p?a=1&token=t#top", UrlUtils.appendParam("http://h/p?a=1#top", "token", "t"));
        assertEquals("http://h/p?token=t", UrlUtils.appendParam("http://h/p", "token", "t"));
        assertEquals("http://h/p?token=x", UrlUtils.appendParam("http://h/p?token=x", "token", "t"));
        assertEquals("not a url", UrlUtils.appendParam("not a url", "token", "t"));
        assertTrue(UrlUtils.toHttp("https://h").startsWith("http://"));
    }
}
