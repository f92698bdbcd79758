package com.belmelix.colourmedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.belmelix.colourmedia.ui.base.MainActivity;
import com.belmelix.colourmedia.ui.base.StartActivity;
import com.belmelix.colourmedia.ui.base.UserGuideActivity;
import com.belmelix.server.AppServer;
import com.belmelix.server.SmsCarrier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: `mvn -q test -Dtest=StartProgram`. Robolectric hosts the app, the server
 * stand-in runs beside it. The host's part: the launcher intent, a GPS fix, each activity the app
 * starts, the taps, and the carrier delivering the sign-in SMS. Pictures of the guide and of each
 * tab go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    private static final File SCREENS = new File("target/screens");

    @Test
    public void run() throws Exception {
        AppServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        Activity guide = Robolectric.buildActivity(UserGuideActivity.class, MainLooper.nextActivity(5000)).setup().get();
        save(guide, "guide");
        guide.findViewById(R.id.btn_start).performClick();
        SmsCarrier.deliverSent("13800138000");

        Activity main = Robolectric.buildActivity(MainActivity.class, MainLooper.nextActivity(10000)).setup().get();
        // The device reports where it is: by a station of the city's data.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(20.033);
        here.setLongitude(110.32);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        int[] tabs = {R.id.wifi_tab, R.id.bus_tab, R.id.my_tab};
        String[] names = {"wifi", "bus", "my"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            settle(3000);
            save(main, names[i]);
        }
    }

    /** Lets the app's network answers arrive and be shown. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        settle(500);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
