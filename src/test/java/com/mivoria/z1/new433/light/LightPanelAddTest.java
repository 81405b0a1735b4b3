/*
 * Walks the light panel flow across several screens using the TestScreens helpers start, next and
 * tap, and calls closeStarted in tearDown. learnTwoGangs goes from the panel type through the room
 * picker and the gang step to the test screen of a two-gang panel in room 3. Two tests go on from
 * there: one tries a channel and adds the lights, the other removes the gateway first and expects
 * a refusal. Two more tests open the trigger type page, once for a saved trigger and once for a
 * new one. setUp gives the house two rooms, records it as the current home and places gateway z1
 * in it.
 */
package com.mivoria.z1.new433.light;

import static com.mivoria.z1.version5.TestScreens.closeStarted;
import static com.mivoria.z1.version5.TestScreens.next;
import static com.mivoria.z1.version5.TestScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.ChooseRoomActivity;
import com.mivoria.z1.version5.TestScreens;
import com.mivoria.z1.version5.light.LightTestAndModifyActivity;
import com.mivoria.z1.version5.light.ModifyTriggerTypeActivity;
import com.mivoria.z1.ybl.panel.YblPanelStepTwoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Light panels: the panel type, the room, the gang count learnt by the gateway, each channel tried
 * and all added in the room chosen; a trigger's light type changed or handed on.
 */
@RunWith(RobolectricTestRunner.class)
public class LightPanelAddTest {
    private CloudStandIn cloud;
    private CloudHouses.House home;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("voice", false);
        home = CloudHouses.of(cloud).addHouse("我的家", "");
        // Adds rooms with codes 2 and 3; the flow taps the room named for code 3, and the added
        // lights must store addressId 3.
        for (String[] room : new String[][]{{"2", "客厅"}, {"3", "主卧"}}) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("addressTypeCode", room[0]);
            m.put("addressTypeName", room[1]);
            home.addresses.add(m);
        }
        // The same house id goes into houseId and into the single-entry home list, with position 0
        // pointing at that entry, so screens reading either find the house created above.
        SharedpreferencesUtil.save("houseId", home.id);
        Constans.setHomeListEntity(JSON.parseObject("{\"flag\":1,\"data\":[{\"id\":\"" + home.id
                + "\",\"name\":\"我的家\",\"floorList\":\"\",\"isOwner\":1}]}", HomeListEntity.class));
        Constans.deviceNumListPosition = 0;
        // z1 stays in the cloud unless a test removes it.
        CloudHouses.of(cloud).putDevice("z1", "网关", "101", home);
    }

    @After
    public void tearDown() {
        closeStarted();
    }

    /** From the panel type (as the hub picker opens it) to the test screen of a two-gang panel. */
    private LightTestAndModifyActivity learnTwoGangs() {
        // addressId is empty here, and the flow goes through the room picker next.
        LightOneActivity one = start(LightOneActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LightOneActivity.class).putExtra("isFirst", "1").putExtra("ziId", "z1").putExtra("addressId", ""));
        // Start stays disabled until a panel type is ticked.
        assertFalse(one.findViewById(R.id.bt_start_config).isEnabled());
        one.findViewById(R.id.cb_position1).performClick();
        one.findViewById(R.id.bt_start_config).performClick();
        ChooseRoomActivity rooms = start(ChooseRoomActivity.class, next(one, ChooseRoomActivity.class));
        TestScreens.tap(rooms, "主卧");
        rooms.findViewById(R.id.bt_start_config).performClick();
        Intent learn = next(rooms, LightTwoActivity.class);
        // The panel type ticked reaches the learn step as deviceModel 1.
        assertEquals("1", learn.getStringExtra("deviceModel"));
        LightTwoActivity two = start(LightTwoActivity.class, learn);
        RadioGroup gangs = two.findViewById(R.id.rg_light_count);
        // Child 1 of the gang group is the two-gang choice; the test screen then shows two rows.
        gangs.getChildAt(1).performClick();
        two.findViewById(R.id.cb_light_two_done).performClick();
        two.findViewById(R.id.bt_start_config).performClick();
        return start(LightTestAndModifyActivity.class, next(two, LightTestAndModifyActivity.class));
    }

    @Test
    public void aTwoGangPanelIsTriedAndItsLightsAddedInTheRoomChosen() throws InterruptedException {
        LightTestAndModifyActivity test = learnTwoGangs();
        RecyclerView rows = test.findViewById(R.id.smr_child_device_list);
        // Rows appear once the learnt channels are loaded: two for two gangs.
        assertTrue(TestCloud.waitOnMain(() -> rows.getChildCount() == 2));
        ((ViewGroup) rows.getChildAt(1).findViewById(R.id.ll_output_buttons)).getChildAt(0).performClick();
        // The first output button of the second row sends power with order 2.
        CloudStandIn.Request tried = cloud.awaitRequest("subset/test", 5000);
        assertEquals("power", tried.param("oper"));
        assertEquals(2, tried.json().getIntValue("order"));

        // bt_restart_config adds the lights.
        test.findViewById(R.id.bt_restart_config).performClick();
        assertTrue(TestCloud.waitOnMain(test::isFinishing)); // the add closes the flow
        // Only devices of type 008 are counted, which leaves out the gateway and the house's other
        // devices.
        List<CloudStandIn.Device> lights = new ArrayList<>();
        for (CloudStandIn.Device d : cloud.devices()) {
            if ("008".equals(d.fields.get("deviceType"))) {
                lights.add(d);
            }
        }
        assertEquals(2, lights.size());
        for (CloudStandIn.Device d : lights) {
            assertEquals(home.id, d.fields.get("houseId"));
            // Every light takes room 3 from the picker, not the empty addressId the flow began
            // with.
            assertEquals("3", d.fields.get("addressId"));
            assertEquals("z1", d.fields.get("ziId"));
        }
    }

    @Test
    public void aGatewayGoneBeforeTheAddShowsTheServersRefusal() {
        LightTestAndModifyActivity test = learnTwoGangs();
        // With z1 removed after learning, the add is the first request to find no gateway.
        cloud.removeDevice("z1");
        test.findViewById(R.id.bt_restart_config).performClick();
        // The server's message is shown as a toast and the test screen stays open.
        assertTrue(TestCloud.waitOnMain(() -> "网关不存在".equals(TestLink.toastText())));
        assertFalse(test.isFinishing());
    }

    /** As the trigger's settings page opens it for a saved trigger. */
    @Test
    public void aTriggersLightTypeIsSavedButAnEmptyTypeNameIsNot() throws InterruptedException {
        CloudStandIn.Device trigger = CloudHouses.of(cloud).putDevice("t1", "触发器", "048", home);
        ModifyTriggerTypeActivity type = start(ModifyTriggerTypeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ModifyTriggerTypeActivity.class).putExtra("deviceId", "t1").putExtra("deviceType", "048")
                .putExtra("ziId", "z1").putExtra("deviceModel", "1").putExtra("deviceMessage", "触发器").putExtra("lightType", "0"));
        // With no type chosen yet, confirming the dialog sends no modify request.
        type.findViewById(R.id.rl_light_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
        assertNull(cloud.lastRequest("subset/modify"));

        // iv_bi_deng is the type that is sent as subtype 4.
        type.findViewById(R.id.iv_bi_deng).performClick();
        type.findViewById(R.id.bt_sure_config).performClick();
        assertEquals("4", cloud.awaitRequest("subset/modify", 5000).param("subtype"));
        assertTrue(TestCloud.waitOnMain(() -> "保存成功".equals(TestLink.toastText())));
        // The cloud stores the sent subtype as subType on the trigger.
        assertEquals("4", trigger.fields.get("subType"));
    }

    /** As the room picker opens it for a new trigger: the type chosen goes on to the pairing step. */
    @Test
    public void aNewTriggersTypeGoesOnToPairing() {
        ModifyTriggerTypeActivity type = start(ModifyTriggerTypeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ModifyTriggerTypeActivity.class).putExtra("panelType", "2").putExtra("ziId", "z1").putExtra("addressId", "3")
                .putExtra("deviceAddress", "3").putExtra("deviceModel", "1").putExtra("deviceType", "048").putExtra("lightType", "0"));
        // iv_diao_deng is the type passed on as subType 5, and addressId 3 is passed through from
        // the intent.
        type.findViewById(R.id.iv_diao_deng).performClick();
        type.findViewById(R.id.bt_sure_config).performClick();
        Intent pair = next(type, YblPanelStepTwoActivity.class);
        assertEquals("5", pair.getStringExtra("subType"));
        assertEquals("3", pair.getStringExtra("addressId"));
    }
}
