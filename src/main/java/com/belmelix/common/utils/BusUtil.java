package com.belmelix.common.utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

public class BusUtil {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Registers a subscriber once, and only when its class has @Subscribe methods, since EventBus
     * refuses a subscriber without any.
     */
    public static void registerSafely(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber) && hasSubscribeMethods(subscriber.getClass())) {
            bus.register(subscriber);
        }
    }

    /**
     * Called at teardown with the subscriber that registerSafely registered: ends its registration.
     */
    public static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    private static boolean hasSubscribeMethods(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
