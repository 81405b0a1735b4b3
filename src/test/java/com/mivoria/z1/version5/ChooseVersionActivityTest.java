/*
 * Opens ChooseVersionActivity with one serialized model that carries two versions, picks one, and
 * checks both the device/aiDevice/list request and the ChooseA1AddDeviceActivity it leads to.
 * setUp saves house h8 as current. chooseVersionOf() keeps the ActivityController for tearDown to
 * destroy, and lays out the grid so that picks can find view holders. With a hub in h8, Next leads
 * on with that one hub; with none, a toast stops it.
 */
package com.mivoria.z1.version5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity5.AllDeviceTypeEntity;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** Choosing the version of a model before the hub that takes it. */
@RunWith(RobolectricTestRunner.class)
public class ChooseVersionActivityTest {
    private CloudStandIn cloud;
    private ActivityController<ChooseVersionActivity> controller;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("houseId", "h8");
    }

    @After
    public void tearDown() {
        // This relies on chooseVersionOf() having set controller during the test, as both tests
        // do.
        controller.pause().stop().destroy();
    }

    /** As the catalogue opens it for a model that has versions. */
    private ChooseVersionActivity chooseVersionOf(String model) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("dataBeanList",
                JSON.parseObject(model, AllDeviceTypeEntity.DataBean.DeviceModelsBean.class));
        controller = Robolectric.buildActivity(ChooseVersionActivity.class,
                new Intent().putExtras(bundle)).setup();
        RecyclerView grid = controller.get().findViewById(R.id.rv_device_number);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return controller.get();
    }

    /**
     * The model has deviceTypeCode 008, code 2, and versions V1 and V2. The request checked below
     * must send deviceTypeCode as deviceType and code as deviceModel.
     */
    private static final String LOCK = "{\"name\":\"智能门锁\",\"deviceTypeCode\":\"008\",\"code\":\"2\","
            + "\"standardCodes\":\"S8\",\"titleRemark\":\"门锁\",\"postStatus\":1,"
            + "\"versionList\":[{\"value\":\"V1\"},{\"value\":\"V2\"}]}";

    private static void pick(ChooseVersionActivity screen, int position) {
        RecyclerView grid = screen.findViewById(R.id.rv_device_number);
        // The click goes to ll_choose_cell inside the row, not to the row itself.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_choose_cell).performClick();
    }

    @Test
    public void aChosenVersionLeadsToTheHousesHubs() throws Exception {
        cloud.deviceOrNew("hub8").fields.putAll(Map.of("houseId", "h8", "name", "客厅网关", "deviceType", "000"));
        ChooseVersionActivity screen = chooseVersionOf(LOCK);
        assertFalse(screen.findViewById(R.id.bt_next).isEnabled());
        // Position 1 is the second entry of versionList, V2.
        pick(screen, 1);
        screen.findViewById(R.id.bt_next).performClick();

        // The chosen version, the model's type and code, and the current house all go into the hub
        // query.
        CloudStandIn.Request sent = cloud.awaitRequest("device/aiDevice/list", 5000);
        assertEquals("V2", sent.param("version"));
        assertEquals("008", sent.param("deviceType"));
        assertEquals("2", sent.param("deviceModel"));
        assertEquals("h8", sent.param("houseId"));
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseA1AddDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("V2", next.getStringExtra("version"));
        assertEquals("智能门锁", next.getStringExtra("deviceName"));
        // hub8 is the only device in house h8, so the list passed on holds one hub.
        List<?> hubs = (List<?>) next.getSerializableExtra("dataBeanList");
        assertEquals(1, hubs.size());
    }

    @Test
    public void aHouseWithoutHubsCannotTakeTheDevice() {
        // No device is put in h8, so the hub query finds none. Next must then show the no-hub
        // toast and start nothing.
        ChooseVersionActivity screen = chooseVersionOf(LOCK);
        pick(screen, 0);
        screen.findViewById(R.id.bt_next).performClick();

        assertTrue(TestCloud.waitOnMain(() -> "暂无语音管家，无法添加该设备".equals(TestLink.toastText())));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
