/*
 * Robolectric tests for the screen that adds an infrared device from a saved code set to one of
 * the house's gateways. setUp fills a test cloud with two gateways in different rooms and one code
 * set, and clears the static room id the screen writes. start() builds the screen with the code
 * set's extras and keeps its controller so tearDown can shut it down. listed() waits for the
 * gateway rows before a test taps one. The tests check the add request, the result handed back,
 * and the refusals for an unknown code set and for a gateway that vanished before the add.
 */
package com.mivoria.z1.version5.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudPairing;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Adding a device from a saved infrared code set to one of the house's gateways. */
@RunWith(RobolectricTestRunner.class)
public class ChooseA1ByCodeActivityTest {
    private CloudStandIn cloud;
    private CloudHouses.House home;
    private String codeId;
    /**
     * Set by start(), which every test calls before tearDown uses it.
     */
    private ActivityController<ChooseA1ByCodeActivity> controller;
    private ChooseA1ByCodeActivity activity;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        CloudHouses houses = CloudHouses.of(cloud);
        home = houses.addHouse("我的家", "");
        // z1 sits in room 2 and z2 in room 5; the room ids let a test tell which gateway was
        // chosen.
        houses.putDevice("z1", "客厅网关", "101", home).fields.put("addressId", "2");
        houses.putDevice("z2", "主卧网关", "101", home).fields.put("addressId", "5");
        // addCode returns the id the screen must be given; its rid, brand and type match the
        // extras start() passes.
        codeId = CloudPairing.of(cloud).addCode("客厅空调", "r100", "格力", "001");
        SharedpreferencesUtil.save("houseId", home.id);
        // localAddAddressId is static and the screen sets it when a row is tapped, so it is
        // cleared to keep a previous test's room from showing through.
        Constans.localAddAddressId = "";
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** As the saved code list opens it for a code set. */
    private RecyclerView start(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseA1ByCodeActivity.class)
                .putExtra("codeId", code).putExtra("rid", "r100").putExtra("brand", "格力").putExtra("deviceType", "001");
        // setup() runs the screen through create, start and resume before the test reads its
        // views.
        controller = Robolectric.buildActivity(ChooseA1ByCodeActivity.class, intent).setup();
        activity = controller.get();
        return activity.findViewById(R.id.rv_device_number);
    }

    private RecyclerView listed(RecyclerView list, int gateways) {
        // Waits until the adapter holds one item per gateway, then idles 100 ms before the test
        // reads child views.
        assertTrue(TestCloud.waitOnMain(() -> list.getAdapter().getItemCount() == gateways));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    @Test
    public void theChosenGatewayGetsTheDeviceInItsRoom() {
        RecyclerView list = listed(start(codeId), 2);
        Button next = activity.findViewById(R.id.bt_next);
        // The next button stays disabled until a gateway is chosen.
        assertFalse(next.isEnabled());
        // Row 1 is z2, the gateway in room 5.
        assertEquals("主卧网关", ((TextView) list.getChildAt(1).findViewById(R.id.tv_a1_name)).getText().toString());

        list.getChildAt(1).performClick();
        assertTrue(next.isEnabled());
        // Choosing z2 copies its room, 5, into the static field the add uses.
        assertEquals("5", Constans.localAddAddressId);
        next.performClick();

        // The screen finishes once the cloud accepts the add.
        assertTrue(TestCloud.waitOnMain(() -> activity.isFinishing()));
        CloudStandIn.Request add = cloud.lastRequest("subset/add");
        assertEquals("z2", add.param("ziId"));
        assertEquals("001", add.param("deviceType"));
        assertEquals("5", add.param("addressId"));
        // The code set's rid travels in the request body, not in the parameters.
        assertEquals("r100", JSON.parseObject(add.body).getString("rid"));
        // The result carries code 1004 and the chosen gateway's id.
        assertEquals(1004, shadowOf(activity).getResultCode());
        assertEquals("z2", shadowOf(activity).getResultIntent().getStringExtra("ziId"));
        boolean inTheHouse = false;
        // Any device named after the brand, in room 5 and in this house, proves the add landed; |=
        // keeps the flag set once one matches.
        for (CloudStandIn.Device device : cloud.devices()) {
            inTheHouse |= "格力".equals(device.fields.get("name")) && "5".equals(device.fields.get("addressId"))
                    && home.id.equals(device.fields.get("houseId"));
        }
        assertTrue(inTheHouse);
    }

    @Test
    public void aCodeSetTheCloudDoesNotHaveListsNoGateway() {
        // No gateway list is awaited, since the unknown code set must leave the list empty.
        RecyclerView list = start("c-unknown");

        assertTrue(TestCloud.waitOnMain(() -> "码库不存在".equals(SceneSetup.lastToast())));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aGatewayGoneBeforeTheAddKeepsTheScreenOpen() {
        RecyclerView list = listed(start(codeId), 2);
        list.getChildAt(0).performClick();
        // Resetting after the choice means the gateway was listed but is gone when next is tapped.
        cloud.reset(); // the gateways are gone from the cloud

        activity.findViewById(R.id.bt_next).performClick();

        assertTrue(TestCloud.waitOnMain(() -> "网关不存在".equals(SceneSetup.lastToast())));
        // A failed add leaves the screen open for another try.
        assertFalse(activity.isFinishing());
    }
}
