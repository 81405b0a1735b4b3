/*
 * Opens the monthly electricity screen for a plug with the extras a tapped month passes, lets it
 * fetch that month's daily readings from the test cloud, and checks the request params, the header
 * texts and the chart. Points are read back by drawing the LineChartView onto a bitmap canvas in
 * LEGACY graphics mode and taking the centre y of each recorded circle. Days seeded out of order
 * must plot in day order, and an unknown plug must show the cloud's refusal and draw no points.
 */
package com.mivoria.z1.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudElectric;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.version5.TestScreens;
import com.mivoria.z1.view.LineChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

/** One month of a plug's electricity: its days fetched and plotted in day order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the canvas records what the chart draws
public class ElectricByMonthActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Registers plug S1 of type 010; any other id, such as "gone", is unknown to the cloud.
        TestScreens.device(cloud, "S1", "010", "书房插座", "5", "h1");
    }

    /** As the electricity screen opens it for a tapped month. */
    private static ElectricByMonthActivity open(String deviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElectricByMonthActivity.class);
        intent.putExtra("deviceName", "书房插座");
        intent.putExtra("deviceModel", "0");
        intent.putExtra("deviceType", "010");
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("addressId", "5");
        // The month is sent as the query's month param, while monthElctric and monthName only feed
        // the header texts.
        intent.putExtra("month", "2024-05");
        intent.putExtra("monthElctric", "2.55");
        intent.putExtra("monthName", "5月");
        intent.putExtra("ziId", "z1");
        return Robolectric.buildActivity(ElectricByMonthActivity.class, intent).setup().get();
    }

    /** The heights of the chart's points, left to right (smaller is higher). */
    private static List<Float> points(ElectricByMonthActivity screen) {
        // Lays the screen out first so the chart has a size to draw into.
        TestScreens.layOut(screen);
        LineChartView chart = screen.findViewById(R.id.line_chart_view);
        // Math.max keeps both sides at least 1, since Bitmap.createBitmap rejects a zero width or
        // height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(chart.getWidth(), 1), Math.max(chart.getHeight(), 1),
                Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        List<Float> ys = new ArrayList<>();
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            ys.add(drawn.getDrawnCircle(i).centerY);
        }
        return ys;
    }

    @Test
    public void theMonthsDaysArePlottedInDayOrder() throws Exception {
        // Days are seeded in the order 3, 1, 2, so the plotted order only holds if the screen
        // sorts by day.
        CloudElectric.of(cloud).meter("S1").day("2024-05", "3", "0.8").day("2024-05", "1", "1.5").day("2024-05", "2", "0.25");

        ElectricByMonthActivity screen = open("S1");

        CloudStandIn.Request asked = cloud.awaitRequest("subset/plug/electricQuantityByMonth", 5000);
        assertNotNull(asked);
        assertEquals("2024-05", asked.param("month"));
        assertEquals("S1", asked.param("deviceId"));
        assertEquals("010", asked.param("deviceType"));
        assertEquals("z1", asked.param("ziId"));
        assertEquals("5月电量(度)", ((TextView) screen.findViewById(R.id.tv_month_name)).getText().toString());
        assertEquals("2.55", ((TextView) screen.findViewById(R.id.tv_month_electric)).getText().toString());
        // Each check redraws the chart, so the wait ends once all three readings have arrived and
        // been plotted.
        assertTrue(TestCloud.waitOnMain(() -> points(screen).size() == 3));
        List<Float> ys = points(screen);
        // day 1 (1.5) highest, then day 3 (0.8), day 2 (0.25) lowest
        assertTrue(ys.get(0) < ys.get(2));
        assertTrue(ys.get(2) < ys.get(1));
    }

    @Test
    public void aPlugTheCloudDoesNotKnowShowsTheRefusalAndNoPoints() {
        ElectricByMonthActivity screen = open("gone");

        assertTrue(TestScreens.awaitToast("设备不存在"));
        // With no readings, drawing the chart records no circles.
        assertEquals(0, points(screen).size());
    }
}
