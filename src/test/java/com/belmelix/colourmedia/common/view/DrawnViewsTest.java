package com.belmelix.colourmedia.common.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class DrawnViewsTest {

    private static <T extends View> T laidOut(T view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    private static ShadowLegacyCanvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    @Test
    public void loadingTextsProgressCoversItsShareOfTheWidth() {
        CustomLoadingTextView button = laidOut(new CustomLoadingTextView(RuntimeEnvironment.getApplication()), 200, 40);
        button.setLoadingProgress(0.5f);
        assertEquals(100f, button.progressRect.width(), 0.01f);
        assertEquals(40f, button.progressRect.height(), 0.01f);
    }

    @Test
    public void rippleGrowsFromTheTouchAndVanishesAtTheEnd() {
        RippleView ripple = laidOut(new RippleView(RuntimeEnvironment.getApplication()), 300, 100);
        long now = SystemClock.uptimeMillis();
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));

        ShadowLegacyCanvas pressed = draw(ripple);
        assertEquals(40f, pressed.getDrawnCircle(0).centerX, 0.01f);
        assertEquals(90f, pressed.getDrawnCircle(0).radius, 0.01f);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, draw(ripple).getDrawnCircle(0).radius, 0.01f);
    }

    @Test
    public void triangleLineKeepsItsLeastSize() {
        CustomTragleLineImageView line = new CustomTragleLineImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        line.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5, View.MeasureSpec.EXACTLY));
        assertEquals(308, line.getMeasuredWidth());
        assertEquals(7, line.getMeasuredHeight());

        line.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        assertEquals(400, line.getMeasuredWidth());
        assertEquals(20, line.getMeasuredHeight());
    }
}
