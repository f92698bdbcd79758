/*
 * Tests QRCodeActivity as a small browser and its rules for scanned links. The first test follows
 * one link intent through the title, address bar search, back, forward, home and the more popup's
 * exit. The second checks which scanned URLs get the saved phone number appended, and that only a
 * main-frame HTTP error on the home page closes the screen. open sets the component on a bare
 * intent, and request fakes a WebResourceRequest.
 */
package com.belmelix.colourmedia.ui.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.common.base.AppConfig;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    @Test
    public void browsesTheLinkWithTheBarAndButtonsAndExitsFromMore() {
        // The intent MainActivity.openQRCode sends for a link.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                .putExtra("isWebStart", true).putExtra("shcreme", "colourmedia://open?url=http://example.test/page");
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
        // Runs the posted work so the page load has happened.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView web = shadowOf(activity.wv_Qrcode);
        // The page loaded is the url parameter taken from the scheme link.
        assertEquals("http://example.test/page", web.getLastLoadedUrl());

        // The title view keeps the whole title, while the bar keeps only the text before the "-"
        // separator.
        web.getWebChromeClient().onReceivedTitle(activity.wv_Qrcode, "Bus news- 百度");
        assertEquals("Bus news- 百度", ((TextView) activity.findViewById(R.id.tv_web_title)).getText().toString());
        EditText bar = activity.findViewById(R.id.et_web_load);
        assertEquals("Bus news", bar.getText().toString());

        bar.setText("line 115");
        bar.requestFocus();
        shadowOf(activity).setCurrentFocus(bar); // the host keeps the window's focus apart
        activity.findViewById(R.id.iv_jump_web).performClick();
        // The bar text is sent as an encoded search, with the space as %20 in the word parameter.
        assertTrue(web.getLastLoadedUrl().contains("word=line%20115&"));

        // With two history entries, back and forward are each called once.
        web.pushEntryToHistory("http://example.test/page");
        web.pushEntryToHistory("http://example.test/next");
        activity.findViewById(R.id.iv_web_goback).performClick();
        activity.findViewById(R.id.iv_web_goforward).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        activity.findViewById(R.id.iv_web_home).performClick();
        assertEquals("http://m.hao123.com", web.getLastLoadedUrl());

        ImageView more = activity.findViewById(R.id.iv_web_more);
        more.performClick();
        // Opening the more popup switches the icon to the pressed drawable.
        assertEquals(R.mipmap.user_btn_web_more_s, shadowOf(more.getDrawable()).getCreatedFromResId());
        PopupWindow popup = activity.morePopup;
        assertTrue(popup.isShowing());
        assertFalse(activity.isFinishing());
        popup.getContentView().findViewById(R.id.tv_web_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    private static QRCodeActivity open(Intent extras) {
        // setClass points the extras-only intent at QRCodeActivity.
        return Robolectric.buildActivity(QRCodeActivity.class, extras.setClass(RuntimeEnvironment.getApplication(), QRCodeActivity.class)).setup().get();
    }

    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame); // only isForMainFrame is asked
    }

    @Test
    public void aScannedLinkTakesTheAccountOnlyToTheAppServerAndOnlyAFailedHomePageCloses() {
        SharedPrefsStore.getInstance().savePhoneNumber(RuntimeEnvironment.getApplication(), "13912340005");
        // The base URL appears only in the query, so the phone number is not added.
        QRCodeActivity elsewhere = open(new Intent().putExtra("ScanFinishJumpToUrl", "http://example.test/?back=" + AppConfig.baseUrl));
        assertFalse(shadowOf(elsewhere.wv_Qrcode).getLastLoadedUrl().contains("13912340005"));
        QRCodeActivity own = open(new Intent().putExtra("ScanFinishJumpToUrl", AppConfig.baseUrl + "bus?line=1&stop=2"));
        // For a URL on the app server, the query "?line=1&stop=2" is percent-encoded together with
        // a trailing "&mobile", and the number follows the "=".
        assertTrue(shadowOf(own.wv_Qrcode).getLastLoadedUrl().contains("%3Fline%3D1%26stop%3D2%26mobile=13912340005"));

        QRCodeActivity home = open(new Intent().putExtra("isWebStart", true));
        WebViewClient client = shadowOf(home.wv_Qrcode).getWebViewClient();
        // An error on a non-main-frame request is ignored, and the response is passed as null.
        client.onReceivedHttpError(home.wv_Qrcode, request(false), null); // an icon of the page
        assertFalse(home.isFinishing());
        // The same error on the main frame closes the screen.
        client.onReceivedHttpError(home.wv_Qrcode, request(true), null);
        assertTrue(home.isFinishing());
    }
}
