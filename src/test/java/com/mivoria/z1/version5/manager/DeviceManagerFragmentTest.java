/*
 * Toggles switches on the device manager's pages and checks each request, what the cloud keeps,
 * and what a newly opened manager shows. toggle taps a row's switch, waits for the request and its
 * reply, then lets the main thread apply it, so the reload that follows sees the cloud's new
 * value. Each reload is a new activity from open, not the same screen refreshed. One test also
 * starts the main activity signed in and compares its home and scene pages. tearDown closes the
 * started screens and clears the static collect flag.
 */
package com.mivoria.z1.version5.manager;

import static com.mivoria.z1.version5.TestScreens.views;
import static com.mivoria.z1.version5.manager.ManagerScreens.open;
import static com.mivoria.z1.version5.manager.ManagerScreens.page;
import static com.mivoria.z1.version5.manager.ManagerScreens.switches;
import static com.mivoria.z1.version5.manager.ManagerScreens.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A page of the device manager: each switch toggled is sent, kept by the cloud and shown so. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerFragmentTest {
    private CloudStandIn cloud;
    private List<CloudHouses.House> homes;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        homes = ManagerScreens.twoHomes(cloud);
    }

    @After
    public void tearDown() {
        TestScreens.closeStarted();
        CommonConstant.isShowCollect = false;
    }

    /** Taps the switch of the page's row and waits until the cloud has answered. */
    private CloudStandIn.Request toggle(View page, int row, String path) throws InterruptedException {
        // Rows are the switches in layout order, so a row index matches the item order on the
        // page.
        views(page, R.id.stv_third).get(row).performClick();
        CloudStandIn.Request sent = cloud.awaitRequest(path, 5000);
        // Polls until the cloud's reply is recorded against the request.
        assertTrue(TestCloud.waitOnMain(() -> sent.reply() != null));
        // One more empty pass lets callbacks posted by the reply run before the caller reads the
        // screen.
        TestCloud.waitOnMain(() -> true);
        return sent;
    }

    @Test
    public void aDeviceHiddenIsSentAndShowsHiddenOnReload() throws Exception {
        View all = page(tab(open(false), 1), 0);
        assertEquals(List.of(true, true, true), switches(all));

        // Row 1 of the 全部 page is 吊灯 (L1), which starts shown like the other two.
        CloudStandIn.Request sent = toggle(all, 1, "subset/setShowFlag");

        assertEquals("L1", sent.param("deviceId"));
        assertEquals("008", sent.param("deviceType"));
        assertEquals("0", sent.param("deviceModel"));
        assertEquals("0", sent.param("showFlag"));
        // On reload only the toggled row has flipped, so the cloud stored the flag for that one
        // device.
        assertEquals(List.of(true, false, true), switches(page(tab(open(false), 1), 0)));
    }

    @Test
    public void aSceneHiddenIsSentByItsModeAndShowsHiddenOnReload() throws Exception {
        View scenes = page(tab(open(false), 0), 0);
        // The scene's modelId is read from the cloud, so the request can be checked against it.
        String mode = SceneSetup.modelTimes("houseId", homes.get(0).id, "isCustom", "1")
                .getJSONArray("data").getJSONObject(0).getString("modelId");

        CloudStandIn.Request sent = toggle(scenes, 0, "scene/setShowFlag");

        assertEquals(mode, sent.param("modeId"));
        assertEquals("0", sent.param("showFlag"));
        assertEquals(List.of(false), switches(page(tab(open(false), 0), 0)));
    }

    /** The shown texts with the id on the screen, once laid out. */
    private static List<String> texts(MainActivity4 main, int id) {
        TestScreens.layOut(main);
        return TestScreens.texts(main.getWindow().getDecorView(), id);
    }

    @Test
    public void aSceneHiddenLeavesTheHomePageButNotTheScenePage() throws Exception {
        SceneSetup.addMode(homes.get(0).id, "睡前");
        // Signs in and saves the session id where the app reads it, so the main activity can load
        // the home's data.
        CloudAccount.of(cloud).setPassword("13800000000", "secret1");
        SharedpreferencesUtil.save("sessionId", CloudAccount.of(cloud).signIn("13800000000"));
        toggle(page(tab(open(false), 0), 0), 0, "scene/setShowFlag"); // 观影 hidden

        MainActivity4 main = TestScreens.start(MainActivity4.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity4.class));

        // Waits for the home page to list 睡前. The next line then checks that 观影 is missing from
        // it.
        assertTrue(TestCloud.waitOnMain(() -> texts(main, R.id.tv_category_name).contains("睡前")));
        assertEquals(List.of("睡前"), texts(main, R.id.tv_category_name));
        main.findViewById(R.id.rb_scene_page).performClick();
        // The scene page still lists both scenes, hidden or not.
        assertTrue(TestCloud.waitOnMain(() -> texts(main, R.id.tv_model_name_home).containsAll(List.of("观影", "睡前"))));
    }

    @Test
    public void aCommonDeviceSwitchedOnIsCollectedAndShowsOnOnReload() throws Exception {
        CommonConstant.isShowCollect = true;
        // Tab 2 is the common-devices tab, which exists only while the collect flag is on.
        View all = page(tab(open(true), 2), 0);
        // No device starts collected, so all three switches are off.
        assertEquals(List.of(false, false, false), switches(all));

        // Row 0 on this page is C1, as the request shows.
        CloudStandIn.Request sent = toggle(all, 0, "collectdevice/open");

        assertEquals("C1", sent.param("deviceId"));
        assertEquals("true", sent.param("open"));
        assertEquals(homes.get(0).id, sent.param("houseId"));
        assertEquals(List.of(true, false, false), switches(page(tab(open(true), 2), 0)));
    }

    @Test
    public void aDeviceTheCloudHasForgottenShowsTheRefusal() throws Exception {
        View all = page(tab(open(false), 1), 0);
        cloud.reset(); // the devices were removed meanwhile, e.g. from another phone

        // The toggle is still sent. The cloud's refusal comes back as a toast.
        toggle(all, 0, "subset/setShowFlag");

        assertTrue(TestScreens.awaitToast("设备不存在"));
    }

    @Test
    public void aHomeWithoutScenesSaysSo() {
        // Position 1 is 公司, which has a plug but no scene.
        Constans.deviceNumListPosition = 1;

        View scenes = page(tab(open(false), 0), 0);

        // An empty scene list shows the add card and the no-scenes text.
        assertEquals(View.VISIBLE, scenes.findViewById(R.id.cardView_add).getVisibility());
        assertEquals("暂无场景", ((TextView) scenes.findViewById(R.id.tv_no_timer)).getText().toString());
    }
}
