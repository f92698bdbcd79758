/*
 * Robolectric checks of single rules on the profile screens, each on a freshly built activity: an
 * empty nickname is refused, the sign time shows on the fourth quick tap, the sex dialog
 * highlights the current sex and writes back the row tapped, and SMS login gives up when no SMS
 * arrives. AppServer is started before each test for screens that call it.
 */
package com.belmelix.colourmedia.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.network.DeviceUtils;
import com.belmelix.colourmedia.common.network.SharedPrefsStore;
import com.belmelix.colourmedia.common.view.SexCheckDialog;
import com.belmelix.server.AppServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoRulesTest {

    @Before
    public void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void changeNameRefusesAnEmptyName() {
        ChangeNameActivity screen = Robolectric.buildActivity(ChangeNameActivity.class,
                new Intent().putExtra("username", "Lin")).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.et_username);
        assertEquals("Lin", name.getText().toString());
        // Only whitespace, so after trimming the name counts as empty.
        name.setText("  ");
        screen.findViewById(R.id.title_bar_right_fl).performClick();
        // The screen stays open and shows a toast instead of returning the name.
        assertFalse(screen.isFinishing());
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signTimeShowsFromTheFourthTapWithinOneAndAHalfSeconds() {
        // Stores 86,400,000 ms; the screen must show it formatted by DeviceUtils.formatTime.
        SharedPrefsStore.getInstance().saveTime(RuntimeEnvironment.getApplication(), 86_400_000L);
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("userMobileNumber", "13900007777")).setup().get();
        View account = screen.findViewById(R.id.ll_userMobile);
        TextView signTime = (TextView) screen.findViewById(R.id.tv_signtime);
        // Taps one to three leave the sign time hidden.
        for (int tap = 1; tap <= 3; tap++) {
            account.performClick();
            assertEquals(View.INVISIBLE, signTime.getVisibility());
        }
        account.performClick();
        assertEquals(View.VISIBLE, signTime.getVisibility());
        assertEquals(DeviceUtils.formatTime(86_400_000L), signTime.getText().toString());

        // Moves the main looper's clock on by 1500 ms. After that, one further tap leaves the time
        // hidden again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        account.performClick();
        assertEquals(View.INVISIBLE, signTime.getVisibility());
    }

    @Test
    public void sexDialogHighlightsTheCurrentSexAndReportsTheRowTapped() {
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("userMobileNumber", "13900007777")).setup().get();
        TextView sex = (TextView) screen.findViewById(R.id.tv_sex);
        sex.setText("女");
        screen.findViewById(R.id.ll_user_sex).performClick();
        SexCheckDialog dialog = (SexCheckDialog) ShadowDialog.getLatestDialog();
        // The current sex's label takes the highlight colour 0xff00abe3, and the other label does
        // not.
        assertEquals(0xff00abe3, ((TextView) dialog.findViewById(R.id.tv_female)).getCurrentTextColor());
        assertNotEquals(0xff00abe3, ((TextView) dialog.findViewById(R.id.tv_male)).getCurrentTextColor());

        dialog.findViewById(R.id.rl_male).performClick();
        // Tapping a row closes the dialog and writes that sex into the profile's label.
        assertFalse(dialog.isShowing());
        assertEquals("男", sex.getText().toString());
    }

    @Test
    public void smsLoginGivesUpWhenNoSmsArrives() throws Exception {
        SharedPrefsStore.getInstance().saveLoginInfo(RuntimeEnvironment.getApplication(), "", "", "");
        SmsActivity screen = Robolectric.buildActivity(SmsActivity.class).setup().get();
        screen.findViewById(R.id.btn_start).performClick();
        // The start button is disabled while the screen waits for the SMS.
        assertFalse(screen.findViewById(R.id.btn_start).isEnabled());

        // No SMS is ever delivered, so the screen has to finish on its own. The loop allows 20 s
        // of real time and runs the main looper on each pass.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!screen.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(screen.isFinishing());
        // Giving up leaves no phone number stored.
        assertEquals("", SharedPrefsStore.getInstance().getPhoneNumber(screen));
    }
}
