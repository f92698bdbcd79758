/*
 * Holds one shared Gson with default settings; Gson instances can be shared across threads.
 */
package com.belmelix.common.utils;

import com.google.gson.Gson;

public class GsonUtils {
    public static final Gson gson = new Gson();
}
