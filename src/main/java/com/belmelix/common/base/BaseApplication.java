/*
 * Sets up shared application state at process start: it stores the application context, resources
 * and inflater in SubscriptionUtils, caches the title bar height for TitleBarActivity, and
 * registers ActivityTracker so foreground checks work.
 */
package com.belmelix.common.base;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;

import com.belmelix.common.R;
import com.belmelix.common.utils.ConnectivityMonitor;
import com.belmelix.common.utils.SubscriptionUtils;

public class BaseApplication extends  Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SubscriptionUtils.context = getApplicationContext();
        SubscriptionUtils.resources = SubscriptionUtils.context.getResources();
        SubscriptionUtils.layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must run after resources is assigned above, because it reads the dimension through that
        // field.
        AppConfig.titleBarHeight = SubscriptionUtils.resources.getDimensionPixelSize(R.dimen.title_bar_height);
        ConnectivityMonitor.logState();
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

}
