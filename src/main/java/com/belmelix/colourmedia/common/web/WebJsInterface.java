/*
 * Holds the methods that page JavaScript can call. Each one relays the call as an event on the app
 * bus through BusUtil.
 */
package com.belmelix.colourmedia.common.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belmelix.common.killpolicy.KillRule;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.common.web.JsBridge;

public class WebJsInterface extends JsBridge {
    public WebJsInterface(WebView webView, Activity context) {
        super(webView, context);
    }

    @JavascriptInterface
    public void gotoHomePage(){
        // Posts a KillRule with HOME_SURVIVE for whatever subscribes to KillRule events.
        BusUtil.post(new KillRule(KillRule.KillPolicy.HOME_SURVIVE));
    }


    @JavascriptInterface
    public void showRightButton(String param){
        // The page's string is posted as a bare String event, so any subscriber to String receives
        // it.
        BusUtil.post(new String(param));
    }

}
