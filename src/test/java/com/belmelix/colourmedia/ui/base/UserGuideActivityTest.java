/*
 * Robolectric tests of the first-run guide. With no phone number stored, StartActivity opens
 * UserGuideActivity. The guide sends an SMS whose text is UuidUtils.getUuid(), either when Start
 * is pressed or when the last page is reached. It then waits for the number before opening
 * MainActivity. SmsCarrier.deliverSent plays the carrier's part, and MainLooper.nextActivity waits
 * up to the given milliseconds for the next started activity. The tests check the stored number,
 * the page dots and the agreement link. Each test starts the server first and clears the location
 * singleton afterwards, through MainActivityTest's helper.
 */
package com.belmelix.colourmedia.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmelix.colourmedia.MainLooper;
import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.common.web.FullScreenWebActivity;
import com.belmelix.common.utils.UuidUtils;
import com.belmelix.server.AppServer;
import com.belmelix.server.SmsCarrier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        AppServer.start();
    }

    @After
    public void forgetLocationClient() throws Exception {
        // The location client that StartActivity starts must not outlive this test's device, as
        // explained in MainActivityTest.
        MainActivityTest.forgetLocationClient();
    }

    /** First run: no phone number is stored, so the launcher start opens the guide. */
    private UserGuideActivity firstRun() {
        // No phone number has been saved in this class, unlike MainActivityTest's setUp, so this
        // launch goes to the guide.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
        return Robolectric.buildActivity(UserGuideActivity.class, guide).setup().get();
    }

    private static int dot(LinearLayout dots, int i) {
        // getCreatedFromResId gives the drawable resource the dot was made from, so a selected dot
        // is recognised by its resource id.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startSendsTheSmsAndSignsInOnToMain() throws Exception {
        UserGuideActivity guide = firstRun();
        guide.findViewById(R.id.btn_start).performClick();
        // Start hides itself and shows the progress row while the SMS is pending.
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.ll_progress).getVisibility());
        // Reaching the last page after Start sends no second SMS.
        Object sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        ((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(2);
        // assertSame on the same params object proves that reaching the last page sent nothing
        // new.
        assertSame(sms, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // Delivering the SMS with a number is what lets the guide store that number and move on.
        SmsCarrier.deliverSent("13912345678");
        // Waits up to 10000 ms for MainActivity to be started.
        Intent main = MainLooper.nextActivity(10000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("13912345678", SharedPrefsStore.getInstance().getPhoneNumber(app));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() throws Exception {
        TextView desc = firstRun().findViewById(R.id.desc);
        Spanned text = (Spanned) desc.getText();
        // The first ClickableSpan in the description text is the agreement link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(desc);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenWebActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra(FullScreenWebActivity.EXTRA_URL);
        assertEquals("file:///android_asset/agreement.html", url);
        // Opening the asset throws IOException if agreement.html is absent, so the URL must point
        // at a real file.
        app.getAssets().open("agreement.html").close();
        FullScreenWebActivity web = Robolectric.buildActivity(FullScreenWebActivity.class, page).setup().get();
        // The web screen loads exactly the URL it was given in EXTRA_URL.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void dotsFollowThePagesTheLastStartsAndUnansweredRetriesGiveUpToMain() throws Exception {
        UserGuideActivity guide = firstRun();
        LinearLayout dots = guide.findViewById(R.id.indicators);
        // There is one dot per page, three in all, and the first dot starts selected.
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.viewpager_indicator_selected, dot(dots, 0));
        ViewPager pager = guide.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        assertEquals(R.drawable.viewpager_indicator, dot(dots, 0));
        assertEquals(R.drawable.viewpager_indicator_selected, dot(dots, 1));

        pager.setCurrentItem(2);
        // Reaching page 2 without pressing Start sends the SMS with the device UUID as its text.
        assertEquals(UuidUtils.getUuid(), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        // Nobody delivers the SMS: 17 polls at 250 ms, then the guide gives up.
        Intent main = MainLooper.nextActivity(15000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // When the guide gives up, the stored number stays empty, yet MainActivity still opens.
        assertEquals("", SharedPrefsStore.getInstance().getPhoneNumber(app));
    }
}
