/*
 * Opens DeviceLogFilterActivity with the extras the log screen passes (gateway, log type, start
 * and end time) and checks how it treats them. In one test, the start is later than the end:
 * confirming shows a toast, the activity keeps running and sets no result. In the other, a blank
 * house id keeps the gateway list from loading: the cloud's refusal message shows as a toast and
 * the gateway grid is left with no adapter.
 */
package com.mivoria.z1.devicelog.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.devicelog.LogScreens;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceLogFilterActivityTest {

    @Before
    public void setUp() {
        // All gateway-list requests from the filter go to this cloud.
        TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("sessionId", "s1");
        SharedpreferencesUtil.save("houseId", "h1");
    }

    /** As the log screen opens it, with its current filter. */
    private static DeviceLogFilterActivity open(String logType, String startTime, String endTime) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceLogFilterActivity.class);
        // Casting the null to String picks the String overload of putExtra, so the extra is
        // present but holds null.
        intent.putExtra("ziId", (String) null);
        intent.putExtra("logType", logType);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        return Robolectric.buildActivity(DeviceLogFilterActivity.class, intent).setup().get();
    }

    @Test
    public void aStartAfterTheEndIsRefusedAndTheFormStays() {
        // The start is three hours after the end on the same day, which the confirm button has to
        // refuse.
        DeviceLogFilterActivity filter = open("su", "2024-03-05 12:00", "2024-03-05 09:00");
        assertEquals("2024-03-05 12:00", ((TextView) filter.findViewById(R.id.tv_log_filter_start)).getText().toString());
        // The subset label takes the selected color, which shows that the log type "su" passed in
        // is preselected.
        assertEquals(filter.getResources().getColor(R.color.color_selected_tv_text),
                ((TextView) filter.findViewById(R.id.tv_log_type_subset)).getCurrentTextColor());

        // This click needs no cloud reply: the time check happens before anything is asked.
        filter.findViewById(R.id.btn_log_filter_ok).performClick();

        assertTrue(LogScreens.shown("开始时间不能大于结束时间"));
        assertFalse(filter.isFinishing());
        // No result intent is set, so the log screen would receive no new filter.
        assertNull(shadowOf(filter).getResultIntent());
    }

    @Test
    public void gatewaysThatCannotBeListedShowWhy() {
        // A blank house id makes the cloud refuse the gateway list, and its message, "houseId
        // missing", becomes the toast.
        SharedpreferencesUtil.save("houseId", "");
        DeviceLogFilterActivity filter = open(null, null, null);
        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("houseId missing")));
        // The grid stays empty because it gets no adapter at all.
        assertNull(((LogGridView) filter.findViewById(R.id.gv_button_gateway)).getAdapter());
    }
}
