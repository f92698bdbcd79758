/*
 * Stores string settings in one private SharedPreferences file named "preferences", which is
 * opened on each call through SubscriptionUtils.context.
 */
package com.belmelix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    private static final String NAME = "preferences";

    private static SharedPreferences prefs() {
        return SubscriptionUtils.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putValue(String key, String value) {
        // apply() writes to disk in the background and returns at once; reads in the same process
        // already see the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }
}
