/*
 * Exposes methods to page JavaScript and turns those calls into Android-side effects. Toasts are
 * posted to the main thread. Login requests are recorded as tags on the WebView, and WebFragment
 * reads those tags when login or logout events arrive. The WebView and the Activity are both held
 * weakly, so once the WebView is gone the login calls do nothing. The bridge registers itself on
 * the event bus at construction, so its owner must call unregister during teardown.
 */
package com.belmelix.common.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belmelix.common.R;
import com.belmelix.common.base.CoreActivity;
import com.belmelix.common.base.LoginMarker;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.utils.SubscriptionUtils;
import com.belmelix.common.utils.UiUtils;

import java.lang.ref.WeakReference;

public class JsBridge extends JsBridgeBase {
    protected WeakReference<WebView> webViewRef = new WeakReference<>(null);
    protected WeakReference<Activity> activityRef = new WeakReference<>(null);

    public JsBridge(WebView view, Activity activity) {
        this.webViewRef = new WeakReference<>(view);
        this.activityRef = new WeakReference<>(activity);
        BusUtil.registerSafely(this);
    }

    public void unregister() {
        BusUtil.unregister(this);
    }

    @JavascriptInterface
    public void showToast(final String text) {
        // JavaScript interface methods are invoked off the UI thread, so the toast is posted to
        // the main looper.
        SubscriptionUtils.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UiUtils.showToast(text);
            }
        });
    }

    @JavascriptInterface
    public void loginBeforeLoad() {
        runOnWebView(new WebViewCallback() {
            @Override
            public void onWebViewReady(WebView webView) {
                // Together these two tags ask WebFragment to reload the page after login and to
                // close its activity on logout.
                webView.setTag(R.id.webview_refresh_when_logged_in, true);
                webView.setTag(R.id.webview_close_when_not_logged_in, true);
            }
        });
    }

    @JavascriptInterface
    public void login() {
        runOnWebView(new WebViewCallback() {
            @Override
            public void onWebViewReady(WebView webView) {
                // Only reload-on-login is marked here, so a logout leaves the page open.
                webView.setTag(R.id.webview_refresh_when_logged_in, true);
            }
        });
    }

    private void runOnWebView(WebViewCallback callback) {
        WebView webView = webViewRef.get();
        if (webView != null) {
            callback.onWebViewReady(webView);
            if (!(CoreActivity.getTopActivity() instanceof LoginMarker)) {
                SubscriptionUtils.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }
    }
}
