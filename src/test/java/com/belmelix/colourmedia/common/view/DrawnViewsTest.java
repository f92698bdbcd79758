/*
 * Tests the app's custom-drawn views and dialogs without a window. Views are measured and laid out
 * at fixed sizes and drawn into a bitmap, and their draw calls are read back from the legacy
 * canvas shadow. Touches, animations and dialog input are driven through the main looper. Each
 * test checks one view's geometry, cache id, redraw or input rule.
 */
package com.belmelix.colourmedia.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.data.local.ChartWifiModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class DrawnViewsTest {

    /**
     * Measures with EXACTLY specs and lays out at the origin so getWidth and getHeight are set; a
     * view may still measure to another size, as the triangle line does.
     */
    private static <T extends View> T laidOut(T view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /**
     * Draws the laid-out view into a bitmap of its own size and returns the canvas shadow, which
     * records circles and paths. A view never laid out has width 0, and Bitmap.createBitmap
     * throws.
     */
    private static ShadowLegacyCanvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    @Test
    public void loadingTextsProgressCoversItsShareOfTheWidth() {
        CustomLoadingTextView button = laidOut(new CustomLoadingTextView(RuntimeEnvironment.getApplication()), 200, 40);
        // A progress of 0.5 on a 200-pixel-wide view gives a 100-pixel rectangle spanning the full
        // 40-pixel height.
        button.setLoadingProgress(0.5f);
        assertEquals(100f, button.progressRect.width(), 0.01f);
        assertEquals(40f, button.progressRect.height(), 0.01f);
    }

    @Test
    public void rippleGrowsFromTheTouchAndVanishesAtTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RippleView ripple = new RippleView(activity);
        // Attached, so the click that the release posts runs.
        activity.setContentView(ripple);
        laidOut(ripple, 300, 100);
        final List<View> clicks = new ArrayList<>();
        ripple.setOnClickListener(clicks::add);
        long now = SystemClock.uptimeMillis();
        // Press at x 40, y 60; the circle is expected to start centred on the touch x.
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));

        ShadowLegacyCanvas pressed = draw(ripple);
        assertEquals(40f, pressed.getDrawnCircle(0).centerX, 0.01f);
        assertEquals(90f, pressed.getDrawnCircle(0).radius, 0.01f);
        assertTrue(ripple.isPressed());

        // Release 100 ms later. Idling two seconds lets the ripple finish and the posted click
        // run, after which the circle radius is 0.
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 40, 60, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList((View) ripple), clicks);
        assertEquals(0f, draw(ripple).getDrawnCircle(0).radius, 0.01f);
    }

    @Test
    public void triangleLineKeepsItsLeastSize() {
        CustomTragleLineImageView line = new CustomTragleLineImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        // Asked for exactly 200 by 5, the view still measures 308 by 7, its least size; at 400 by
        // 20, above that, the given size stands.
        line.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5, View.MeasureSpec.EXACTLY));
        assertEquals(308, line.getMeasuredWidth());
        assertEquals(7, line.getMeasuredHeight());

        line.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        assertEquals(400, line.getMeasuredWidth());
        assertEquals(20, line.getMeasuredHeight());
    }
    @Test
    public void shapeTransformsKeepTheirOwnRadiusAndShapeInTheirCacheIds() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        // Ids must differ by radius and by shape, and stay the same for one instance across calls,
        // or a cache would mix the images.
        BitmapShapeTransform small = new BitmapShapeTransform(context, BitmapShapeTransform.SHAPE_ROUND_RECT, 4);
        String smallId = small.getId();
        assertNotEquals(smallId, new BitmapShapeTransform(context, BitmapShapeTransform.SHAPE_ROUND_RECT, 8).getId());
        assertEquals(smallId, small.getId());
        assertNotEquals(smallId, new BitmapShapeTransform(context, BitmapShapeTransform.SHAPE_CIRCLE, 4).getId());
    }

    @Test
    public void speedChartKeepsItsHumpsOnLaterRedraws() {
        SpeedShowView chart = laidOut(new SpeedShowView(RuntimeEnvironment.getApplication()), 600, 400);
        ChartWifiModel cafe = new ChartWifiModel();
        cafe.SSID = "Cafe";
        cafe.frequency = "2437";
        cafe.level = "-60";
        // One network at 2437 MHz and -60; three seconds of looper time let the refresh animate
        // before the first draw.
        chart.updateWifiModels(new ArrayList<>(Arrays.asList(cafe)));
        chart.startRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int humps = draw(chart).getPathPaintHistoryCount();
        assertTrue(humps > 0);

        // A second draw with no further time must paint as many paths, and markShownTargets flags
        // the model as shown.
        assertEquals(humps, draw(chart).getPathPaintHistoryCount());
        chart.markShownTargets();
        assertTrue(cafe.isShowedTarget);
    }

    @Test
    public void dialogsHandOnTheirInputOnceAndOnlyWhenComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<>();
        LoginCustomDialog login = new LoginCustomDialog(activity, (account, psw) -> got.add(account + "/" + psw));
        login.show();
        ((EditText) login.findViewById(R.id.inputAccoutEdit)).setText("user");
        ((EditText) login.findViewById(R.id.inputPswEdit)).setText("pass");
        // Both fields are set, so the listener gets account and password joined, once.
        login.onClick(login.findViewById(R.id.loginBtn));
        assertEquals(Arrays.asList("user/pass"), got);

        WifiPasswordDialog password = new WifiPasswordDialog(activity);
        password.show();
        // With nothing typed, the connect button is not clickable.
        assertFalse(password.findViewById(R.id.connext_Btn).isClickable());

        // The 177, 147 and 184 prefixes count as valid mobile numbers.
        assertTrue(CustomDialog.isValidMobile("17712345678") && CustomDialog.isValidMobile("14712345678")
                && CustomDialog.isValidMobile("18412345678"));
        got.clear();
        CustomDialog code = new CustomDialog(activity, new CustomDialog.OnSubmitListener() {
            @Override
            public void onPhoneNumberSubmitted(String phoneNumber) {
            }

            @Override
            public void onVerifyCodeSubmitted(String c) {
                got.add(c);
            }
        });
        code.show();
        // Switching steps back and forth before typing must not submit anything. The four digits,
        // filled one per field, are submitted as 1234 exactly once.
        code.showVerifyStep("139 1234 5678");
        code.showMobileStep();
        code.showVerifyStep("139 1234 5678");
        int[] fields = {R.id.inputVerifiEdit0, R.id.inputVerifiEdit1, R.id.inputVerifiEdit2, R.id.inputVerifiEdit3};
        for (int i = 0; i < 4; i++) {
            ((EditText) code.findViewById(fields[i])).setText(String.valueOf(i + 1));
        }
        code.showMobileStep();
        assertEquals(Arrays.asList("1234"), got);
    }
}
