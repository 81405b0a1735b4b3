/*
 * Drives the electricity screen through Robolectric against the test cloud. setUp points the app
 * at the cloud and registers plug S1. open builds the screen with the extras a plug's page sends.
 * Each test waits on the main thread for the reply before reading views. The first test seeds a
 * meter with two months and today's figures, then checks the request, the shown figures, the month
 * rows and the extras a clicked month passes on. The second opens an id the cloud lacks and
 * expects the refusal toast with nothing filled in.
 */
package com.mivoria.z1.wifi.switcher;

import static com.mivoria.z1.version5.TestScreens.layOut;
import static com.mivoria.z1.version5.TestScreens.texts;
import static com.mivoria.z1.version5.TestScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudElectric;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.version5.TestScreens;
import com.mivoria.z1.wifi.ElectricByMonthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** A metering plug's electricity: its figures, its months, and a month opened. */
@RunWith(RobolectricTestRunner.class)
public class ElectricQuantityActivityTest {
    /**
     * A fresh cloud per test from setUp; tests seed its data and read back the requests it
     * recorded.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Registers S1 with type 010 and address 5; the id "gone" used by the second test is never
        // registered here.
        TestScreens.device(cloud, "S1", "010", "书房插座", "5", "h1");
    }

    /** As a plug's control page opens it from its electricity row. */
    private static ElectricQuantityActivity open(String deviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElectricQuantityActivity.class);
        intent.putExtra("ziId", "z1");
        intent.putExtra("deviceName", "书房插座");
        intent.putExtra("deviceModel", "0");
        intent.putExtra("deviceType", "010");
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("addressId", "5");
        // setup() runs create, start and resume, so the screen has already asked the cloud when
        // this returns; the reply lands later, hence the waits in the tests.
        return Robolectric.buildActivity(ElectricQuantityActivity.class, intent).setup().get();
    }

    private static String text(ElectricQuantityActivity screen, int id) {
        // Casts to TextView, so an id that is not a TextView throws ClassCastException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theFiguresAndMonthsAreShownAndAMonthOpensItsDays() {
        // Months are added April then May, and the rows are expected in that same order, labelled
        // 4月 and 5月.
        CloudElectric.Meter meter = CloudElectric.of(cloud).meter("S1").month("2024-04", "15.2").month("2024-05", "21.6");
        meter.today = "1.25";
        meter.curCurrent = "0.5";
        meter.curPower = "110";
        meter.curVoltage = "220";
        meter.total = "36.8";

        ElectricQuantityActivity screen = open("S1");

        // Once today's figure shows, the reply has been applied, so the request and the other
        // figures below are read without further waiting.
        assertTrue(TestCloud.waitOnMain(() -> "1.25".equals(text(screen, R.id.tv_today))));
        CloudStandIn.Request asked = cloud.lastRequest("subset/plug/electricQuantity");
        assertEquals("S1", asked.param("deviceId"));
        assertEquals("010", asked.param("deviceType"));
        assertEquals("z1", asked.param("ziId"));
        assertEquals(List.of("0.5", "110", "220", "36.8"), List.of(text(screen, R.id.tv_curCurrent),
                text(screen, R.id.tv_curPower), text(screen, R.id.tv_curVoltage), text(screen, R.id.tv_total)));
        // The year label is compared with the current year from the device clock, not with the
        // meter's months.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(screen, R.id.tv_year));
        // RecyclerView children exist only after a layout pass; without it the row lists below
        // would be empty.
        layOut(screen);
        assertEquals(List.of("4月", "5月"), texts(screen.findViewById(R.id.vertical_RecyclerView), R.id.tv_month_name));
        assertEquals(List.of("15.2", "21.6"), texts(screen.findViewById(R.id.vertical_RecyclerView), R.id.tv_month_value));

        ((android.view.ViewGroup) screen.findViewById(R.id.vertical_RecyclerView)).getChildAt(1).performClick();

        // Clicking the second row (index 1, May) starts the month screen; its intent carries that
        // row's key 2024-05, value 21.6 and label, plus every extra the screen was opened with.
        Intent month = shadowOf(screen).getNextStartedActivity();
        assertEquals(ElectricByMonthActivity.class.getName(), month.getComponent().getClassName());
        assertEquals("2024-05", month.getStringExtra("month"));
        assertEquals("21.6", month.getStringExtra("monthElctric"));
        assertEquals("5月", month.getStringExtra("monthName"));
        assertEquals("S1", month.getStringExtra("deviceId"));
        assertEquals("010", month.getStringExtra("deviceType"));
        assertEquals("0", month.getStringExtra("deviceModel"));
        assertEquals("z1", month.getStringExtra("ziId"));
        assertEquals("书房插座", month.getStringExtra("deviceName"));
        assertEquals("5", month.getStringExtra("addressId"));
    }

    @Test
    public void aPlugTheCloudDoesNotKnowShowsTheRefusal() {
        // "gone" was never registered in setUp, so the cloud refuses it.
        ElectricQuantityActivity screen = open("gone");

        assertTrue(TestScreens.awaitToast("设备不存在"));
        // An empty today field and no month rows show that nothing from a reply was bound.
        assertEquals("", text(screen, R.id.tv_today));
        assertEquals(0, views(screen.findViewById(R.id.vertical_RecyclerView), R.id.tv_month_name).size());
    }
}
