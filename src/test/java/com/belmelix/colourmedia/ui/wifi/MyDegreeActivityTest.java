/*
 * Checks how MyDegreeActivity turns the total time and its unit, passed as extras, into a level
 * badge and three level rows. open starts the screen, writes the badge's resource id into badge[0]
 * as an out value, and returns the list. icon reads a row's icon in the same way.
 */
package com.belmelix.colourmedia.ui.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelix.colourmedia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDegreeActivityTest {

    /** Starts the screen as the Wi-Fi tab does and returns its level rows. */
    private static ListView open(float totalHour, String unit, int[] badge) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDegreeActivity.class);
        intent.putExtra("totalHour", totalHour);
        intent.putExtra("HOURUNIT", unit);
        MyDegreeActivity activity = Robolectric.buildActivity(MyDegreeActivity.class, intent).setup().get();
        // getCreatedFromResId gives the resource the drawable was loaded from, so the badge can be
        // compared with R.mipmap ids.
        badge[0] = shadowOf(((ImageView) activity.findViewById(R.id.iv_T_degree)).getDrawable()).getCreatedFromResId();
        return (ListView) activity.findViewById(R.id.lv_degree);
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_degree)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void twelveHoursReachLevelTwoAndColourItsRows() {
        int[] badge = new int[1];
        // 12 hours gives badge t1_2, reached icons on rows one and two, and the unreached icon tx3
        // on row three.
        ListView rows = open(12f, "小时", badge);

        assertEquals(R.mipmap.t1_2, badge[0]);
        assertEquals(3, rows.getChildCount());
        assertEquals(R.mipmap.icon_t1, icon(rows.getChildAt(0)));
        assertEquals(R.mipmap.icon_t2, icon(rows.getChildAt(1)));
        assertEquals(R.mipmap.icon_tx3, icon(rows.getChildAt(2)));
        assertEquals("12", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_times)).getText().toString());
        // Row two shows 12 and is not greyed. Row three's level text is grey 0xffBBBBBB.
        assertNotEquals(0xffBBBBBB, ((TextView) rows.getChildAt(1).findViewById(R.id.tv_level)).getCurrentTextColor());
        assertEquals(0xffBBBBBB, ((TextView) rows.getChildAt(2).findViewById(R.id.tv_level)).getCurrentTextColor());
    }

    @Test
    public void minutesReachNoLevelAndTwentyOneHoursReachTheTop() {
        int[] badge = new int[1];
        // 50 in the minutes unit reaches no level: badge t1_0, and even row one shows the
        // unreached icon.
        ListView rows = open(50f, "分钟", badge);
        assertEquals(R.mipmap.t1_0, badge[0]);
        assertEquals(R.mipmap.icon_tx1, icon(rows.getChildAt(0)));

        // 21 hours gives the top badge t1_3 and the reached icon on row three.
        rows = open(21f, "小时", badge);
        assertEquals(R.mipmap.t1_3, badge[0]);
        assertEquals(R.mipmap.icon_t3, icon(rows.getChildAt(2)));
    }
}
