package com.belmelix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityUtils {

    public static void startActivity(Context context, Class<? extends Activity> clazz) {
        startActivityWithIntent(context, new Intent(context, clazz));
    }

    /**
     * A context that is not an Activity starts the screen in a new task.
     */
    public static void startActivityWithIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
