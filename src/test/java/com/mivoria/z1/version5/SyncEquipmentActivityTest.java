package com.mivoria.z1.version5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

@RunWith(RobolectricTestRunner.class)
public class SyncEquipmentActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("sessionId", "s1");
        SharedpreferencesUtil.save("houseId", "h1");
    }

    /** As a panel's page opens it. */
    static SyncEquipmentActivity open(String deviceType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncEquipmentActivity.class)
                .putExtra("subtype", "0").putExtra("deviceId", "k1").putExtra("deviceAddress", "1")
                .putExtra("deviceModel", "1").putExtra("ziId", "").putExtra("deviceName", "智能面板")
                .putExtra("deviceType", deviceType);
        return Robolectric.buildActivity(SyncEquipmentActivity.class, intent).setup().get();
    }

    @Test
    public void withoutASignedInUserTheCodeIsRefusedAndNothingSyncs() throws InterruptedException {
        SharedpreferencesUtil.save("sessionId", "");
        SyncEquipmentActivity screen = open("054");
        screen.findViewById(R.id.bt_start_config).performClick();

        assertTrue(TestCloud.waitOnMain(() -> LogScreens.shown("请先登录")));
        CloudStandIn.Request asked = cloud.awaitRequest("auth/getCode", 0);
        assertEquals("YOUR_CLIENT_ID", asked.param("clientId"));
        assertTrue(CloudLogs.of(cloud).codes().isEmpty());
        for (CloudStandIn.Request r : cloud.requests("subset/extend")) {
            assertEquals("getCloudDeviceList", r.param("method"));
        }
    }

    @Test
    public void onlyA054PanelSyncsByCode() throws InterruptedException {
        SyncEquipmentActivity screen = open("041");
        screen.findViewById(R.id.bt_start_config).performClick();
        assertNull(cloud.awaitRequest("auth/getCode", 300));
    }
}
