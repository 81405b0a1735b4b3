/*
 * Reads the tab strips and pages inside each device manager tab to check how a home's scenes and
 * devices are fetched and grouped. Scenes form a single page, and devices get a 全部 page plus one
 * page per kind. Common devices are paged by floor and room, with a separate tab for each floor a
 * room appears on. Further tests cover a home the cloud no longer knows, the pages a rotation
 * rebuilds, and replies that arrive after the screen is gone. Request and toast counts show that
 * each page asks once and that nothing is shown late.
 */
package com.mivoria.z1.version5.manager;

import static com.mivoria.z1.version5.TestScreens.texts;
import static com.mivoria.z1.version5.manager.ManagerScreens.names;
import static com.mivoria.z1.version5.manager.ManagerScreens.open;
import static com.mivoria.z1.version5.manager.ManagerScreens.page;
import static com.mivoria.z1.version5.manager.ManagerScreens.pager;
import static com.mivoria.z1.version5.manager.ManagerScreens.tab;
import static com.mivoria.z1.version5.manager.ManagerScreens.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.version5.TestScreens;
import com.mivoria.z1.version5.weidget.BaseFragmentPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** A device manager tab: the home's scenes or devices fetched and split into pages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTypeFragmentTest {
    private CloudStandIn cloud;
    private List<CloudHouses.House> homes;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        homes = ManagerScreens.twoHomes(cloud);
    }

    @After
    public void tearDown() {
        CommonConstant.isShowCollect = false;
    }

    @Test
    public void scenesMakeOnePageAndDevicesAPagePerKind() throws Exception {
        DeviceManagerActivity screen = open(false);

        View scenes = tab(screen, 0);
        CloudStandIn.Request asked = cloud.awaitRequest("findTimeAndExecList", 5000);
        assertEquals(homes.get(0).id, asked.param("houseId"));
        // Only custom scenes are asked for (isCustom 1).
        assertEquals("1", asked.param("isCustom"));
        assertEquals(List.of("场景"), tabs(scenes));

        View devices = tab(screen, 1);
        // The kinds follow 全部 in the order shown, 窗帘 then 灯光.
        assertEquals(List.of("全部", "窗帘", "灯光"), tabs(devices));
        assertEquals(List.of("窗帘"), names(page(devices, 1)));
        assertEquals(List.of("吊灯", "床头灯"), names(page(devices, 2)));
        // Each row on the 全部 page shows its floor and room joined by three spaces. 窗帘 and 床头灯 have
        // room code 2 (主卧), and 吊灯 has room code 1 (客厅).
        assertEquals(List.of("1层   主卧", "1层   客厅", "1层   主卧"), texts(page(devices, 0), R.id.tv_model_name));
    }

    @Test
    public void commonDevicesArePagedByFloorAndRoom() {
        CommonConstant.isShowCollect = true;
        DeviceManagerActivity screen = open(true);

        View common = tab(screen, 2);

        // Tab titles join floor and room with no space. 1层主卧 holds C1 and L2, and 1层客厅 holds L1.
        assertEquals(List.of("全部", "1层主卧", "1层客厅"), tabs(common));
        assertEquals(List.of("窗帘", "床头灯"), names(page(common, 1)));
        assertEquals(List.of("吊灯"), names(page(common, 2)));
    }

    @Test
    public void theSameRoomOnTwoFloorsGetsATabForEachFloor() {
        String home = homes.get(0).id;
        // Adds a second-floor 主卧 with the same room code 2 as the first floor's.
        homes.get(0).addresses.add(Map.of("floorCode", "2", "addressTypeCode", "2",
                "addressTypeName", "主卧"));
        // C2 sits in room 2 on floor 2, so it must not fall into 1层主卧.
        TestScreens.device(cloud, "C2", "009", "纱帘", "2", home).fields.put("floor", "2");
        CommonConstant.isShowCollect = true;
        DeviceManagerActivity screen = open(true);

        View common = tab(screen, 2);

        // the list comes by device id: C1 and C2 (主卧 on floors 1 and 2) one after the other
        assertEquals(List.of("全部", "1层主卧", "2层主卧", "1层客厅"), tabs(common));
        // Page 2 is 2层主卧, which holds only 纱帘.
        assertEquals(List.of("纱帘"), names(page(common, 2)));
    }

    @Test
    public void aHomeTheCloudNoLongerKnowsShowsTheRefusalAndNoPages() {
        // A home that the app lists but the cloud never had.
        HomeListEntity.DataBean gone = new HomeListEntity.DataBean();
        gone.setId("h-gone");
        gone.setHouseId("h-gone");
        gone.setName("旧家");
        List<HomeListEntity.DataBean> list = new ArrayList<>(Constans.getHomeListEntity().getData());
        list.add(gone);
        Constans.getHomeListEntity().setData(list);
        // Position 2 selects the added home, which comes after the two seeded ones.
        Constans.deviceNumListPosition = 2;

        DeviceManagerActivity screen = open(false);

        assertTrue(TestScreens.awaitToast("场所不存在"));
        // The devices tab is read directly, because tab() would wait for an adapter that never
        // comes.
        View devices = ((BaseFragmentPagerAdapter) pager(screen.findViewById(android.R.id.content)).getAdapter())
                .getItem(1).getView();
        assertNull(pager(devices).getAdapter());
    }

    @Test
    public void pagesTheSystemRebuildsAfterARotationAskForTheirHomeAndShowTheirTabs() {
        // setup() takes the activity through to resumed, so recreate() runs a full destroy and
        // rebuild.
        ActivityController<DeviceManagerActivity> controller = Robolectric.buildActivity(DeviceManagerActivity.class).setup();
        tab(controller.get(), 1);
        // Records are cleared so that only the rebuilt pages' requests are counted.
        cloud.clearRecords();

        DeviceManagerActivity screen = controller.recreate().get();

        // the pages built anew and the copies the system restored: each shows its tabs
        List<View> pages = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceTypeFragment).map(f -> f.getView()).collect(Collectors.toList());
        // Two tabs, each with a new page and a restored copy, make four.
        assertEquals(4, pages.size());
        assertTrue(TestCloud.waitOnMain(() -> pages.stream().noneMatch(p -> tabs(p).isEmpty())));
        for (String path : List.of("findTimeAndExecList", "appliance/manage/list")) {
            // Each kind of list is asked for exactly twice, both times for the current home.
            assertEquals(List.of(homes.get(0).id, homes.get(0).id), cloud.requests(path).stream()
                    .map(r -> r.param("houseId")).collect(Collectors.toList()));
        }
        // No page showed a refusal toast.
        assertEquals(List.of(), TestScreens.toasts());
    }

    @Test
    public void aListThatComesAfterTheScreenIsLeftBuildsNothing() {
        ActivityController<DeviceManagerActivity> controller = Robolectric.buildActivity(DeviceManagerActivity.class).setup();
        DeviceManagerActivity screen = controller.get();
        tab(screen, 1);
        cloud.clearRecords();
        screen.findViewById(R.id.rv_home).performClick();
        ListView homeList = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_ranking);
        shadowOf(homeList).performItemClick(1); // the other home's pages ask for its lists

        controller.destroy(); // left before the main thread took the replies
        // Waits until one request of each kind has been sent for the other home.
        assertTrue(TestCloud.waitOnMain(() -> cloud.requests("appliance/manage/list").size() == 1
                && cloud.requests("findTimeAndExecList").size() == 1));
        // A main-thread window of 1500 ms lets the replies arrive and be dispatched after the
        // destroy.
        long until = System.currentTimeMillis() + 1500;
        TestCloud.waitOnMain(() -> System.currentTimeMillis() > until);

        // An empty toast list is taken as proof that no late reply was acted on.
        assertEquals(List.of(), TestScreens.toasts());
    }
}
