/*
 * Covers the screen that lists the current house's devices needing an upgrade, totals their prices
 * and places a WeChat pay order. setUp saves house h1 and puts three upgradable devices in the
 * cloud, two in h1 and one in h2, plus one h1 device without needUpgrade, so the list is expected
 * to show two groups. start builds the activity, waits until the adapter reports that many groups,
 * then measures and lays the list out by hand so its rows exist as children. click idles the main
 * looper so the total and the buy button update before the checks, and settle gives later cloud
 * replies time to arrive. tearDown takes the controller down through pause, stop and destroy.
 */
package com.mivoria.z1.fragment.person.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.cloud.CloudFeedback;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Choosing the devices to upgrade and paying for them. No WeChat is installed here, so the order
 * that the cloud makes is handed to a WeChat that is absent and stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeChooseActivityTest {
    private CloudStandIn cloud;
    private ActivityController<UpgradeChooseActivity> controller;
    private UpgradeChooseActivity activity;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("houseId", "h1");
        upgradable("gw-1", "h1", "客厅网关", "30");
        upgradable("gw-2", "h1", "卧室网关", "30");
        upgradable("gw-9", "h2", "别家网关", "30");
        // This device has no needUpgrade field, so it must not be listed.
        cloud.deviceOrNew("gw-3").fields.put("houseId", "h1"); // online already
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs only when a test has started the screen.
            controller.pause().stop().destroy();
        }
    }

    private void upgradable(String mac, String houseId, String name, String price) {
        CloudStandIn.Device d = cloud.deviceOrNew(mac);
        d.fields.put("houseId", houseId);
        d.fields.put("deviceName", name);
        d.fields.put("price", price);
        // Stored as a Boolean true, while the other fields are strings.
        d.fields.put("needUpgrade", true);
    }

    private ExpandableListView start(int devices) {
        controller = Robolectric.buildActivity(UpgradeChooseActivity.class).setup();
        activity = controller.get();
        ExpandableListView list = activity.findViewById(R.id.expandablelist);
        // The adapter is set only after the cloud replies, so the wait checks for null first, then
        // for the expected group count.
        assertTrue(TestCloud.waitOnMain(() -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() == devices));
        // Exactly 480 wide with unbounded height, so every group row is measured; the layout then
        // uses that full measured height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    private void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a reply that has left the cloud reach the screen (half a second of the main loop). */
    private static void settle() throws InterruptedException {
        // 25 rounds of idling plus a 20 ms sleep come to about half a second, which lets replies
        // from other threads post to the main loop between idles.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String total() {
        return ((TextView) activity.findViewById(R.id.tv_total_money)).getText().toString();
    }

    private static String lastToast() {
        // Returns null when no toast has been shown; otherwise returns the message text of the
        // latest toast.
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        TextView text = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        return text.getText().toString();
    }

    @Test
    public void tickedDevicesAreTotalledAndTheOrderStaysUnpaidWithoutWeChat() throws InterruptedException {
        ExpandableListView list = start(2);
        // The list request is sent with the house id saved in setUp.
        assertEquals("h1", cloud.lastRequest("needUpgradeToOnlineDevices").param("houseId"));
        assertEquals("客厅网关", ((TextView) list.getChildAt(0).findViewById(R.id.tv_upgrade_device_name)).getText().toString());
        assertEquals("0", total());

        click(list.getChildAt(0));
        click(list.getChildAt(1));
        // Two ticked devices at "30" each make "60.0", while no ticks shows "0".
        assertEquals("60.0", total());
        click(activity.findViewById(R.id.cb_wechat_pay));
        click(activity.findViewById(R.id.tv_to_buy));

        CloudStandIn.Request pay = cloud.awaitRequest("pay/appPay", 5000);
        assertNotNull(pay);
        // The macs are joined with an underscore in list order; the test also expects goodsType
        // "1" and payMode "2".
        assertEquals("gw-1_gw-2", pay.param("macs"));
        assertEquals("60.0", pay.param("totalAmount"));
        assertEquals("1", pay.param("goodsType"));
        assertEquals("2", pay.param("payMode"));
        // The prepay fields reach the screen, which hands them to WeChat: absent here, so nothing
        // opens, the screen stays and the order is not paid.
        settle();
        // The WeChat API reports that WeChat is not installed, so the hand-off starts no activity
        // and the screen does not finish.
        assertFalse(WXAPIFactory.createWXAPI(UniKongApp.appContext, DifferConstans.WX_APP_ID, false).isWXAppInstalled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // The cloud recorded exactly one order, and it is still unpaid.
        assertEquals(1, CloudFeedback.of(cloud).orders().size());
        assertFalse(CloudFeedback.of(cloud).orders().get(0).paid);
    }

    @Test
    public void buyingNeedsATickedDeviceAndWeChatPay() {
        ExpandableListView list = start(2);
        View buy = activity.findViewById(R.id.tv_to_buy);
        // With no device ticked and no way of paying chosen, the buy button stays disabled.
        assertFalse(buy.isEnabled());
        click(list.getChildAt(1));
        assertEquals("30.0", total());
        assertFalse(buy.isEnabled()); // no way of paying chosen
        click(activity.findViewById(R.id.cb_wechat_pay));
        assertTrue(buy.isEnabled());
        CheckBox box = list.getChildAt(1).findViewById(R.id.cb_upgrade_device);
        assertTrue(box.isChecked());
        // Unticking the only ticked device brings the total back to "0" and disables buy again.
        click(box);
        assertEquals("0", total());
        assertFalse(buy.isEnabled());
    }

    @Test
    public void devicesOfDifferentPricesAreTotalledAtTheFirstPriceAndTheCloudRefusesThePayment() throws InterruptedException {
        // Puts gw-2 in again at "45", replacing the price set in setUp.
        upgradable("gw-2", "h1", "卧室网关", "45");
        ExpandableListView list = start(2);
        click(list.getChildAt(0));
        click(list.getChildAt(1));
        // The total is 60.0: two devices at the first device's 30.
        assertEquals("60.0", total()); // 30 each, though the second costs 45
        click(activity.findViewById(R.id.cb_wechat_pay));
        click(activity.findViewById(R.id.tv_to_buy));

        assertNotNull(cloud.awaitRequest("pay/appPay", 5000));
        // The cloud's reply is shown as the toast 金额有误, and no order is recorded.
        assertTrue(TestCloud.waitOnMain(() -> "金额有误".equals(lastToast())));
        assertTrue(CloudFeedback.of(cloud).orders().isEmpty());
    }
}
