/*
 * Tests the panel sync screen opened with a panel's extras and a deviceType. With type 054 it asks
 * subset/extend with method getCloudDeviceList on opening, and its button asks auth/getCode for a
 * code and then sends it in a subset/extend request with method sync; the tests read the requests
 * CloudStandIn recorded to check this. Without a session no code is issued and no sync goes out,
 * and with type 041 the button asks for no code at all.
 */
package com.mivoria.z1.version5;

import static com.mivoria.z1.version5.TestScreens.layOut;
import static com.mivoria.z1.version5.TestScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudLogs;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.devicelog.LogScreens;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SyncEquipmentActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        // sessionId s1 counts as signed in; the second test blanks it.
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("sessionId", "s1");
        SharedpreferencesUtil.save("houseId", "h1");
    }

    /** As a panel's page opens it. */
    static SyncEquipmentActivity open(String deviceType) {
        // k1 is the deviceId the listing request carries and the account the first test links.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncEquipmentActivity.class)
                .putExtra("subtype", "0").putExtra("deviceId", "k1").putExtra("deviceAddress", "1")
                .putExtra("deviceModel", "1").putExtra("ziId", "").putExtra("deviceName", "智能面板")
                .putExtra("deviceType", deviceType);
        return Robolectric.buildActivity(SyncEquipmentActivity.class, intent).setup().get();
    }

    @Test
    public void aCodeFromTheCloudSyncsThePanelsAccountAndTheListReloads() throws InterruptedException {
        CloudLogs.of(cloud).link("k1").addDevice("客厅", "筒灯").addDevice("", "窗帘");
        SyncEquipmentActivity screen = open("054");
        // The listing request goes out on opening, before any tap.
        CloudStandIn.Request list = cloud.awaitRequest("subset/extend", 5000);
        assertEquals("getCloudDeviceList", list.param("method"));
        assertEquals("k1", list.param("deviceId"));

        screen.findViewById(R.id.bt_start_config).performClick();
        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("同步成功")));
        // The code is taken from the cloud's own reply to auth/getCode, so it can be matched
        // against what the sync request sent.
        String code = JSON.parseObject(cloud.awaitRequest("auth/getCode", 0).reply().bodyText()).getString("data");
        CloudStandIn.Request sync = null;
        // Picks the last request whose method is sync, skipping the listing request made on
        // opening.
        for (CloudStandIn.Request r : cloud.requests("subset/extend")) {
            if ("sync".equals(r.param("method"))) {
                sync = r;
            }
        }
        assertEquals(code, sync.param("code"));
        // No codes remain with the cloud once the sync has used the issued one.
        assertTrue(CloudLogs.of(cloud).codes().isEmpty());
        // Laid out so the reloaded list shows its rows: "客厅-筒灯" joins room and name, while "窗帘"
        // has no room.
        layOut(screen);
        assertEquals(Arrays.asList("客厅-筒灯", "窗帘"), texts(screen.findViewById(R.id.rv_choose_house_type),
                R.id.tv_sync_equipment_name));
    }

    @Test
    public void withoutASignedInUserTheCodeIsRefusedAndNothingSyncs() throws InterruptedException {
        SharedpreferencesUtil.save("sessionId", "");
        SyncEquipmentActivity screen = open("054");
        screen.findViewById(R.id.bt_start_config).performClick();

        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("请先登录")));
        CloudStandIn.Request asked = cloud.awaitRequest("auth/getCode", 0);
        // Even without a session the code request is sent; no code is issued and only listing
        // requests follow.
        assertEquals("YOUR_CLIENT_ID", asked.param("clientId"));
        assertTrue(CloudLogs.of(cloud).codes().isEmpty());
        // Every subset/extend request must be the listing; any sync request fails this check.
        for (CloudStandIn.Request r : cloud.requests("subset/extend")) {
            assertEquals("getCloudDeviceList", r.param("method"));
        }
    }

    @Test
    public void onlyA054PanelSyncsByCode() throws InterruptedException {
        SyncEquipmentActivity screen = open("041");
        screen.findViewById(R.id.bt_start_config).performClick();
        // With deviceType 041 the tap asks for no code, so awaitRequest returns null once its wait
        // of 300 ends.
        assertNull(cloud.awaitRequest("auth/getCode", 300));
    }
}
