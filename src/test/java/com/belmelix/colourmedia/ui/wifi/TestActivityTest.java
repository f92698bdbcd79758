/*
 * Renders the Wi-Fi signal chart screen under Robolectric and checks that drawing it writes the
 * axis labels, signal strength in dBm and the -90 mark, onto a bitmap canvas; the drawn text is
 * read back by a helper in NetSpeedActivityTest.
 */
package com.belmelix.colourmedia.ui.wifi;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.belmelix.colourmedia.R;
import com.belmelix.colourmedia.common.view.SpeedShowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void showsTheSignalChartsAxes() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The chart is taken as the first child of the decor layout, so reordering that layout's
        // children breaks this lookup.
        View chart = ((ViewGroup) activity.findViewById(R.id.rl_decor)).getChildAt(0);
        assertTrue(chart instanceof SpeedShowView);

        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        assertTrue(NetSpeedActivityTest.texts(canvas).contains("信号强度dBm"));
        assertTrue(NetSpeedActivityTest.texts(canvas).contains("-90"));
    }
}
