/*
 * Holds process-wide settings as mutable static fields that other classes read and write directly,
 * such as the identity values RequestInterceptor adds to requests and the title bar height that
 * BaseApplication sets.
 */
package com.belmelix.common.base;

import android.app.Activity;

public class AppConfig {

    /**
     * see {@link com.belmelix.common.callback.RequestInterceptor}
     */
    public static String versionName;
    /**
     * base url of the api, see {@link com.belmelix.common.callback.RetrofitProvider}
     */
    public static String baseUrl;
    public static boolean isDebug;
    /**
     * Cancelled by EventActivity on every touch event.
     */
    public static rx.Subscription exitSubscription;
    public static int titleBarHeight;
    public static String sessionKey = "";
    public static String token = "";
    public static String uid = "";
    public static String mobile = "";
    public static String appKey = "";
    public static String appName = "SampleApp";

    public static Class<? extends Activity> loginActivity;
    public static Class<? extends Activity> mainActivity;
}
