/*
 * Covers the update flow end to end. MainActivity asks UpdateService to check, AppServer reports a
 * newer version and UpdateTipActivity shows it. The tip's start button hands a download command
 * back to the service, and the service offers the saved APK for install. A second test builds the
 * tip directly from a VersionResponseEntity to check the forced case. The int extra data selects
 * the service's command, and the tests run each service intent by hand.
 */
package com.belmelix.colourmedia.common.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belmelix.colourmedia.MainLooper;
import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.data.response.VersionResponseEntity;
import com.belmelix.colourmedia.ui.base.MainActivity;
import com.belmelix.colourmedia.ui.my.UpdateTipActivity;
import com.belmelix.server.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Test
    public void newerVersionOpensTheTipWhoseStartDownloadsAndOffersTheApk() throws Exception {
        AppServer.start();
        // As on a device, the public Downloads folder lies in external storage (FileProvider's root).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity starts the service with command 0 on setup, and starts it again with
        // command 2 only after three minutes of looper time.
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(0, check.getIntExtra("data", -1));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.MINUTES);
        assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("data", -1));
        // Robolectric records service starts but does not run them, so the check intent is run by
        // hand.
        Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);

        Intent tip = MainLooper.nextActivity(10000);
        // The tip activity is what the check starts when the server's version is newer. Its
        // features text is not empty, and cancel is shown.
        assertEquals(UpdateTipActivity.class.getName(), tip.getComponent().getClassName());
        UpdateTipActivity activity = Robolectric.buildActivity(UpdateTipActivity.class, tip).setup().get();
        TextView features = activity.findViewById(R.id.tv_updata_newversion_features);
        assertFalse(features.getText().toString().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_updata_cancel).getVisibility());

        // Start closes the tip and starts the service with command 3, carrying the version as
        // updateInfo.
        activity.findViewById(R.id.btn_updata_start).performClick();
        assertTrue(activity.isFinishing());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(3, download.getIntExtra("data", -1));
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 2);

        // The install intent points at the downloaded file, and its bytes must equal the APK the
        // server hands out.
        Intent install = MainLooper.nextActivity(10000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = ((VersionResponseEntity) download.getSerializableExtra("updateInfo")).apkFile();
        assertTrue(install.getData().toString().endsWith(apk.getName()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/com/belmelix/server/app-1.1.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void forcedUpdateHidesCancelAndBackKeepsTheTip() {
        VersionResponseEntity version = new VersionResponseEntity();
        // The tips hold a literal backslash-n, which the activity shows as a real line break.
        version.setTips("faster\\nsafer");
        // With this minimum version, the cancel button is hidden and the start button takes twice
        // the configured width.
        version.setMinversion("5");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateTipActivity.class).putExtra("data", version);
        UpdateTipActivity activity = Robolectric.buildActivity(UpdateTipActivity.class, intent).setup().get();

        assertEquals("faster\nsafer", ((TextView) activity.findViewById(R.id.tv_updata_newversion_features)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_updata_cancel).getVisibility());
        View start = activity.findViewById(R.id.btn_updata_start);
        assertEquals(2 * activity.getResources().getDimensionPixelSize(R.dimen.update_tip_button_width), start.getLayoutParams().width);

        // Back is consumed: the tip stays open and a toast is shown instead.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }
}
