/*
 * Exercises the screen that binds free hubs to gateways, using houses and devices put into the
 * cloud before the screen opens. setUp also loads the user's house list through SceneSetup into
 * Constans and resets two Constans statics, because the screen reads them. Each test opens the
 * screen and waits until the gateway list shows the expected rows. It then imitates a drag by
 * long-pressing the source view and dispatching started, location, drop and ended events to the
 * target. Finally it reads the bind or unbind request the cloud received, and checks both lists
 * after laying the screen out again.
 */
package com.mivoria.z1.fragment.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.version5.TestScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Binding a stand-alone hub to a gateway by dragging it onto the gateway's row, and back off it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectActivityTest {
    private CloudStandIn cloud;
    private CloudHouses.House home;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        home = CloudHouses.of(cloud).addHouse("我的家", "");
        CloudHouses.of(cloud).putDevice("g1", "客厅网关", "000", home);
        CloudHouses.of(cloud).putDevice("g2", "卧室网关", "000", home);
        // Only a1 is marked needUpgrade; the tests expect it on the strip of free hubs, while g1
        // and g2 fill the gateway list.
        CloudHouses.of(cloud).putDevice("a1", "单机网关", "000", home).fields.put("needUpgrade", "true");
        // the main page has loaded the user's houses before the person page opens this screen
        Constans.setHomeListEntity(JSON.parseObject(SceneSetup.call("house/userHouse/list", Map.of(), null).toJSONString(),
                HomeListEntity.class));
        // These are statics that would otherwise carry values over from another test; they are
        // reset so each test starts from the first house.
        Constans.deviceNumListPosition = 0;
        Constans.isUseDefFlag = true;
    }

    /** The screen as the person page's 个人积分 row opens it. */
    private DeviceConnectActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceConnectActivity.class);
        intent.putExtra("isFirst", "0");
        DeviceConnectActivity screen = Robolectric.buildActivity(DeviceConnectActivity.class, intent).setup().get();
        // Lays the screen out so both RecyclerViews have child rows to read and drag.
        TestScreens.layOut(screen);
        return screen;
    }

    /**
     * Long-presses the view, which starts a drag carrying state ("<position>0" for a free hub,
     * "<position>1" for a bound one), and lets go of it over the zone.
     */
    private static void drag(View from, String state, View zone) {
        // The long click starts the screen's drag. The events that follow carry the same state
        // string as both local state and clip text, so the drop handler gets it whichever it
        // reads.
        from.performLongClick();
        ClipData clip = ClipData.newPlainText("device", state);
        // The four actions are sent in the order a real drag delivers them, ending with
        // ACTION_DRAG_ENDED.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP,
                DragEvent.ACTION_DRAG_ENDED}) {
            zone.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(1).setY(1).setLocalState(state)
                    .setClipData(clip).setClipDescription(clip.getDescription()).build());
        }
    }

    /** The rows' names: "gateway+bound hub" or "gateway" or "hub", comma-separated. */
    private static String names(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // Reads only the children currently attached. For example, a gateway row whose bound slot
        // is showing gives "卧室网关+单机网关", and the rows are joined with commas.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(i == 0 ? "" : ",");
            for (int id : new int[]{R.id.tv_alone_name, R.id.tv_online_name, R.id.tv_bound_name}) {
                TextView t = row.findViewById(id);
                // Only text views that are shown are counted, so a gateway row whose bound slot is
                // hidden adds just the gateway's name.
                if (t != null && t.isShown()) {
                    out.append(id == R.id.tv_bound_name ? "+" : "").append(t.getText());
                }
            }
        }
        return out.toString();
    }

    /** The rows' names once the screen has drawn again. */
    private static String shown(DeviceConnectActivity screen, RecyclerView list) {
        // Lays the screen out again first, so adapter changes show up as children before they are
        // read.
        TestScreens.layOut(screen);
        return names(list);
    }

    @Test
    public void draggingAHubOntoAGatewayBindsItAndDraggingItBackUnbindsIt() throws InterruptedException {
        DeviceConnectActivity screen = open();
        RecyclerView alone = screen.findViewById(R.id.horizontal_RecyclerView);
        RecyclerView online = screen.findViewById(R.id.vertical_RecyclerView);
        // The current names are the failure message; the wait lays the screen out again on each
        // check until the cloud's device list has arrived.
        assertTrue(shown(screen, online), TestCloud.waitOnMain(() -> shown(screen, online).equals("客厅网关,卧室网关")));
        assertEquals("单机网关", names(alone));
        assertEquals("我的家", ((TextView) screen.findViewById(R.id.tv_my_home)).getText().toString());

        // State "00" means position 0 and free: the first free hub is dropped on the second
        // gateway row.
        drag(alone.getChildAt(0), "00", online.getChildAt(1));
        CloudStandIn.Request bind = cloud.awaitRequest("online/addBindDevices", 5000);
        assertEquals("g2", bind.param("onlineMac"));
        assertEquals("a1", bind.param("aloneMac"));
        assertTrue(TestCloud.waitOnMain(() -> {
            TestScreens.layOut(screen);
            return names(online).equals("客厅网关,卧室网关+单机网关") && names(alone).isEmpty();
        }));
        // The cloud stores the binding on the hub, as a bindZiId field naming the gateway.
        assertEquals("g2", cloud.device("a1").fields.get("bindZiId"));

        // the bound hub dragged back onto the strip of free hubs
        drag(online.getChildAt(1).findViewById(R.id.ll_bound_device), "11", alone);
        CloudStandIn.Request unbind = cloud.awaitRequest("online/relieveBindDevices", 5000);
        assertEquals("g2", unbind.param("onlineMac"));
        assertTrue(TestCloud.waitOnMain(() -> {
            TestScreens.layOut(screen);
            return names(alone).equals("单机网关");
        }));
        // Unbinding removes bindZiId from the hub on the cloud.
        assertNull(cloud.device("a1").fields.get("bindZiId"));
    }

    @Test
    public void droppingOnAGatewayThatHasAHubAsksFirst() throws InterruptedException {
        // With a1 bound to g1 in advance, the test expects g1 listed second, showing its hub, and
        // a2 as the only free hub.
        cloud.device("a1").fields.put("bindZiId", "g1");
        CloudHouses.of(cloud).putDevice("a2", "新单机网关", "000", home).fields.put("needUpgrade", "true");
        DeviceConnectActivity screen = open();
        RecyclerView alone = screen.findViewById(R.id.horizontal_RecyclerView);
        RecyclerView online = screen.findViewById(R.id.vertical_RecyclerView);
        assertTrue(shown(screen, online), TestCloud.waitOnMain(() -> shown(screen, online).equals("卧室网关,客厅网关+单机网关")));

        // The second row is now g1, which already holds a1, so the drop opens a confirm dialog
        // instead of sending a request.
        drag(alone.getChildAt(0), "00", online.getChildAt(1));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确认绑定", ((TextView) ask.findViewById(R.id.dialog_confirm_top)).getText().toString());
        ask.findViewById(R.id.dialog_confirm_sure).performClick();
        // Once confirmed, the bind request carries a2; a1 is expected back on the free strip.
        assertEquals("a2", cloud.awaitRequest("online/addBindDevices", 5000).param("aloneMac"));
        assertTrue(TestCloud.waitOnMain(() -> {
            TestScreens.layOut(screen);
            return names(online).equals("卧室网关,客厅网关+新单机网关") && names(alone).equals("单机网关");
        }));
    }
}
