/*
 * Tests FullScreenWebActivity through Robolectric's WebView shadow. open starts the activity as
 * the app does and records its controller, and page gives the shadow of the fragment's WebView.
 * loaded replays the engine's start and finish callbacks for the last URL. The static opened list
 * is shared by all tests and emptied after each one, so activities, including a MainActivity, are
 * torn down before the next test.
 */
package com.belmelix.colourmedia.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.ui.base.MainActivity;
import com.belmelix.common.base.AppConfig;
import com.belmelix.common.killpolicy.LoginEvent;
import com.belmelix.common.killpolicy.LogoutEvent;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.server.AppServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FullScreenWebActivityTest {

    /** Opens the page the way the app does (FullScreenWebActivity.start) and lets it load. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Pauses, stops and destroys each controller in order, then clears the list so the next test
     * starts with none.
     */
    @After
    public void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /**
     * start only asks the application to start the activity. The next started intent is taken from
     * the shadow and built with setup, and the looper is idled so posted loading runs before the
     * controller is returned.
     */
    static ActivityController<FullScreenWebActivity> open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        FullScreenWebActivity.start(app, url, "");
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<FullScreenWebActivity> controller =
                Robolectric.buildActivity(FullScreenWebActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        opened.add(controller);
        return controller;
    }

    static ShadowWebView page(FullScreenWebActivity activity) {
        return shadowOf(activity.webFragment.webView);
    }

    /** What the browser engine reports once the last loaded url is on screen. */
    static void loaded(FullScreenWebActivity activity) {
        WebView webView = activity.webFragment.webView;
        WebViewClient client = page(activity).getWebViewClient();
        // Uses the client the page set on the WebView, and both calls pass the last loaded URL.
        client.onPageStarted(webView, page(activity).getLastLoadedUrl(), null);
        client.onPageFinished(webView, page(activity).getLastLoadedUrl());
    }

    @Test
    public void pageLoadsWithTheTokenAndShowsItsTitle() {
        AppConfig.token = "tok1";
        FullScreenWebActivity activity = open("https://example.test/news?id=3").get();
        ShadowWebView page = page(activity);
        // The token is appended as a query parameter, with & because the URL already has a query.
        assertEquals("https://example.test/news?id=3&token=tok1", page.getLastLoadedUrl());

        loaded(activity);
        TextView title = activity.findViewById(R.id.title_bar_center_tv);
        // After loading, the title bar shows the WebView's title.
        assertEquals(activity.webFragment.webView.getTitle(), title.getText().toString());
        assertFalse(title.getText().toString().isEmpty());
    }

    @Test
    public void pageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        FullScreenWebActivity activity = open("http://example.test/map").get();
        final List<String> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(origin + " " + allow + " " + retain);
            }
        };
        // The prompt runs twice, answered yes then no. Each answer reaches the callback with the
        // origin, the choice and retain false.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            page(activity).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://example.test/", callback);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[http://example.test/ true false, http://example.test/ false false]", answers.toString());
    }

    @Test
    public void backGoesBackInThePageUnlessTheUrlSaysClose() {
        FullScreenWebActivity plain = open("http://example.test/a").get();
        // While the page can go back, the back button calls goBack once and keeps the activity;
        // once it cannot, the button finishes it.
        page(plain).setCanGoBack(true);
        loaded(plain);
        plain.findViewById(R.id.title_bar_left_fl).performClick();
        assertEquals(1, page(plain).getGoBackInvocations());
        assertFalse(plain.isFinishing());

        page(plain).setCanGoBack(false);
        plain.findViewById(R.id.title_bar_left_fl).performClick();
        assertTrue(plain.isFinishing());

        // closeWhenBack=1 finishes at once without going back in the page, and gotoHomepage=1 also
        // finishes.
        FullScreenWebActivity closing = open("http://example.test/b?closeWhenBack=1").get();
        page(closing).setCanGoBack(true);
        loaded(closing);
        closing.findViewById(R.id.title_bar_left_fl).performClick();
        assertEquals(0, page(closing).getGoBackInvocations());
        assertTrue(closing.isFinishing());

        FullScreenWebActivity home = open("http://example.test/c?gotoHomepage=1").get();
        loaded(home);
        home.findViewById(R.id.title_bar_left_fl).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void jsBridgeCallsReachTheApp() throws Exception {
        AppConfig.token = "tok2";
        FullScreenWebActivity activity = open("http://example.test/login").get();
        WebView webView = activity.webFragment.webView;
        // The bridge is registered under the name 16wifi.
        WebJsInterface js = (WebJsInterface) page(activity).getJavascriptInterface("16wifi");

        js.showToast("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // Login events reload nothing until js.login marks the WebView with a tag; until then the
        // last loaded URL stays the next page.
        BusUtil.post(new LoginEvent());
        webView.loadUrl("http://example.test/next");
        BusUtil.post(new LoginEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://example.test/next", page(activity).getLastLoadedUrl());
        js.login();
        assertEquals(Boolean.TRUE, webView.getTag(R.id.webview_refresh_when_logged_in));
        // After the mark, a login event reloads the URL with the token, joined with ? as there was
        // no query.
        BusUtil.post(new LoginEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://example.test/next?token=tok2", page(activity).getLastLoadedUrl());

        // A logout event finishes the page only after loginBeforeLoad.
        BusUtil.post(new LogoutEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        js.loginBeforeLoad();
        BusUtil.post(new LogoutEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        AppServer.start();
        // With MainActivity open, gotoHomePage finishes only the web activity and the home stays;
        // the home's controller is added to opened for teardown.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(home);
        FullScreenWebActivity other = open("http://example.test/game").get();
        ((WebJsInterface) page(other).getJavascriptInterface("16wifi")).gotoHomePage();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        assertFalse(home.get().isFinishing());
    }
}
