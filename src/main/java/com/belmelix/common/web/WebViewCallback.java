/*
 * Receives the WebView that JsBridge still holds at the moment the callback runs.
 */
package com.belmelix.common.web;

import android.webkit.WebView;

public interface WebViewCallback {
    void onWebViewReady(WebView webView);
}
