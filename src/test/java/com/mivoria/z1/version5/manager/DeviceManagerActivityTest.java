/*
 * Opens the device manager over two seeded homes and checks which tabs, pages and names it shows
 * for the current home. Before each test, ManagerScreens.twoHomes resets the cloud, the app's home
 * list and the stored position. tearDown clears the collect flag because it is static, one test
 * turns it on, and the screen reads it. The tests cover switching home through the popup list, a
 * stored position past the end of the list, the common-devices tab opened directly, and an account
 * with no homes left.
 */
package com.mivoria.z1.version5.manager;

import static com.mivoria.z1.version5.manager.ManagerScreens.names;
import static com.mivoria.z1.version5.manager.ManagerScreens.open;
import static com.mivoria.z1.version5.manager.ManagerScreens.page;
import static com.mivoria.z1.version5.manager.ManagerScreens.tab;
import static com.mivoria.z1.version5.manager.ManagerScreens.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.net.Constans;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The device manager: its tabs for the chosen home, and another home chosen from its list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerActivityTest {
    private CloudStandIn cloud;
    private List<CloudHouses.House> homes;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // This also clears the request records, so lastRequest sees only what this screen sends.
        homes = ManagerScreens.twoHomes(cloud);
    }

    @After
    public void tearDown() {
        // The static flag outlives the test. Left true, it would add a third tab in later tests.
        CommonConstant.isShowCollect = false;
    }

    private static String home(DeviceManagerActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_my_home)).getText().toString();
    }

    @Test
    public void theTabsShowTheCurrentHomeAndAnotherHomeCanBeChosen() throws Exception {
        DeviceManagerActivity screen = open(false);

        assertEquals("我的家", home(screen));
        assertEquals(List.of("场景隐藏", "设备隐藏"), tabs(screen.findViewById(android.R.id.content)));
        // page(tab(...), 0) waits for the tab's own pager before it reads the names on the first
        // page.
        assertEquals(List.of("观影"), names(page(tab(screen, 0), 0)));
        assertEquals(List.of("窗帘", "吊灯", "床头灯"), names(page(tab(screen, 1), 0)));
        // The device list was asked for the current home, which is the first of the two.
        assertEquals(homes.get(0).id, cloud.lastRequest("appliance/manage/list").param("houseId"));

        screen.findViewById(R.id.rv_home).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_ranking);
        assertEquals(2, list.getCount());
        // Records are cleared before the choice, so the awaits below can only find requests for
        // the new home.
        cloud.clearRecords();
        // Position 1 in the popup is the second home, 公司.
        shadowOf(list).performItemClick(1);

        assertEquals("公司", home(screen));
        CloudStandIn.Request asked = cloud.awaitRequest("appliance/manage/list", 5000);
        assertNotNull(asked);
        assertEquals(homes.get(1).id, asked.param("houseId"));
        // Changing home also refreshes the scenes tab.
        assertEquals(homes.get(1).id, cloud.awaitRequest("findTimeAndExecList", 5000).param("houseId")); // its scenes too
        assertEquals(List.of("插座"), names(page(tab(screen, 1), 0)));
    }

    @Test
    public void aStoredHomeThatIsNoLongerListedFallsBackToTheFirst() {
        // Position 5 is beyond the two homes listed, so the activity has to reset it.
        Constans.deviceNumListPosition = 5;

        DeviceManagerActivity screen = open(false);

        assertEquals(0, Constans.deviceNumListPosition);
        assertEquals("我的家", home(screen));
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("appliance/manage/list") != null));
        assertEquals(homes.get(0).id, cloud.lastRequest("appliance/manage/list").param("houseId"));
    }

    @Test
    public void theCommonDevicesTabComesWhenCollectingIsOnAndCanBeOpenedAtOnce() {
        CommonConstant.isShowCollect = true;

        DeviceManagerActivity screen = open(true);

        assertEquals(List.of("场景隐藏", "设备隐藏", "常用设备"), tabs(screen.findViewById(android.R.id.content)));
        assertEquals(2, ManagerScreens.pager(screen.findViewById(android.R.id.content)).getCurrentItem());
        // The flag's effect is checked on the wire: at least one list request carries
        // isShowCollect=true.
        assertTrue(TestCloud.waitOnMain(() -> cloud.requests("appliance/manage/list").stream()
                .anyMatch(r -> "true".equals(r.param("isShowCollect")))));
    }

    @Test
    public void anAccountWhoseHomesAreAllGoneOpensTheManagerWithoutTabs() {
        cloud.reset(); // every home deleted, e.g. from another phone
        // Rebuilds the app's home list from the now empty cloud reply, as a fresh fetch would.
        Constans.setHomeListEntity(JSON.parseObject(
                SceneSetup.call("house/userHouse/list", Map.of(), null).toJSONString(), HomeListEntity.class));
        assertTrue(Constans.getHomeListEntity().getData().isEmpty());

        DeviceManagerActivity screen = open(false);

        // With no home to ask for, the pager gets no adapter at all rather than empty tabs.
        assertNull(ManagerScreens.pager(screen.findViewById(android.R.id.content)).getAdapter());
    }
}
