/*
 * Static helpers around the device: lenient number parsing that turns bad text into zero, the
 * network type from ConnectivityManager, a check of the current Wi-Fi name, device and version
 * strings, screen and view sizes, sending SMS and formatting times. No method here keeps state of
 * its own.
 */
package com.belmelix.colourmedia.common.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.belmelix.common.utils.StringUtils;
import com.belmelix.common.utils.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUtils {

    public static int dipToPx(Context context, int dip) {
        return dpToPx(context, dip);
    }

    public static int dpToPx(Context context, float dp) {
        return UiUtils.dp2px(dp);
    }

    /**
     * trim lets padded text such as " 42 " parse; null text and non-numbers both give 0, so a real
     * 0 and a failed parse look the same.
     */
    public static int safeParseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static float safeParseFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    public static double safeParseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return 0d;
        }
    }

    /**
     * A frequency or signal level as the number it names ("2437" gives 2437, "-60" gives -60).
     */
    public static int toDisplayValue(String value) {
        return safeParseInt(value);
    }

    /**
     * A signal level in dBm as a number, e.g. "-60" gives -60.
     */
    public static int parseLevel(String level) {
        return safeParseInt(level);
    }

    /**
     * 0 without a network, 1 on Wi-Fi, 2 on a cellular network, 3 on any other.
     */
    public static int getNetworkType(Context context) {
        // A network that is only connecting counts as none; for example, connected Wi-Fi gives 1
        // and a connected ethernet link gives 3.
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != 0;
    }

    /**
     * Whether the phone is on one of the operator's networks, whose names hold "airlane" or
     * "skylane".
     */
    public static boolean isConnectedToOperatorWifi() {
        // Lower-casing with Locale.ROOT makes the match ignore case, so a name such as
        // "SkyLane-5G" counts.
        String ssid = new WifiHelper().getSsid().toLowerCase(Locale.ROOT);
        return ssid.contains("airlane") || ssid.contains("skylane");
    }

    public static String getDeviceInfo() {
        // Gives, for example, "Android,9,Maker,Model": the OS release, manufacturer and model
        // joined with commas.
        return StringUtils.joinArray(new String[]{"Android", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL}, ",");
    }

    public static String getVersionCode(Context context) {
        try {
            // The version code is returned as decimal text; UpdateService parses it back with
            // safeParseInt.
            return "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public static Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    /**
     * Writes the view's width and height into size[0] and size[1] once it has been laid out.
     */
    public static void observeViewSize(final View view, final int[] size) {
        // The listener is never removed, so size is rewritten on every later layout pass as well;
        // until the first pass, size keeps whatever it held before.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                size[0] = view.getWidth();
                size[1] = view.getHeight();
            }
        });
    }

    public static void sendSms(String to, String text) {
        // Sends one single-part message with no sent or delivery callbacks; text longer than one
        // SMS is not split here.
        SmsManager.getDefault().sendTextMessage(to, null, text, null, null);
    }

    public static String formatTime(long time) {
        // A new formatter per call keeps callers on different threads from sharing
        // SimpleDateFormat's mutable state; the time is shown in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
