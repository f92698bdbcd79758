/*
 * Robolectric tests of the launch path: StartActivity gets a launcher or link intent and finishes,
 * and the activity it starts is then built as MainActivity. setUp starts the test server, clears
 * the location singleton, points RxJava's computation scheduler at a TestScheduler and stores a
 * phone number; tearDown removes the hook and clears the singleton again. Timed behaviour is read
 * through afterSeconds, which moves that clock, drains the main looper and returns the next
 * started activity. Because of this, each timing assertion is counted in whole seconds of test
 * clock rather than real time.
 */
package com.belmelix.colourmedia.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.common.services.ProtectService;
import com.belmelix.colourmedia.ui.bus.BusRouteMapFragment;
import com.belmelix.colourmedia.ui.my.MyFragment;
import com.belmelix.colourmedia.ui.wifi.ConnectWifiFragment;
import com.belmelix.colourmedia.ui.wifi.QRCodeActivity;
import com.belmelix.common.location.LocationHelper;
import com.belmelix.common.utils.BusUtil;
import com.belmelix.server.AppServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Virtual time only moves when afterSeconds calls advanceTimeBy, so delayed Rx work never
     * fires on its own during a test.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        // The singleton is cleared before each test as well as after it, so a client left by an
        // earlier test class cannot carry over into this one.
        forgetLocationClient();
        // Rx timers run on a clock the test moves.
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return clock;
            }
        });
        // With a phone number stored, StartActivity opens MainActivity rather than the first-run
        // guide that UserGuideActivityTest reaches.
        SharedPrefsStore.getInstance().savePhoneNumber(app, "13800138000");
    }

    @After
    public void tearDown() throws Exception {
        // Restores the default schedulers so the clock hook does not leak into later test classes.
        RxJavaHooks.reset();
        forgetLocationClient();
    }

    /**
     * StartActivity starts the one location client on this test's device; the next test has another
     * device, so the client must not outlive the test.
     */
    static void forgetLocationClient() {
        // The private static field is nulled by reflection, so the field must keep the name
        // "instance" or this call throws.
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
    }

    /** The intent the system sends to StartActivity, and the MainActivity StartActivity opens. */
    private ActivityController<MainActivity> launch(Intent intent) {
        // setup runs create, start and resume; the Robolectric shadow only records the activity
        // that StartActivity starts and does not launch it.
        Robolectric.buildActivity(StartActivity.class, intent).setup();
        // getNextStartedActivity removes the intent from the recorded queue, so later calls only
        // see activities started afterwards.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** A tap; ButterKnife takes the next tap only after the main looper has run. */
    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Runs the main-looper tasks the click posted, so the next tap is accepted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent afterSeconds(long seconds) {
        // Fires every Rx action due within the advanced span. The looper is then drained for any
        // main-thread work those actions post. The result is null when nothing was started; for
        // example, afterSeconds(0) returns null after a link launch.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherStartsTheServicesAndOpensMain() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        // StartActivity finishes itself as soon as it has handed over to MainActivity.
        assertTrue(start.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, main.getAction());
        assertEquals(ProtectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A registered listener shows that StartActivity has already started location updates.
        assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void tabsSwitchThePagesAndTheBusTabSpeedsUpLocation() {
        MainActivity main = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        // From the taps below, the pages are ordered wifi 0, bus 1 and my 2.
        assertTrue(main.viewpager.getAdapter().getCount() == 3);
        // Slow mode is forced first, so the 2000 ms GPS interval seen after the bus tap must come
        // from that tap.
        LocationHelper.getInstance().useSlowMode();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        tap(main, R.id.bus_tab);
        assertEquals(1, main.viewpager.getCurrentItem());
        assertEquals(2000, shadowOf(location).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        tap(main, R.id.my_tab);
        assertEquals(2, main.viewpager.getCurrentItem());
        tap(main, R.id.wifi_tab);
        assertEquals(0, main.viewpager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof ConnectWifiFragment);

        tap(main, R.id.my_tab);
        // The "EXITLOGIN" post, sent while the My page is shown, returns the pager to the wifi
        // page.
        BusUtil.post("EXITLOGIN");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.viewpager.getCurrentItem());
    }

    @Test
    public void linkOpensTheBrowserAfterASecondAndSendsTheAppBack20sLater() {
        MainActivity main = launch(link("colourmedia://open?url=http://example.test/p")).get();
        // At 0 s nothing has started yet, because the browser opens after one second of test
        // clock.
        assertNull(afterSeconds(0));
        Intent browser = afterSeconds(1);
        assertEquals(QRCodeActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("colourmedia://open?url=http://example.test/p", browser.getStringExtra("shcreme"));
        assertTrue(browser.getBooleanExtra("isWebStart", false));

        // The clock now stands at 19 s from launch and the task is still in front; one more second
        // (20 s) moves it back.
        afterSeconds(18);
        assertFalse(shadowOf(main).isTaskMovedToBack());
        afterSeconds(1);
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void linkWithoutUrlOpensNothing() {
        launch(link("colourmedia://open?page=bus"));
        // Even five seconds later nothing starts, because the link has no url parameter.
        assertNull(afterSeconds(5));
    }

    @Test
    public void aLaterIntentWithoutLinkReusesTheStoredOne() {
        ActivityController<MainActivity> main = launch(link("colourmedia://open?url=http://example.test/q"));
        // Consumes the first browser start, so the next intent read can only come from the new
        // intent.
        afterSeconds(1);
        // The new intent carries no data, so the link stored from the first launch is the one sent
        // to QRCodeActivity.
        main.newIntent(new Intent(app, MainActivity.class));
        Intent browser = afterSeconds(1);
        assertEquals("colourmedia://open?url=http://example.test/q", browser.getStringExtra("shcreme"));
    }
}
