/*
 * Calls the ExecSendUtil singleton directly, with no screen involved. It checks that exec/send and
 * subset/control reach the cloud with the expected parameters, and that a refusal from the cloud
 * appears as a toast. Toasts are cleared before each test, so lastToast only sees toasts from the
 * current test.
 */
package com.mivoria.z1.version5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudDevices;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity5.AllDeviceEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Commands sent for the device lists: what reaches the cloud, and a refusal as a toast. */
@RunWith(RobolectricTestRunner.class)
public class ExecSendUtilTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        ShadowToast.reset();
    }

    @Test
    public void aCommandGoesToItsGatewayQuietly() throws Exception {
        // Gateway z1 exists, so its command is accepted. z9 in the refusal test is never created.
        cloud.deviceOrNew("z1");

        ExecSendUtil.getInstance().execSend("FF0102", "z1");

        CloudStandIn.Request sent = cloud.awaitRequest("exec/send", 5000);
        assertEquals("FF0102", sent.param("cmd"));
        // The cloud records each accepted command as a ziId/cmd pair.
        assertEquals(List.of(Map.of("ziId", "z1", "cmd", "FF0102")), CloudDevices.of(cloud).commands());
        // The result of waitOnMain is ignored. It is only used to run the main looper for about
        // 500 ms, so any reply handler has run before the test checks that no toast appeared.
        long replied = System.currentTimeMillis() + 500;
        TestCloud.waitOnMain(() -> System.currentTimeMillis() > replied);
        assertNull(SceneSetup.lastToast());
    }

    @Test
    public void aCommandTheCloudRefusesIsShownAsAToast() {
        ExecSendUtil.getInstance().execSend("FF0102", "z9");

        assertTrue(TestCloud.waitOnMain(() -> "网关不在线".equals(SceneSetup.lastToast())));
        assertTrue(CloudDevices.of(cloud).commands().isEmpty());
    }

    @Test
    public void aSubDeviceIsSwitchedAndARefusalIsShown() throws Exception {
        CloudStandIn.Device lamp = cloud.deviceOrNew("d1");
        AllDeviceEntity.DataBean.DeviceBean bean = new AllDeviceEntity.DataBean.DeviceBean();
        bean.setId("d1");
        bean.setDeviceModel("0");
        bean.setDeviceType("008");

        ExecSendUtil.getInstance().subsetControl("power", "z1", bean);

        // The request marks the device as not virtual. Once it is handled, d1's openFlag status
        // becomes "1".
        assertEquals("false", cloud.awaitRequest("subset/control", 5000).param("isVirtual"));
        assertTrue(TestCloud.waitOnMain(() -> "1".equals(lamp.status.get("openFlag"))));

        // The same call with an action the cloud does not accept ends in a toast that names the
        // action.
        ExecSendUtil.getInstance().subsetControl("spin", "z1", bean);
        assertTrue(TestCloud.waitOnMain(() -> "不支持的操作 spin".equals(SceneSetup.lastToast())));
    }
}
