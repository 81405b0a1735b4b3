/*
 * Robolectric tests drive the brand list screen against the CloudStandIn the app is pointed at. A
 * screen is started with a device type, a hub id and a rid, and its list is read by building each
 * adapter row. Typed filter text goes in through the search field. The tests check the brand
 * request's parameters, the filtering rules, the extras handed to the first step and then to
 * matching, the event that closes the whole flow, and the case with no brands. Each screen opened
 * through the shared start helper is closed after every test.
 */
package com.mivoria.z1.devicea2.fana2;

import static com.mivoria.z1.version5.TestScreens.closeStarted;
import static com.mivoria.z1.version5.TestScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The infrared brands of a device type, filtered as typed, leading on to the first step. */
@RunWith(RobolectricTestRunner.class)
public class FanListA2ActivityTest {
    /**
     * Recorded requests on this cloud are read back to check what the screen sent.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
    }

    @After
    public void tearDown() {
        // closeStarted finishes the screens opened with start, so no screen from one test is still
        // alive in the next.
        closeStarted();
    }

    private FanListA2Activity brandsOf(String deviceType) {
        // ziId and rid are fixed here so that later asserts can follow the same two values through
        // each screen's extras.
        return start(FanListA2Activity.class, new Intent()
                .putExtra("deviceType", deviceType).putExtra("ziId", "a2").putExtra("rid", "r7"));
    }

    private static List<String> shown(Activity activity) {
        // Pending main-looper work runs first, so a reply or a filter change posted there is in
        // the adapter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listview_brand_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so the names come
            // from the adapter's current data rather than from what the list has laid out.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
        // Idling after setText lets a filter that runs on the main looper finish before the caller
        // reads the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity activity, int id) {
        return ((TextView) ((TitleView) activity.findViewById(id)).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void theBrandsOfTheTypeAreListedAndFilteredByNameOrPinyinInitials() throws InterruptedException {
        FanListA2Activity activity = brandsOf("003");
        List<String> fans = List.of("美的", "格力", "艾美特", "先锋", "长虹", "海尔");
        // waitOnMain polls until the cloud's reply has filled the list, in the order the cloud
        // gave.
        assertTrue(TestCloud.waitOnMain(() -> shown(activity).equals(fans)));
        CloudStandIn.Request sent = cloud.lastRequest("infrared/yky/brand/list");
        assertEquals("003", sent.param("deviceType"));
        assertEquals("a2", sent.param("ziId"));
        assertEquals("选择风扇品牌", title(activity, R.id.title_brand_list));

        // Chinese text matches anywhere in a name: the one character keeps the first name and also
        // the third, which holds it in the middle.
        type(activity, "美");
        assertEquals(List.of("美的", "艾美特"), shown(activity));
        type(activity, "gl");
        assertEquals(List.of("格力"), shown(activity));
        // A single letter keeps the fifth and sixth names, and for one of them the letter is the
        // second initial, so the initials match is not only a prefix.
        type(activity, "h");
        assertEquals(List.of("长虹", "海尔"), shown(activity));
        // Clearing the text brings back the full list in its first order.
        type(activity, "");
        assertEquals(fans, shown(activity));
    }

    @Test
    public void aChosenBrandLeadsOnToTheFirstStepAndOnToMatching() {
        FanListA2Activity activity = brandsOf("004");
        assertTrue(TestCloud.waitOnMain(() -> shown(activity).contains("创维")));
        // Filtering by initials leaves the wanted brand as the only row, so position 0 is the one
        // that gets clicked.
        type(activity, "cw");
        ListView list = activity.findViewById(R.id.listview_brand_list);
        list.getAdapter().getView(0, null, list).performClick();

        Intent step = shadowOf(activity).getNextStartedActivity();
        assertEquals(FanStepOneActivity.class.getName(), step.getComponent().getClassName());
        assertEquals("004-3", step.getStringExtra("brandId"));
        assertEquals("创维", step.getStringExtra("brandName"));
        // On this path the step gets fanStateTag "0", and ziId, deviceType and rid pass through
        // unchanged from the list screen's intent.
        assertEquals("0", step.getStringExtra("fanStateTag"));
        assertEquals("a2", step.getStringExtra("ziId"));
        assertEquals("004", step.getStringExtra("deviceType"));
        assertEquals("r7", step.getStringExtra("rid"));

        FanStepOneActivity first = start(FanStepOneActivity.class, step);
        // The first step shows the brand name followed by a word for device type 004, not the bare
        // name.
        assertEquals("创维电视", ((TextView) first.findViewById(R.id.tv_step_brand)).getText().toString());
        first.findViewById(R.id.bt_step_next).performClick();
        Intent match = shadowOf(first).getNextStartedActivity();
        assertNotNull(match);
        // The next button goes to the screen named by MATCH_SCREEN and carries the brand id and
        // rid on.
        assertEquals(FanStepOneActivity.MATCH_SCREEN, match.getComponent().getClassName());
        assertEquals("004-3", match.getStringExtra("brandId"));
        assertEquals("r7", match.getStringExtra("rid"));

        // The device added at the end of the flow closes what is left of it.
        EventBus.getDefault().post(new EventBusEntity("关闭"));
        // Idling delivers the posted event to subscribers on the main looper before isFinishing is
        // checked, and both the step screen and the list screen end.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTypeWithoutBrandsShowsTheCloudsMessage() {
        FanListA2Activity activity = brandsOf("099");

        // For type 099 the cloud has no brands, and its reply's message is shown as a toast.
        assertTrue(TestCloud.waitOnMain(() -> "暂无该类设备的品牌".equals(TestLink.toastText())));
        assertTrue(shown(activity).isEmpty());
    }
}
