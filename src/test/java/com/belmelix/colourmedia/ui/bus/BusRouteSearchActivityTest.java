/*
 * Robolectric tests of BusRouteSearchActivity against the test server. Once location has a fix,
 * the screen lists the lines near the user. Typing narrows the list to lines whose names contain
 * the text, and clearing the field brings the nearby lines back. Tapping a row finishes the screen
 * with result 200 and that line's id, name and end station. lineNames reads the name in each row
 * currently laid out in the list, and await polls until the list equals the expected names. The
 * second test checks that a screen destroyed before a fix leaves no callback registered with
 * LocationHelper.
 */
package com.belmelix.colourmedia.ui.bus;

import static com.belmelix.colourmedia.ui.bus.BusTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelix.colourmedia.R;
import com.belmelix.common.location.LocationHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BusRouteSearchActivityTest {
    private ListView list;

    @Before
    public void setUp() throws Exception {
        BusTestSupport.startServerAndLocation();
    }

    private List<String> lineNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_bus_line_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void typingOneListsTheServersMatchingLinesAndAPickReturnsIt() throws Exception {
        // Location must be running before fixAt can deliver the fix this screen waits for.
        LocationHelper.getInstance().startLocation();
        // 新埠岛, where only line 37 stops.
        BusTestSupport.fixAt(20.065, 110.355);
        BusRouteSearchActivity activity = Robolectric.buildActivity(BusRouteSearchActivity.class,
                new Intent().putExtra("city", "海口市")).setup().get();
        list = activity.findViewById(R.id.lv_bus_seach);
        // The "city" extra 海口市 is shown without its last character, as 海口.
        assertEquals("海口", ((TextView) activity.findViewById(R.id.tv_city)).getText().toString());
        await("the lines nearby", () -> lineNames().equals(Arrays.asList("37路", "37路")));

        ((EditText) activity.findViewById(R.id.et_input_busline)).setText("1");
        // Both 115路 and 11路 contain the typed "1", and each appears in two rows.
        List<String> matching = Arrays.asList("115路", "115路", "11路", "11路");
        await("the lines with 1 in their names", () -> lineNames().equals(matching));
        // Clearing the field brings the lines nearby back.
        activity.findViewById(R.id.iv_edittext_cancel).performClick();
        await("the lines nearby again", () -> lineNames().equals(Arrays.asList("37路", "37路")));
        ((EditText) activity.findViewById(R.id.et_input_busline)).setText("1");
        await("the lines with 1 again", () -> lineNames().equals(matching));
        Spanned name = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.tv_bus_line_name)).getText();
        for (TextAppearanceSpan span : name.getSpans(0, name.length(), TextAppearanceSpan.class)) {
            // The typed "1" is highlighted (style2), the rest plain (style1).
            boolean typed = name.getSpanStart(span) == 0 && name.getSpanEnd(span) == 1;
            // Colours are compared as ARGB ints: orange for the typed part, dark grey for the
            // rest.
            assertEquals(typed ? 0xFFF57C00 : 0xFF333333, span.getTextColor().getDefaultColor());
        }
        assertEquals("开往白沙门", ((TextView) list.getChildAt(2).findViewById(R.id.tv_end_station)).getText().toString());

        list.getChildAt(2).performClick();
        assertTrue(activity.isFinishing());
        // Result code 200 is the code that BusRouteMapFragmentTest feeds back to the map page.
        assertEquals(200, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("11-0", result.getStringExtra("buslineid"));
        assertEquals("11路", result.getStringExtra("buslinename"));
        assertEquals("白沙门", result.getStringExtra("endstation"));
    }

    @Test
    public void aScreenLeftBeforeTheNextFixLeavesNoCallbackWithTheLocation() {
        // The screen is destroyed before any fix has been delivered.
        Robolectric.buildActivity(BusRouteSearchActivity.class).setup().pause().stop().destroy();
        // An empty callbacks list shows that the screen removed its own location callback when it
        // was destroyed.
        assertTrue(ReflectionHelpers.<List<?>>getField(LocationHelper.getInstance(), "callbacks").isEmpty());
    }
}
