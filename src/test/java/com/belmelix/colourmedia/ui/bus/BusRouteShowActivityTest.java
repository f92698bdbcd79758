/*
 * Robolectric tests of BusRouteShowActivity, which takes a station name in "search" and a city in
 * "cityCode" and lists the lines that stop there. Each line gets one row, and each direction gets
 * a block within that row. Tapping a block finishes the screen with result 200 and that
 * direction's line id, name and end station. When the search matches no station, the wait ends:
 * the progress bar is hidden and a toast gives the reason.
 */
package com.belmelix.colourmedia.ui.bus;

import static com.belmelix.colourmedia.ui.bus.BusTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelix.colourmedia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusRouteShowActivityTest {
    @Before
    public void setUp() throws Exception {
        BusTestSupport.startServerAndLocation();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aStationsLinesComeBackInPairsAndAPickReturnsIt() throws Exception {
        BusRouteShowActivity activity = Robolectric.buildActivity(BusRouteShowActivity.class, new Intent()
                .putExtra("search", "人民公园").putExtra("cityCode", "海口市")).setup().get();
        assertEquals("人民公园", ((TextView) activity.findViewById(R.id.tv_busline)).getText().toString());
        ListView list = activity.findViewById(R.id.lv_busroute_show);
        View progress = activity.findViewById(R.id.ll_progress_bar);
        // Both conditions are awaited: the progress bar is gone and two rows (115路 and 11路) are
        // laid out.
        await("the station's lines", () -> progress.getVisibility() == View.GONE && list.getChildCount() == 2);

        // Line 115 and line 11 stop here, each in both directions: one row a line, a block a direction.
        View row = list.getChildAt(1);
        assertEquals("11路", text(row, R.id.tv_bus_line_name));
        assertEquals("汽车总站", text(row, R.id.pre_start_station));
        assertEquals("白沙门", text(row, R.id.pre_end_station));
        assertEquals("白沙门", text(row, R.id.end_start_station));
        assertEquals("汽车总站", text(row, R.id.end_end_station));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_second_bus_info).getVisibility());
        // The help text of the first block is filled in by the screen.
        assertFalse(text(row, R.id.pre_help_text).isEmpty());
        assertEquals("115路", text(list.getChildAt(0), R.id.tv_bus_line_name));

        // Tapping the second block returns the reverse direction, id "11-1", which ends at 汽车总站.
        row.findViewById(R.id.ll_second_bus_info).performClick();
        assertEquals(200, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("11-1", result.getStringExtra("buslineid"));
        assertEquals("11路", result.getStringExtra("buslinename"));
        assertEquals("汽车总站", result.getStringExtra("endstation"));
    }

    @Test
    public void aSearchWithoutAMatchingStationEndsTheWaitWithAMessage() throws Exception {
        // 人民 finds 人民公园, whose name does not hold "人民(公交站)"; 无此站 finds no station.
        for (String[] search : new String[][]{{"人民", "未找到"}, {"无此站", "无数据"}}) {
            BusRouteShowActivity activity = Robolectric.buildActivity(BusRouteShowActivity.class, new Intent()
                    .putExtra("search", search[0]).putExtra("cityCode", "海口市")).setup().get();
            View progress = activity.findViewById(R.id.ll_progress_bar);
            await("the end of the wait for " + search[0], () -> progress.getVisibility() == View.GONE);
            // The latest toast text tells the two failures apart: 未找到 for a station with a
            // non-matching name, 无数据 for no station at all.
            assertEquals(search[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
