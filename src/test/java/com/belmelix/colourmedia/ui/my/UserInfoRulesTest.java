package com.belmelix.colourmedia.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.belmelix.colourmedia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoRulesTest {

    @Test
    public void changeNameRefusesAnEmptyName() {
        ChangeNameActivity screen = Robolectric.buildActivity(ChangeNameActivity.class,
                new Intent().putExtra("username", "Lin")).setup().get();
        EditText name = (EditText) screen.findViewById(R.id.et_username);
        assertEquals("Lin", name.getText().toString());
        name.setText("  ");
        screen.findViewById(R.id.title_bar_right_fl).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
    }
}
