/*
 * Robolectric tests that drive the "my" tab of MainActivity through SMS login, nickname, sex and
 * avatar changes, and logout, all against AppServer. Each test opens the tab with openAccount,
 * which keeps the controller in main so tearDown can destroy it. Robolectric does not launch
 * started screens on its own, so each test builds them from the captured intents and hands results
 * back with returnResult. Server answers arrive asynchronously, so checks poll with waitFor or
 * read the server directly through onServer.
 */
package com.belmelix.colourmedia.ui.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelix.colourmedia.MainLooper;
import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.web.FullScreenWebActivity;
import com.belmelix.colourmedia.common.web.WebJsInterface;
import com.belmelix.colourmedia.common.network.ApiClients;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.data.response.GetMobTokenResponse;
import com.belmelix.colourmedia.data.response.MyInfoEntity;
import com.belmelix.colourmedia.ui.base.MainActivity;
import com.belmelix.common.utils.UuidUtils;
import com.belmelix.common.web.WebFragment;
import com.belmelix.server.AppServer;
import com.belmelix.server.SmsCarrier;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The "my" tab's jobs, from MainActivity's third page, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openAccount, and every test here calls it; tearDown relies on that.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        // Empty phone, token and uid leave each test logged out. The first test relies on this to
        // see the tab's logged-out label.
        SharedPrefsStore.getInstance().saveLoginInfo(app, "", "", "");
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
    }

    /** A login by the SMS quick login's own route, kept as the app keeps it. */
    private void loggedIn(String phone) throws Exception {
        // The same device uuid is sent by SMS and then used to ask for the token. Delivering the
        // sent SMS from phone lets the server link that uuid to the number before getMobToken
        // runs.
        DeviceUtils.sendSms(AppServer.SERVICE_NUMBER, UuidUtils.getUuid());
        SmsCarrier.deliverSent(phone);
        GetMobTokenResponse login = ApiClients.userApi.getMobToken(UuidUtils.getUuid()).toBlocking().single();
        // Stored through the same store the app reads, so the screens opened later see this user
        // as logged in.
        SharedPrefsStore.getInstance().saveLoginInfo(app, login.mobile, login.token, login.uid);
    }

    private static MyInfoEntity.DataBean onServer() {
        // A blocking call that reads the server's own record, not the UI's copy.
        return ApiClients.userApi.getInfo("user/info?").toBlocking().single().getData();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls the condition for up to 10,000 ms.
        MainLooper.until(10_000, condition);
    }

    private static Callable<Boolean> shows(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        };
    }

    /** Opens MainActivity on its "my" page, waits for the account shown there, and taps it. */
    private Intent openAccount(String nick) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.my_tab).performClick();
        assertEquals(2, main.get().viewpager.getCurrentItem());
        // The tab loads the account asynchronously. Waiting until it shows the expected nick makes
        // sure the tap below acts on the loaded account.
        waitFor(shows((TextView) main.get().findViewById(R.id.tv_my_nick), nick));
        main.get().findViewById(R.id.ll_my_account).performClick();
        // Returns only the intent; the caller builds the started screen itself.
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands what the screen set with setResult back to the screen that started it. */
    private static void returnResult(Activity from, Activity to, Intent started) {
        // Uses the result code and data that from stored through setResult, and delivers them to
        // to as the answer to started.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void quickLoginBySmsEndsLoggedIn() throws Exception {
        // When logged out, the tab shows the login label and the account tap starts SmsActivity.
        Intent started = openAccount("点击登录");
        final SmsActivity sms = open(SmsActivity.class, started);
        sms.findViewById(R.id.btn_start).performClick();
        // Delivers the SMS that the screen sent as coming from this number, which completes the
        // quick login on the server side.
        SmsCarrier.deliverSent("13700006001");

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sms.isFinishing();
            }
        });
        // The tab masks the nick to the first three and last four digits: 13700006001 becomes
        // 137****6001.
        waitFor(shows((TextView) main.get().findViewById(R.id.tv_my_nick), "137****6001"));
        assertEquals("13700006001", ((TextView) main.get().findViewById(R.id.tv_my_phone)).getText().toString());
        // After login, a flag keyed by the phone number is stored as true.
        assertTrue(SharedPrefsStore.getInstance().getBoolean(app, "13700006001"));
    }

    @Test
    public void nicknameChangeReachesTheServerAndTheTab() throws Exception {
        loggedIn("13700006002");
        Intent started = openAccount("137****6002");
        assertEquals("13700006002", started.getStringExtra("userMobileNumber"));
        UserInfoActivity profile = open(UserInfoActivity.class, started);
        profile.findViewById(R.id.ll_user_name).performClick();
        // Tapping the name row starts ChangeNameActivity; its intent is captured so the result can
        // go back to the profile.
        Intent edit = shadowOf(profile).getNextStartedActivity();
        ChangeNameActivity change = open(ChangeNameActivity.class, edit);
        ((EditText) change.findViewById(R.id.et_username)).setText("海风");
        change.findViewById(R.id.title_bar_right_fl).performClick();
        // The new name reaches the profile as a result, and the profile posts it to the server.
        returnResult(change, profile, edit);

        // The post is asynchronous, so the test polls the server until the nick changes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "海风".equals(onServer().getNick());
            }
        });
        // The left title button finishes the profile. Once its result reaches the tab, the new
        // nick is asserted at once, with no wait.
        profile.findViewById(R.id.title_bar_left_fl).performClick();
        returnResult(profile, main.get(), started);
        assertEquals("海风", ((TextView) main.get().findViewById(R.id.tv_my_nick)).getText().toString());
    }

    @Test
    public void sexAndAvatarPostsReachTheServer() throws Exception {
        loggedIn("13700006003");
        Intent started = openAccount("137****6003");
        UserInfoActivity profile = open(UserInfoActivity.class, started);
        // Waits until the profile shows the sex loaded from the server before changing it.
        waitFor(shows((TextView) profile.findViewById(R.id.tv_sex), "男"));
        profile.findViewById(R.id.ll_user_sex).performClick();
        // Picks the female row in the dialog; the server then reports sex 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_female).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return onServer().getSex() == 0;
            }
        });

        // Writes a 640×480 PNG under external storage's Pictures so the image picker can list it.
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/face.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        profile.findViewById(R.id.rl_image_head).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        // The profile starts the picker with request code 66.
        assertEquals(66, pick.requestCode);
        ImageSelectorActivity picker = open(ImageSelectorActivity.class, pick.intent);
        FrameLayout content = (FrameLayout) picker.findViewById(android.R.id.content);
        // The picker's list is reached by position: the first child of the first child of the
        // content frame.
        ListView files = (ListView) ((FrameLayout) content.getChildAt(0)).getChildAt(0);
        @SuppressWarnings("unchecked")
        int row = ((ArrayAdapter<String>) files.getAdapter()).getPosition(picture.getPath());
        files.performItemClick(null, row, row);
        // The chosen path goes back to the profile, which writes big.png in its files dir and
        // uploads it.
        returnResult(picker, profile, pick.intent);

        final File big = new File(profile.getFilesDir(), "big.png");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return onServer().getBhead() != null;
            }
        });
        // Downloads the avatar from the URL the server reports. Its bytes must equal big.png, and
        // its width must be 300 px, down from the 640 px source.
        try (Response head = new OkHttpClient().newCall(new Request.Builder().url(onServer().getBhead()).build()).execute()) {
            byte[] png = head.body().bytes();
            assertArrayEquals(Files.readAllBytes(big.toPath()), png);
            assertEquals(300, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        }

        // Back on the tab, the account is asked for again and the new avatar is what it shows.
        profile.findViewById(R.id.title_bar_left_fl).performClick();
        returnResult(profile, main.get(), started);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the account the tab cached under this phone number shows the same
                // avatar URL as the server.
                return onServer().getBhead().equals(SharedPrefsStore.getInstance().getUserInfo(app, "13700006003").getData().getBhead());
            }
        });
    }

    @Test
    public void logoutReturnsMainActivityToItsFirstPage() throws Exception {
        loggedIn("13700006004");
        Intent started = openAccount("137****6004");
        // Opens a web page and calls loginBeforeLoad through its JS interface named "16wifi", so a
        // page that asked for a login is open when the logout happens.
        FullScreenWebActivity.start(app, "http://example.test/game", "");
        ActivityController<FullScreenWebActivity> page = Robolectric.buildActivity(FullScreenWebActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        WebFragment web = (WebFragment) page.get().getSupportFragmentManager().findFragmentById(R.id.web_container);
        ((WebJsInterface) shadowOf(web.webView).getJavascriptInterface("16wifi")).loginBeforeLoad();
        UserInfoActivity profile = open(UserInfoActivity.class, started);
        profile.findViewById(R.id.tv_exitLogin).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the logout posted before checking that the profile is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());
        returnResult(profile, main.get(), started);

        // After logout the tab's result returns MainActivity to page 0.
        assertEquals(0, main.get().viewpager.getCurrentItem());
        assertEquals("", SharedPrefsStore.getInstance().getPhoneNumber(app));
        assertEquals("点击登录", ((TextView) main.get().findViewById(R.id.tv_my_nick)).getText().toString());
        // A page that asked for a login closes at the logout.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
    }
}
