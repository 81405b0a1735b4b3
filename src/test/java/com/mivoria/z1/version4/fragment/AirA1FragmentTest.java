/*
 * Opens DeviceControlActivity on the learned air conditioner airA1 under hub z1 and checks that
 * its page raises the temperature through the cloud and follows a later status push, stays
 * unchanged behind an offline gateway, and, opened as an add page, saves the device and then
 * controls it under its new id. setUp seeds the device on at 26 and one house shared by hub,
 * device and home list, then builds the activity and waits until the page shows that temperature,
 * so each test starts with the page on screen. tearDown destroys the activity and drops the link
 * the first test makes.
 */
package com.mivoria.z1.version4.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The learned air-conditioner page (A1), in its hub's pager: warmed, the page following the gateway's report. */
@RunWith(RobolectricTestRunner.class)
public class AirA1FragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device air;
    /**
     * The decor view, so lookups reach whichever pager page holds the view.
     */
    private View page;
    /**
     * Destroyed in tearDown; the add-page test builds and destroys its own second controller.
     */
    private ActivityController<DeviceControlActivity> controller;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The status set below is what the page first shows.
        air = Pages.device(cloud, "airA1", "001", "空调");
        air.status.put("openFlag", "1");
        air.status.put("temp", "26");
        String house = CloudHouses.of(cloud).addHouse("我的家", "").id;
        SharedpreferencesUtil.save("houseId", house);
        Constans.setHomeListEntity(JSON.parseObject("{\"flag\":1,\"data\":[{\"id\":\"" + house + "\"}]}", HomeListEntity.class));
        Constans.deviceNumListPosition = 0;
        // z1 is looked up rather than created here, so it must already exist.
        cloud.device("z1").fields.put("houseId", house);
        air.fields.put("houseId", house);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class)
                .putExtra("ziId", "z1").putExtra("id", "airA1");
        controller = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup();
        DeviceControlActivity pager = controller.get();
        ScrollViewPager pages = pager.findViewById(R.id.mvp_main_top);
        // The adapter appears only after the listing returns; the next wait lasts until the page
        // has read the device's 26.
        assertTrue(TestCloud.waitOnMain(() -> pages.getAdapter() != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the pager lays its pages out
        // The page prints the temperature with a leading space and ℃: 26 becomes " 26℃".
        assertTrue(TestCloud.waitOnMain(() -> " 26℃".equals(Pages.text(pages, R.id.tv_air_temp_icon))));
        page = pager.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TestLink.drop(cloud);
    }

    @Test
    public void warmedAndThePageFollowsTheReport() throws Exception {
        // The link to s1 stays up until tearDown drops it.
        TestLink.link(cloud, "s1");
        page.findViewById(R.id.tv_temperature_add).performClick();
        // One tempUp takes the cloud's temp from 26 to 27 before the push is sent.
        assertTrue(TestCloud.waitOnMain(() -> "27".equals(air.status.get("temp"))));
        // the gateway reports its state again, as it does (the stand-in's report came with the reply)
        cloud.push("{\"cmdType\":\"airStatus\",\"ziId\":\"z1\",\"deviceId\":\"airA1\",\"switch\":\"1\",\"temp\":\"27\"}");
        // the pager may have made the page again when its list arrived: any copy on screen follows
        assertTrue(TestCloud.waitOnMain(() -> TestScreens.views(page, R.id.tv_air_temp_icon).stream()
                .anyMatch(v -> v.isShown() && " 27℃".contentEquals(((TextView) v).getText()))));
        // The key went out as subset/control with oper tempUp.
        assertEquals("tempUp", cloud.lastRequest("subset/control").param("oper"));
        assertEquals("27", air.status.get("temp"));
    }

    @Test
    public void anAirConditionerBehindAnOfflineGatewayStaysAsItWas() throws Exception {
        // online 0 on hub z1 marks the gateway offline; the press still sends a control request.
        cloud.device("z1").status.put("online", "0");
        page.findViewById(R.id.tv_temperature_add).performClick();
        cloud.awaitRequest("subset/control", 5000);
        long settled = System.currentTimeMillis() + 500; // the reply comes and the page ignores it
        // waitOnMain serves as a timed turn of the main looper; its result is ignored since it
        // only turns true after the deadline.
        TestCloud.waitOnMain(() -> System.currentTimeMillis() > settled);
        assertEquals(" 26℃", Pages.text(page, R.id.tv_air_temp_icon));
        // The cloud's temp is still 26 as well, so nothing changed behind the offline gateway.
        assertEquals("26", air.status.get("temp"));
    }

    @Test
    public void anAirConditionerAddedOnItsAddPageIsControlledThere() throws Exception {
        // The add page as the remote's recognition opens it: no saved device behind it yet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class)
                .putExtra("ziId", "z1").putExtra("id", "air").putExtra("airStateTag", "0")
                .putExtra("GroupNum", 1).putExtra("GroupNum1", 5).putExtra("airName", "");
        // A separate controller rather than the field, so this one and tearDown's are each
        // destroyed once; finally covers a failed assert.
        ActivityController<DeviceControlActivity> adding = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup();
        try {
            ScrollViewPager pages = adding.get().findViewById(R.id.mvp_main_top);
            assertTrue(TestCloud.waitOnMain(() -> pages.getAdapter() != null));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the pager lays its pages out
            // the add page is the pager's last
            View addPage = ((FragmentPagerAdapter) pages.getAdapter()).getItem(pages.getAdapter().getCount() - 1).getView();
            addPage.findViewById(R.id.iv_funtion).performClick(); // 确定
            assertTrue(TestCloud.waitOnMain(() -> "添加成功".equals(TestLink.toastText())));
            // The id the cloud assigned is read from data.id of the add reply.
            String added = JSON.parseObject(cloud.lastRequest("subset/add").reply().bodyText()).getJSONObject("data").getString("id");

            // the page goes on as the saved air conditioner's: its keys go to the cloud for it
            addPage.findViewById(R.id.tv_temperature_add).performClick();
            CloudStandIn.Request control = cloud.awaitRequest("subset/control", 5000);
            // The next key names that new id, not the id air the intent gave.
            assertEquals(added, control.param("deviceId"));
            assertEquals("tempUp", control.param("oper"));
        } finally {
            adding.pause().stop().destroy();
        }
    }
}
