/*
 * Activity base that keeps static references to the most recently created activity and to the one
 * on top, and calls onFirstResume once per instance. Each resume takes the top slot and each
 * destroy frees any slot the instance holds, so getTopActivity may return null.
 */
package com.belmelix.common.base;

import android.os.Bundle;

public class CoreActivity extends android.support.v7.app.AppCompatActivity{

    private static CoreActivity topActivity;
    private static CoreActivity rootActivity;
    private boolean resumed;
    private boolean resumeHandled;
    protected boolean needsInit = true;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootActivity = this;
        // A newly created activity takes the top slot only if the slot is empty or its holder is
        // finishing; otherwise it waits for its own onResume.
        if (topActivity == null || topActivity.isFinishing()) {
            topActivity = this;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        needsInit = false;
        resumed = true;
        topActivity = this;
        if (!resumeHandled) {
            resumeHandled = true;
            onFirstResume();
        }
    }

    protected void onFirstResume() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (topActivity == this) {
            topActivity = null;
        }
        if (rootActivity == this) {
            rootActivity = null;
        }
    }

    public static CoreActivity getTopActivity() {
        return topActivity;
    }

    public boolean isActivityResumed() {
        return resumed;
    }
}
