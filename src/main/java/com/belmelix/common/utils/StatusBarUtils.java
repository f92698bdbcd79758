/*
 * Styles the status bar: dark icons from Android 6.0 and a solid colour from Android 5.0. On older
 * versions these calls do nothing, and applyDarkStatusBar reports this by returning 0.
 */
package com.belmelix.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Asks for dark status bar icons. Returns 1 when the system applied them, 0 when it can't
     * (before Android 6.0).
     */
    public static int applyDarkStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        View decor = activity.getWindow().getDecorView();
        // OR-ing the flag in keeps the other system UI flags already set on the decor view.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return 1;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Below Android 5.0 this method changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag is cleared and the bar-backgrounds flag is added; without both,
            // the window does not paint the chosen colour behind the status bar.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
