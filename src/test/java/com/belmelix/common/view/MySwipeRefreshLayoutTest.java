/*
 * Checks that MySwipeRefreshLayout decides whether its content can scroll up from the view given
 * to setScrollUpChild, which here is not one of its own children.
 */
package com.belmelix.common.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySwipeRefreshLayoutTest {

    @Test
    public void scrollUpChildDecidesWhetherThePullRefreshes() {
        MySwipeRefreshLayout layout = new MySwipeRefreshLayout(RuntimeEnvironment.getApplication());
        ScrollView list = new ScrollView(RuntimeEnvironment.getApplication());
        View tall = new View(RuntimeEnvironment.getApplication());
        // A 5000-pixel child in a 400 by 400 scroll view leaves room to scroll: at offset 0 it
        // cannot scroll up, after scrolling to 300 it can.
        tall.setMinimumHeight(5000);
        list.addView(tall);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        layout.setScrollUpChild(list);

        assertFalse(layout.canChildScrollUp());
        list.scrollTo(0, 300);
        assertTrue(layout.canChildScrollUp());
    }
}
