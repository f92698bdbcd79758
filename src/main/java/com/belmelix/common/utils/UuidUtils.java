package com.belmelix.common.utils;

import java.util.UUID;

public class UuidUtils {
    private static final String KEY = "INSTALL_UUID";

    /**
     * One id per install: made on first use and kept in the preferences.
     */
    public static String getUuid() {
        String uuid = PreferenceUtils.getString(KEY, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            PreferenceUtils.putValue(KEY, uuid);
        }
        return uuid;
    }
}
