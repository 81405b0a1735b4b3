/*
 * Drives DeviceControlActivity under Robolectric against the cloud from TestCloud.pointAppAtCloud,
 * checking which fragment pages it builds for a hub's children, which page it opens on, and what
 * deleting a device or a refused listing does. setUp seeds one house, hub z1 with three children,
 * and the static Constans values the activity reads. open and the two parentBean tests build the
 * activity with different extras, and tearDown destroys whichever controller was assigned last.
 * Tests without parentBean wait on the main looper for the pager adapter; the parentBean tests
 * read the adapter straight after setup.
 */
package com.mivoria.z1.version4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;


import com.alibaba.fastjson.JSON;
import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.fragment.AirA1Fragment;
import com.mivoria.z1.version4.fragment.FanA2Fragment;
import com.mivoria.z1.version4.fragment.MovieCameraFragment;
import com.mivoria.z1.version4.fragment.MusicFragment;
import com.mivoria.z1.version4.fragment.ScrollViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The device pager of a hub, opened as the device list opens it: its pages, swiping, deleting a device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {
    /**
     * Rebuilt in every setUp; tests read devices and recorded requests from it to see what the
     * activity sent.
     */
    private CloudStandIn cloud;
    /**
     * Set by open or directly by a test; tearDown dereferences it, so every test here must build
     * an activity.
     */
    private ActivityController<DeviceControlActivity> controller;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // No test in this class calls TestLink.link, so every activity here opens with the link
        // dropped.
        TestLink.drop(cloud);
        // Constans fields are static and outlive a single test, so each one the activity reads is
        // set here rather than left from an earlier test.
        Constans.isLocalControl = false;
        // The house id the cloud assigns goes into the saved houseId, the home list and every
        // device's houseId, so the hub and its children are listed under the same house.
        String house = CloudHouses.of(cloud).addHouse("我的家", "").id;
        SharedpreferencesUtil.save("houseId", house);
        // One home entry whose id is the house just added, with flag 1.
        Constans.setHomeListEntity(JSON.parseObject("{\"flag\":1,\"data\":[{\"id\":\"" + house + "\",\"name\":\"我的家\"}]}", HomeListEntity.class));
        Constans.deviceNumListPosition = 0;
        // The hub has deviceType 000 and no ziId; the children below carry ziId z1, which places
        // them under it.
        cloud.deviceOrNew("z1").fields.putAll(Map.of("houseId", house, "deviceType", "000", "name", "客厅盒子"));
        // Each row is id, deviceType, name; the order a1, c1, m1 is the page order the first test
        // asserts: AirA1Fragment, MovieCameraFragment, MusicFragment.
        String[][] children = {{"a1", "001", "空调"}, {"c1", "028", "投影仪"}, {"m1", "017", "背景音乐"}};
        for (String[] c : children) {
            CloudStandIn.Device d = cloud.deviceOrNew(c[0]);
            d.fields.putAll(Map.of("houseId", house, "ziId", "z1", "deviceType", c[1], "deviceModel", "0", "name", c[2]));
            // openFlag 0 gives every child a known off state before its page reads it.
            d.status.put("openFlag", "0");
        }
    }

    @After
    public void tearDown() {
        // Finishes the activity's lifecycle after each test; it throws a NullPointerException if a
        // test never set controller.
        controller.pause().stop().destroy();
    }

    /**
     * Opens the pager as the device list does, with no parentBean, so the activity must ask the
     * cloud for the hub's children itself.
     */
    private DeviceControlActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class)
                .putExtra("ziId", "z1").putExtra("musicStateTag", "0").putExtra("id", id);
        // setup() runs create, start, resume and makes the activity visible, but the listing it
        // starts may still be in flight.
        controller = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void theHubsPagesSwipedAndADeviceDeleted() {
        // c1 is the second of three children, so the pager should open on index 1.
        DeviceControlActivity pager = open("c1");
        ScrollViewPager pages = pager.findViewById(R.id.mvp_main_top);
        // waitOnMain turns the main looper until the adapter exists, i.e. until the listing has
        // come back and the pages were built.
        assertTrue(TestCloud.waitOnMain(() -> pages.getAdapter() != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the pager lays its pages out
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pages.getAdapter();
        // Three children give three pages; index 0 is the air conditioner a1 and index 1 the
        // requested c1.
        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof AirA1Fragment);
        assertEquals(1, pages.getCurrentItem());
        assertTrue(adapter.getItem(1) instanceof MovieCameraFragment);

        // Moving to index 2 lands on m1's MusicFragment, whose function icon starts the delete
        // flow.
        pages.setCurrentItem(2);
        Fragment music = adapter.getItem(pages.getCurrentItem());
        assertTrue(music instanceof MusicFragment);
        // The icon, then the bottom sheet's confirm, then the dialog's confirm: the delete request
        // goes out only after the last of these three taps.
        music.getView().findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_sure);
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(() -> "删除成功".equals(TestLink.toastText())));
        // The cloud no longer knows m1, so the request named that device and the cloud removed it.
        assertNull(cloud.device("m1"));
        assertTrue(TestCloud.waitOnMain(pager::isFinishing)); // the page closes its screen a second later
    }

    @Test
    public void openedFromTheHomePageWithItsHub() {
        // The home page hands over the hub it listed; a hub of version 2 gets the A2 pages.
        DeviceEntityV4.DataBean.DevicesBean music = DevicePage.bean("m1", "017", "z1", "背景音乐", 0);
        DeviceEntityV4.DataBean.DevicesBean fan = DevicePage.bean("f1", "003", "z1", "风扇", 0);
        music.setName("背景音乐");
        fan.setName("风扇");
        fan.setDeviceBrand("");
        // Children in this order, music then fan, become pages 0 and 1, so id f1 opens at index 1.
        DeviceEntityV4.DataBean hub = listedHub(music, fan);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class)
                .putExtra("parentBean", hub).putExtra("ziId", "z1").putExtra("id", "f1");
        controller = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup();
        ScrollViewPager pages = controller.get().findViewById(R.id.mvp_main_top);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        assertTrue(((FragmentPagerAdapter) pages.getAdapter()).getItem(1) instanceof FanA2Fragment);
        // No listByAi request shows the pages came from parentBean without asking the cloud.
        assertEquals(null, cloud.lastRequest("listByAi"));
    }

    @Test
    public void aChildWithoutAPageDoesNotShiftWhichDeviceOpens() {
        // An air conditioner companion ("057") has no page here, so the fan behind it is the first page.
        DeviceEntityV4.DataBean.DevicesBean companion = DevicePage.bean("k1", "057", "z1", "空调伴侣", 0);
        DeviceEntityV4.DataBean.DevicesBean fan = DevicePage.bean("f1", "003", "z1", "风扇", 0);
        DeviceEntityV4.DataBean.DevicesBean music = DevicePage.bean("m1", "017", "z1", "背景音乐", 0);
        fan.setDeviceBrand("");
        // The companion k1 comes first but gets no page, so the fan is page 0 and music page 1;
        // taking the position from the children list instead of the pages would open on music.
        DeviceEntityV4.DataBean hub = listedHub(companion, fan, music);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class)
                .putExtra("parentBean", hub).putExtra("ziId", "z1").putExtra("id", "f1");
        controller = Robolectric.buildActivity(DeviceControlActivity.class, intent).setup();
        ScrollViewPager pages = controller.get().findViewById(R.id.mvp_main_top);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pages.getAdapter();
        // Three children minus the pageless companion leave two pages.
        assertEquals(2, adapter.getCount());
        assertEquals(0, pages.getCurrentItem());
        assertTrue(adapter.getItem(0) instanceof FanA2Fragment);
    }

    @Test
    public void aListingRefusedShowsWhyAndNoPages() {
        // An empty saved houseId makes the listing fail; its message reaches the toast.
        SharedpreferencesUtil.save("houseId", "");
        DeviceControlActivity pager = open("c1");
        assertTrue(TestCloud.waitOnMain(() -> "houseId missing".equals(TestLink.toastText())));
        // The adapter stays null, so the pager shows no pages at all.
        assertNull(((ScrollViewPager) pager.findViewById(R.id.mvp_main_top)).getAdapter());
    }

    /** A version-2 hub as the home page lists it, with these children in this order. */
    private static DeviceEntityV4.DataBean listedHub(DeviceEntityV4.DataBean.DevicesBean... children) {
        DeviceEntityV4.DataBean hub = new DeviceEntityV4.DataBean();
        hub.setZiId("z1");
        hub.setDeviceVersion("2");
        hub.setSubVersion("Y");
        hub.setLoadStatus("0");
        hub.setLoadErrorType("");
        // List.of is immutable, so the children are copied into an ArrayList that accepts changes.
        hub.setChildren(new ArrayList<>(List.of(children)));
        return hub;
    }
}
