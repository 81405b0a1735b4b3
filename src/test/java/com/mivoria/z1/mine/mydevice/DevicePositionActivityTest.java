package com.mivoria.z1.mine.mydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A device's position typed or picked from the presets, at most 20 characters. Nothing in the app
 * opens this screen and its save sends nothing (an empty body naming no cloud path): what is
 * tested is the editing it does.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePositionActivityTest {
    private DevicePositionActivity screen;

    @Before
    public void setUp() {
        TestCloud.pointAppAtCloud();
        Intent intent = new Intent().putExtra("name", "客厅").putExtra("ziId", "gw1");
        screen = Robolectric.buildActivity(DevicePositionActivity.class, intent).setup().get();
    }

    private String field() {
        return ((EditText) screen.findViewById(R.id.editText)).getText().toString();
    }

    private String left() {
        return ((TextView) screen.findViewById(R.id.number)).getText().toString();
    }

    @Test
    public void aPresetFillsThePositionAndTheCounterFollows() {
        assertEquals("客厅", field());
        screen.findViewById(R.id.sb_kitchen).performClick();
        assertEquals("厨房", field());
        assertEquals("18", left());
    }

    @Test
    public void moreThanTwentyCharactersAreRefused() {
        EditText edit = screen.findViewById(R.id.editText);
        edit.setText("一二三四五六七八九十一二三四五六七八九十");
        assertEquals("0", left());
        edit.setText("一二三四五六七八九十一二三四五六七八九十多");
        assertTrue("超过20字符".equals(TestLink.toastText()));
        assertEquals("一二三四五六七八九十一二三四五六七八九十", field());
    }
}
