/*
 * A web fragment that exposes WebJsInterface to the scripts of the loaded page.
 */
package com.belmelix.colourmedia.common.web;

import com.belmelix.common.web.WebFragment;

public class MyWebFragment extends WebFragment {
    public static MyWebFragment newInstance(String url) {
        MyWebFragment webFragment = new MyWebFragment();
        return (MyWebFragment) webFragment.withUrl(url);
    }

    @Override
    protected void setupJsBridge() {
        jsBridge = new WebJsInterface(webView,getActivity());
        // Because the name starts with a digit, scripts must reach the object as window["16wifi"]
        // rather than with dot syntax.
        webView.addJavascriptInterface(jsBridge, "16wifi");
    }
}
