/*
 * Applies a shared WebView setup: JavaScript, DOM storage, databases, app cache, geolocation, zoom
 * and a download handler, with the cache and geolocation directories created once under the app
 * cache directory. WebFragment extends both client classes. UrlOverrideClient keeps http, https
 * and file links inside the WebView and hands other schemes to the system. GeoChromeClient asks
 * the user before location is granted. Downloads and external links are started with the static
 * context in SubscriptionUtils, which must be set first.
 */
package com.belmelix.common.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmelix.common.base.CoreActivity;
import com.belmelix.common.utils.ActivityUtils;
import com.belmelix.common.utils.FileUtils;
import com.belmelix.common.utils.SubscriptionUtils;

public class WebViewConfig {

    private static String appCachePath;
    private static String databasePath;
    private static String geoDatabasePath;

    private static void initCachePaths(Context context) {
        // appCachePath also serves as the done flag, so the three paths and directories are set up
        // on the first call only; later calls reuse them even when given another context.
        if (appCachePath == null) {
            appCachePath = context.getCacheDir().getAbsolutePath() + "/webviewAppCache";
            databasePath = context.getCacheDir().getAbsolutePath() + "/webviewDatabases";
            geoDatabasePath = context.getCacheDir().getAbsolutePath() + "/webviewGeoDatabases";
            FileUtils.createDirectory(appCachePath);
            FileUtils.createDirectory(databasePath);
            FileUtils.createDirectory(geoDatabasePath);
        }
    }

    public static void setupWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSavePassword(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // These setters exist from API 16 on, hence the guard. They stop scripts in file URLs
            // from reading other files or other origins.
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        settings.setGeolocationEnabled(true);
        // The directories must exist before the geolocation database path is set. setupWebCache
        // calls initCachePaths again, and that second call changes nothing.
        initCachePaths(webView.getContext());
        settings.setGeolocationDatabasePath(geoDatabasePath);
        settings.setBuiltInZoomControls(true);
        settings.setSaveFormData(true);
        settings.setDisplayZoomControls(false);
        setupWebCache(webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDownloadListener(new DownloadListenerImpl());
    }

    private static void setupWebCache(WebView webView) {
        // web cache
        try {
            initCachePaths(webView.getContext());
            WebSettings settings = webView.getSettings();
            settings.setDatabasePath(databasePath);
            settings.setAppCachePath(appCachePath);
            // 1024 * 1024 * 50 is 52,428,800 bytes. If cache setup throws, the error is printed
            // and the settings applied earlier stay in place.
            settings.setAppCacheMaxSize(1024 * 1024 * 50); // 50Mb
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class DownloadListenerImpl implements DownloadListener {

        @Override public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download is not handled in the WebView; its URL is handed to whichever app
            // handles ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ActivityUtils.startActivityWithIntent(SubscriptionUtils.context, intent);
        }
    }

    public static class UrlOverrideClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the page itself. Other schemes, such as
            // "tel:123", open through an ACTION_VIEW intent, and returning true cancels the
            // WebView load.
            if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
                return false;
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ActivityUtils.startActivityWithIntent(SubscriptionUtils.context, i);
                return true;
            }
        }
    }

    public static class GeoChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The dialog is built on the main thread over the current top activity. It cannot be
            // cancelled, so one of its two buttons always answers the callback.
            SubscriptionUtils.mainHandler.post(new Runnable() {
                @Override public void run() {
                    DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            // The positive button grants access and the negative button refuses
                            // it; the final false means the choice is not retained, so the origin
                            // is asked again next time.
                            callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                        }
                    };
                    new AlertDialog.Builder(CoreActivity.getTopActivity())
                            .setMessage(origin + " 请求获取您的位置")
                            .setPositiveButton("允许", answer)
                            .setNegativeButton("拒绝", answer)
                            .setCancelable(false)
                            .show();
                }
            });
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {

        }
    }
}
