/*
 * Exercises DeviceControlByRoomActivity, the swipeable pager of a room's device pages, through a
 * signed-in app. setUp signs in, removes device d1, and puts gateway z1, hanger h1 and opener w1
 * into the room with addressId 1. Most tests open the home page through openRoomAt(), find a
 * device's card in the DeviceInRoomFragment lists by walking the fragment tree in card(), tap it
 * and start the intent it fires. Other tests build the pager's intent directly, either with ziId,
 * addressId and id so the pages come from the cloud, or with a parentBean device list that they
 * then recreate.
 */
package com.mivoria.z1.version5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.DevicePage;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.SignedInMain;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.ui.activity.DeviceDetailsActivity;
import com.mivoria.z1.ui.fragment.ScenePanelFragment;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.fragment.ClothesHangerFragment;
import com.mivoria.z1.version5.fragment.DeviceInRoomFragment;
import com.mivoria.z1.version5.fragment.WindowOpenerFragment;
import com.mivoria.z1.version4.fragment.FanA2Fragment;
import com.mivoria.z1.version4.fragment.LightA1Fragment;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A room's pager, as a device tapped on the home page opens it: its pages, swiping, deleting. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlByRoomActivityTest {
    private CloudStandIn cloud;
    private SignedInMain app;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Any link from an earlier test is dropped before signing in; tests that need pushes call
        // TestLink.link with the app's session.
        TestLink.drop(cloud);
        app = new SignedInMain(cloud, "小明");
        CloudHouses houses = CloudHouses.of(cloud);
        // d1 is removed so that it is not among the devices whose pages are counted below.
        cloud.removeDevice("d1");
        houses.putDevice("z1", "网关", "000", app.house).fields.put("addressId", "1");
        for (String[] d : new String[][]{{"h1", "晾衣架", "019"}, {"w1", "开窗器", "021"}}) {
            CloudStandIn.Device device = houses.putDevice(d[0], d[1], d[2], app.house);
            // Every device is put in room 1 behind z1, the room the pager opens on.
            device.fields.put("addressId", "1");
            device.fields.put("ziId", "z1");
        }
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** The card of the device named so among the home page's rooms, or null. */
    private static View card(FragmentManager fm, String name) {
        // The walk is depth first. A DeviceInRoomFragment's list is searched by device name, and
        // any other added fragment is searched through its child fragments.
        for (Fragment f : fm.getFragments()) {
            View found = null;
            if (f instanceof DeviceInRoomFragment && f.getView() != null) {
                RecyclerView list = f.getView().findViewById(R.id.recyclerView);
                // Only the list's current child views are searched, so a card that has not been
                // laid out is not found; openRoomAt lays out the screen on every poll for that
                // reason.
                for (int i = 0; i < list.getChildCount() && found == null; i++) {
                    View c = list.getChildAt(i);
                    if (name.equals(((TextView) c.findViewById(R.id.tv_device_name)).getText().toString())) {
                        // The row's cardView is the view that callers click.
                        found = c.findViewById(R.id.cardView);
                    }
                }
            } else if (f.isAdded()) {
                // Fragments that are not added are skipped, because getChildFragmentManager needs
                // a fragment attached to its host.
                found = card(f.getChildFragmentManager(), name);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The home page opened and the named device's card tapped: the room's pager it opens. */
    private DeviceControlByRoomActivity openRoomAt(String name) {
        MainActivity4 main = app.openMain();
        FragmentManager home = main.getSupportFragmentManager();
        // Layout is redone on every poll because cards appear only after the room lists fill from
        // the cloud.
        assertTrue(TestCloud.waitOnMain(() -> {
            TestScreens.layOut(main);
            return card(home, name) != null;
        }));
        card(home, name).performClick();
        // The card's click starts the pager through the application, so the intent is taken from
        // the application's shadow and then started with app.start.
        return (DeviceControlByRoomActivity) app.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aDeviceTappedOpensItsRoomsPagesThatSwipeAndADeletedDeviceClosesThem() throws Exception {
        MainActivity4 main = app.openMain();
        FragmentManager home = main.getSupportFragmentManager();
        assertTrue(TestCloud.waitOnMain(() -> card(home, "开窗器") != null));
        card(home, "开窗器").performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceControlByRoomActivity.class.getName(), open.getComponent().getClassName());
        DeviceControlByRoomActivity pager = (DeviceControlByRoomActivity) app.start(open);
        // The gateway gets no page, so there are two pages. Current item 1 is the tapped opener,
        // the second device in the room.
        ScrollViewPager pages = pager.findViewById(R.id.mvp_main_top);
        // The gateway has no page: the hanger's and the opener's, the opener's shown.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        assertEquals("开窗器", title(SignedInMain.page(pager, WindowOpenerFragment.class).getView()));

        // After swiping to page 0, deleting from the hanger page must finish the whole pager and
        // send subset/delete for h1, not for the opener.
        pages.setCurrentItem(0);
        View hanger = SignedInMain.page(pager, ClothesHangerFragment.class).getView();
        assertTrue(hanger.isShown());
        assertEquals("晾衣架", title(hanger));
        hanger.findViewById(R.id.iv_funtion).performClick();
        DevicePage.tap(R.id.tv_bottom_sure);
        DevicePage.tap(R.id.dialog_confirm_sure);
        assertTrue(TestCloud.waitOnMain(pager::isFinishing));
        assertEquals("h1", cloud.lastRequest("subset/delete").param("deviceId"));
        assertNull(cloud.device("h1"));
    }

    @Test
    public void aCameraListedAfterTheTappedDeviceLeavesItsPageShown() {
        // A type 020 camera is added to the same room after the tapped device. It gets no page,
        // and the opener must stay at index 1 rather than being shifted.
        CloudStandIn.Device camera = CloudHouses.of(cloud).putDevice("y1", "摄像头", "020", app.house);
        camera.fields.putAll(Map.of("addressId", "1", "ziId", "z1"));
        DeviceControlByRoomActivity pager = openRoomAt("开窗器");
        ScrollViewPager pages = pager.findViewById(R.id.mvp_main_top);
        // The gateway and the camera have no page: the hanger's and the opener's, the opener's
        // shown.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        assertEquals("开窗器", title(SignedInMain.page(pager, WindowOpenerFragment.class).getView()));
    }

    @Test
    public void aRoomFetchedFromTheCloudWithALockBeforeTheDeviceOpensOnTheDevice() {
        // A type 051 lock placed before the opened device gets no page, so the pager must still
        // open on h1 at index 0.
        CloudStandIn.Device lock = CloudHouses.of(cloud).putDevice("a1", "门锁", "051", app.house);
        lock.fields.putAll(Map.of("addressId", "1", "ziId", "z1"));
        app.openMain();
        // The test waits until the home page has stored a houseId, which the pager's own room
        // fetch reads.
        assertTrue(TestCloud.waitOnMain(() -> !"".equals(SharedpreferencesUtil.get("houseId", ""))));
        // As a device-adding screen opens the pager: the room's pages come from the cloud.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceControlByRoomActivity.class)
                .putExtra("ziId", "z1").putExtra("addressId", "1").putExtra("id", "h1");
        // Without parentBean the pager fetches the room itself, so the adapter is null until the
        // answer arrives.
        DeviceControlByRoomActivity pager = (DeviceControlByRoomActivity) app.start(open);
        ScrollViewPager pages = pager.findViewById(R.id.mvp_main_top);
        assertTrue(TestCloud.waitOnMain(() -> pages.getAdapter() != null));
        // The gateway and the lock have no page: the hanger's and the opener's, the hanger's shown.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void aTwoGangLightsPageOffersItsDetails() {
        // deviceCount 2 marks a two-gang light, whose menu must show the details entry in item9.
        light("l2", "双联灯").fields.put("deviceCount", "2");
        DeviceControlByRoomActivity pager = openRoomAt("双联灯");
        SignedInMain.page(pager, LightA1Fragment.class).getView().findViewById(R.id.iv_funtion).performClick();
        TextView details = ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom_item9);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("设备详细信息", details.getText().toString());
        details.performClick();
        // TestScreens.next returns the started DeviceDetailsActivity intent, which must name l2.
        assertEquals("l2", TestScreens.next(pager, DeviceDetailsActivity.class).getStringExtra("deviceId"));
    }

    @Test
    public void aRoomWithAMusicBoxOpensItsPagesWithTheBoxsName() {
        // A music box in the same room adds a third page to the hanger's and the opener's.
        CloudStandIn.Device music = CloudHouses.of(cloud).putDevice("m1", "客厅音乐", "017", app.house);
        music.fields.put("addressId", "1");
        music.fields.put("ziId", "z1");
        DeviceControlByRoomActivity pager = openRoomAt("开窗器");
        assertEquals(3, ((ScrollViewPager) pager.findViewById(R.id.mvp_main_top)).getAdapter().getCount());
        View page = SignedInMain.page(pager, MusicFragment.class).getView();
        // The music page keeps its title inside title_music, not inside the title_light4 that
        // title() reads.
        assertEquals("客厅音乐", ((TextView) page.findViewById(R.id.title_music).findViewById(R.id.tv_title)).getText().toString());
    }

    /** A dimmable light (model 6) in the living room behind the gateway. */
    private CloudStandIn.Device light(String id, String name) {
        // Type 008, model 6, starting off with no brightness stored, which the never-dimmed test
        // depends on.
        CloudStandIn.Device light = CloudHouses.of(cloud).putDevice(id, name, "008", app.house);
        light.fields.putAll(Map.of("addressId", "1", "ziId", "z1", "deviceModel", "6"));
        light.status.put("openFlag", "0");
        return light;
    }

    @Test
    public void aModeRunByAPanelKeyShowsOnTheOpenLightsPage() throws Exception {
        CloudStandIn.Device light = light("l1", "书房灯");
        light.status.put("brightness", "80");
        CloudStandIn.Device panel = CloudHouses.of(cloud).putDevice("p1", "情景面板", "018", app.house);
        panel.fields.putAll(Map.of("addressId", "1", "ziId", "z1", "deviceCount", "1"));
        // A mode is created in the house, linked to l1 and bound to the panel's key1 through
        // keyScenes, so tapping that key runs the mode.
        String mode = SceneSetup.addMode(app.house.id, "回家");
        SceneSetup.link(app.house.id, mode, "l1");
        panel.fields.put("keyScenes", Map.of("key1", Map.of("modelId", mode)));
        // The link lets the cloud's pushes about l1 reach the open light page.
        TestLink.link(cloud, app.session);
        DeviceControlByRoomActivity pager = openRoomAt("书房灯");
        View lightPage = SignedInMain.page(pager, LightA1Fragment.class).getView();
        RecyclerView keys = SignedInMain.page(pager, ScenePanelFragment.class).getView().findViewById(R.id.rv_panel_key_list);
        // The test waits until the panel lists exactly its one key and the light page shows off,
        // so the tap starts from a known state. Because texts() returns every tv_state text,
        // exactly one match is required.
        assertTrue(TestCloud.waitOnMain(() -> {
            TestScreens.layOut(pager);
            return keys.getChildCount() == 1 && TestScreens.texts(lightPage, R.id.tv_state).equals(List.of("书房灯已关闭"));
        }));
        // The key turns l1 on only through the mode, and the light page must follow the change.
        keys.getChildAt(0).performClick();
        assertTrue(TestCloud.waitOnMain(() -> TestScreens.texts(lightPage, R.id.tv_state).equals(List.of("书房灯已打开"))));
        assertEquals("1", light.status.get("openFlag"));
    }

    @Test
    public void aLightNeverDimmedIsSwitchedOnFromItsPage() throws Exception {
        CloudStandIn.Device light = light("l1", "书房灯");
        TestLink.link(cloud, app.session);
        DeviceControlByRoomActivity pager = openRoomAt("书房灯");
        View page = SignedInMain.page(pager, LightA1Fragment.class).getView();
        // With no brightness ever stored, the page must show 100% brightness once the light is
        // switched on.
        assertTrue(TestCloud.waitOnMain(() -> TestScreens.texts(page, R.id.tv_state).equals(List.of("书房灯已关闭"))));
        page.findViewById(R.id.tv_first_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> TestScreens.texts(page, R.id.tv_state).equals(List.of("书房灯已打开"))
                && TestScreens.texts(page, R.id.tv_brightness).equals(List.of("亮度100%"))));
        assertEquals("1", light.status.get("openFlag"));
    }

    @Test
    public void aMusicBoxIsSwitchedOnAndOffFromItsPage() throws Exception {
        CloudStandIn.Device music = CloudHouses.of(cloud).putDevice("m1", "客厅音乐", "017", app.house);
        music.fields.putAll(Map.of("addressId", "1", "ziId", "z1"));
        TestLink.link(cloud, app.session);
        DeviceControlByRoomActivity pager = openRoomAt("客厅音乐");
        View page = SignedInMain.page(pager, MusicFragment.class).getView();
        // The two taps toggle the box: the first must toast that it opened, the second that it
        // closed, and the cloud must end at openFlag 0.
        page.findViewById(R.id.tv_music_open).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "背景音乐已打开".equals(TestLink.toastText())));
        page.findViewById(R.id.tv_music_open).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "背景音乐已关闭".equals(TestLink.toastText())));
        assertEquals("0", music.status.get("openFlag"));
    }

    @Test
    public void aRoomOfAHouseTheCloudNoLongerHasSaysSo() {
        // The cloud has no house with this id. The pager's appliance/list request must carry it,
        // and the reply must end in the house-missing toast.
        SharedpreferencesUtil.save("houseId", "gone");
        // As a device-adding screen opens the pager: the room's pages come from the cloud.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DeviceControlByRoomActivity.class)
                .putExtra("ziId", "z1").putExtra("addressId", "1").putExtra("id", "w1");
        DeviceControlByRoomActivity pager = (DeviceControlByRoomActivity) app.start(open);
        assertTrue(TestCloud.waitOnMain(() -> "场所不存在".equals(TestLink.toastText())));
        assertEquals("gone", cloud.lastRequest("appliance/list").param("houseId"));
        // No adapter is set when the room cannot be fetched.
        assertNull(((ScrollViewPager) pager.findViewById(R.id.mvp_main_top)).getAdapter());
    }

    @Test
    public void theRoomsPagesRebuiltByTheSystemShowTheirOwnDevicesAgain() {
        // As a device list opens the room's pager: a plug first, then a music box, the hanger and
        // a fan.
        Map<String, Object> none = Map.of("cancelFlag", "", "rid", "");
        // Four devices are listed, with the plug first, and the pager is opened on h1. Only the
        // music, hanger and fan pages are checked, each for its own device; the fan's title is its
        // brand.
        List<Map<String, Object>> devices = List.of(
                Map.of("id", "p0", "deviceType", "010", "deviceModel", "0", "ziId", "z1",
                        "name", "插座", "subType", "0", "voiceFlag", "0", "addition", none),
                Map.of("id", "m1", "deviceType", "017", "ziId", "z1", "name", "客厅音乐",
                        "addition", none),
                Map.of("id", "h1", "deviceType", "019", "ziId", "z1", "name", "晾衣架",
                        "voiceFlag", "0", "addition", none),
                Map.of("id", "f1", "deviceType", "003", "ziId", "z1", "name", "风扇",
                        "deviceBrand", "美的", "addition", none));
        Intent open = new Intent(RuntimeEnvironment.getApplication(),
                DeviceControlByRoomActivity.class)
                .putExtra("parentBean", JSON.toJSONString(Map.of("devices", devices)))
                .putExtra("ziId", "z1").putExtra("id", "h1");
        ActivityController<DeviceControlByRoomActivity> pager =
                Robolectric.buildActivity(DeviceControlByRoomActivity.class, open).setup();
        try {
            assertTrue(TestCloud.waitOnMain(() -> pagesShowTheirDevices(pager.get())));
            pager.recreate(); // the phone turned: the system rebuilds the screen and its pages
            assertTrue(TestCloud.waitOnMain(() -> pagesShowTheirDevices(pager.get())));
        } finally {
            // Teardown runs in finally so that a failed wait does not leave the activity alive.
            pager.pause().stop().destroy();
        }
    }

    /** Whether the screen holds music, hanger and fan pages and each one shows its own device. */
    private static boolean pagesShowTheirDevices(DeviceControlByRoomActivity pager) {
        // The screen is laid out on every poll so that restored pages have views to read.
        TestScreens.layOut(pager);
        Map<Class<?>, String> titles = Map.of(MusicFragment.class, "客厅音乐",
                ClothesHangerFragment.class, "晾衣架", FanA2Fragment.class, "美的");
        Set<Class<?>> seen = new HashSet<>();
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            // Pages of classes not in titles, such as the plug page, are ignored.
            String title = titles.get(f.getClass());
            if (title != null) {
                if (f.getView() == null
                        || !TestScreens.texts(f.getView(), R.id.tv_title).contains(title)) {
                    return false;
                }
                seen.add(f.getClass());
            }
        }
        // Each of the three page classes must have been seen, so a missing page fails even when
        // the pages present all match.
        return seen.size() == titles.size();
    }

    private static String title(View page) {
        // The opener and hanger pages keep their title inside title_light4.
        return ((TextView) page.findViewById(R.id.title_light4).findViewById(R.id.tv_title)).getText().toString();
    }
}
