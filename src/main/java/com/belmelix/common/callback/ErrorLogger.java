/*
 * Prints a throwable's stack trace and ignores null input.
 */
package com.belmelix.common.callback;

public class ErrorLogger {
    public static void logError(Throwable throwable) {
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
