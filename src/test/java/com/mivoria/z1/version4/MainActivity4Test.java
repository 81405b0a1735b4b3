/*
 * Builds MainActivity4 signed in to the test cloud and reads the classes of the four fragments in
 * its main pager for three values of DifferConstans.APPID_S_VOICE. setUp sets a password, signs
 * in, saves the token and adds one house; open writes the variant before the activity is built and
 * lists its pages, and tearDown restores the variant. tap clicks a bottom-bar button and reports
 * the pager index it selects.
 */
package com.mivoria.z1.version4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudFeedback;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;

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

/** The main screen: its four pages chosen by the app variant, and the bottom bar that switches them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity4Test {
    private CloudStandIn cloud;
    private ActivityController<MainActivity4> controller;
    /**
     * APPID_S_VOICE is a static the tests overwrite; its value at construction is kept so tearDown
     * can restore it for later tests.
     */
    private final String variant = DifferConstans.APPID_S_VOICE;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        CloudAccount.of(cloud).setPassword("13800000000", "secret1");
        String token = CloudAccount.of(cloud).signIn("13800000000");
        // The one token is saved under both sessionId and tokenId.
        SharedpreferencesUtil.save("sessionId", token);
        SharedpreferencesUtil.save("tokenId", token);
        CloudHouses.of(cloud).addHouse("我的家", "");
        Constans.deviceNumListPosition = 0;
        // These static Constans values persist across tests, so each is reset before the screen
        // opens.
        Constans.isUseDefFlag = true;
        Constans.roomPosition = 0;
    }

    @After
    public void tearDown() {
        // controller stays null if open failed before assigning it; the guard keeps tearDown from
        // hiding that failure, and the variant is restored either way.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        DifferConstans.APPID_S_VOICE = variant;
    }

    /** Opens the main screen as sign-in does and answers its pages' classes, in order. */
    private List<String> open(String appVariant) {
        // Written before buildActivity because the pages are read straight after setup.
        DifferConstans.APPID_S_VOICE = appVariant;
        controller = Robolectric.buildActivity(MainActivity4.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity4.class)).setup();
        ViewPager pager = controller.get().findViewById(R.id.mvp_main);
        List<String> pages = new ArrayList<>();
        // getItem is called on the adapter directly, so it may build fresh fragments rather than
        // return those on screen; only their class names are compared.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pages.add(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass().getSimpleName());
        }
        return pages;
    }

    /**
     * Each assert pairs a button with the page index it selects.
     */
    private int tap(int button) {
        controller.get().findViewById(button).performClick();
        return ((ViewPager) controller.get().findViewById(R.id.mvp_main)).getCurrentItem();
    }

    @Test
    public void theBottomBarSwitchesTheSmartControlVariantsPages() {
        // For 110303: me goes to 3, scene to 1, message to 2, main to 0, matching the page list
        // order.
        assertEquals(List.of("MainFragment5", "MainSceneFragment", "NewChatFragment", "PersonFragment"), open("110303"));
        assertEquals(3, tap(R.id.rb_me_page));
        assertEquals(1, tap(R.id.rb_scene_page));
        assertEquals(2, tap(R.id.rb_message_page));
        assertEquals(0, tap(R.id.rb_main_page));
        // Back on page 0, swipe_refresh is shown, so the tap brought the home fragment forward.
        assertTrue(controller.get().findViewById(R.id.swipe_refresh).isShown());
    }

    @Test
    public void theStandardVariantHasAFindPageAndItsSceneTabReloadsTheScenes() throws InterruptedException {
        // Variant 110101 swaps in MainFragment4, SceneFragment and FindFragment, and the third
        // tab's label changes with it.
        assertEquals(List.of("MainFragment4", "SceneFragment", "FindFragment", "PersonFragment"), open("110101"));
        assertEquals("发现", ((RadioButton) controller.get().findViewById(R.id.rb_message_page)).getText().toString());
        // Waiting for the device listing lets the screen finish its first loads before scene
        // requests are counted.
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("appliance/listByAi") != null));
        // loads is the count before the tap; the tap must add at least one, e.g. 1 before and 2
        // after.
        int loads = cloud.requests("scene/houseScene/selectModelTime").size();
        assertEquals(1, tap(R.id.rb_scene_page));
        assertTrue(TestCloud.waitOnMain(() -> cloud.requests("scene/houseScene/selectModelTime").size() > loads));
    }

    @Test
    public void theHotelVariantInstallsItsBrandsTheme() throws InterruptedException {
        // The theme is put in the cloud before the screen opens, as the request for it is checked
        // right after open.
        CloudFeedback.of(cloud).putTheme("swaiot_zhikong_theme", "智控", Map.of("254", "http://theme/254.png"));
        assertEquals(List.of("MainFragment6", "MainSceneFragment", "NewChatFragment", "PersonFragment"), open("110302"));
        // awaitRequest blocks up to 5000 ms for theme/get; its code param names the brand's theme.
        assertEquals("swaiot_zhikong_theme", cloud.awaitRequest("theme/get", 5000).param("code"));
        // Key 254 resolving to the stored URL shows the fetched theme reached AddressNameUtil.
        assertTrue(TestCloud.waitOnMain(() -> "http://theme/254.png".equals(AddressNameUtil.getThemeIcon("254"))));
    }
}
