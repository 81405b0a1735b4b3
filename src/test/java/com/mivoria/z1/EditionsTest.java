package com.mivoria.z1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.mivoria.z1.cloud.CloudFeedback;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.company.CompanyManagerActivity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.difference.Edition;
import com.mivoria.z1.fragment.main4.MainFragment4;
import com.mivoria.z1.fragment.person.DeviceConnectActivity;
import com.mivoria.z1.fragment.person.PersonFragment;
import com.mivoria.z1.fragment.person.upgrade.DeviceUpgradeActivity;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.mine.mydevice.DeviceDetailActivity;
import com.mivoria.z1.mine.sevicecenter.SeviceCenterActivity;
import com.mivoria.z1.ui.activity.ScanActivity;
import com.mivoria.z1.ui.widget.Input485AddressDialog;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;
import com.mivoria.z1.version5.MainFragment5;
import com.mivoria.z1.version5.ModifyTypeActivity;
import com.mivoria.z1.version4.fragment.LightA1Fragment;
import com.mivoria.z1.version5.TestScreens;
import com.mivoria.z1.version5.find.FindDetailActivity;
import com.mivoria.z1.version5.fragment.FindFragment;
import com.mivoria.z1.version5.time.TimeManagerActivity;
import com.mivoria.z1.version6.MainFragment6;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Each edition picked as the build picks it (Edition.NAME, then initDiffer), started signed in: its
 * own home page and the pages and rows that only it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class EditionsTest {
    /**
     * Edition.NAME is static and outlives a test; its value is recorded as each test instance is
     * made, so tearDown can put it back.
     */
    private final String built = Edition.NAME;
    private CloudStandIn cloud;
    private SignedInMain app;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
    }

    @After
    public void tearDown() {
        // app stays null until signIn has run, for instance when a test fails before it.
        if (app != null) {
            app.close();
        }
        TestScreens.closeStarted();
        // initDiffer is called again after NAME is reset, just as it is after every change of NAME
        // in this class.
        Edition.NAME = built;
        DifferConstans.initDiffer();
    }

    private SignedInMain signIn(String edition) {
        // The edition is chosen and initialised before the account and house are made, so every
        // screen that openMain starts runs under it.
        Edition.NAME = edition;
        DifferConstans.initDiffer();
        // Keeping it in the field lets tearDown close the screens it started.
        return app = new SignedInMain(cloud, "小明");
    }

    private MainActivity4 start(String edition) {
        return signIn(edition).openMain();
    }

    /** The first start's agreement text, before anyone signs in. */
    private static String agreement(String edition) {
        Edition.NAME = edition;
        DifferConstans.initDiffer();
        // With an empty session and the agreement not yet accepted, the login screen acts as on a
        // first start and shows the agreement instead of moving on.
        SharedpreferencesUtil.save("sessionId", "");
        SharedpreferencesUtil.save("isAgreePrivacy", false);
        TestScreens.start(LoginActivity.class, new Intent());
        // The agreement is a PopupWindow, not a dialog, so it is found through the application's
        // latest popup.
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) shown.getContentView().findViewById(R.id.tv_content)).getText().toString();
    }

    /** The person page, its row tapped: the screen it opened. */
    private static Intent row(MainActivity4 main, int id) {
        main.findViewById(R.id.rb_me_page).performClick();
        View page = SignedInMain.page(main, PersonFragment.class).getView();
        // Drains every intent queued by earlier clicks and page loads, so the intent read after
        // the row's click is that row's own.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the pages opened before
        }
        // performClick would also work on a hidden row, so visibility is asserted first: the
        // edition must actually show the row.
        assertTrue(page.findViewById(id).isShown());
        page.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The text is drawn whole where the view sits on screen. */
    private static boolean drawnWhole(TextView v) {
        Rect r = new Rect();
        // The visible rectangle must be at least as wide as the full measured text; a label
        // measuring 84 px in a 70 px visible box gives false, that is, cut off.
        return v.getGlobalVisibleRect(r) && r.width() >= v.getPaint().measureText(v.getText().toString());
    }

    private static Rect onScreen(View v) {
        Rect r = new Rect();
        // getGlobalVisibleRect returns false for a view wholly off screen, which fails the test
        // here.
        assertTrue(v.getGlobalVisibleRect(r));
        return r;
    }

    private static int shownCount(View v, String text) {
        // The view counts 1 only when it is a shown TextView whose text equals the given one.
        // Children are then added recursively, so a label in two shown rows gives 2 and a hidden
        // copy adds 0.
        int n = v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += shownCount(((ViewGroup) v).getChildAt(i), text);
        }
        return n;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void standardAsksItsAgreementThenShowsItsHomePageWithNamedTilesAndTheHouseNameClear() throws Exception {
        // The expected text is the asset file itself, read by a path relative to the directory the
        // tests run in.
        String text = new String(Files.readAllBytes(Paths.get("src/main/assets/privacystandard.txt")), StandardCharsets.UTF_8);
        assertEquals(text, agreement("standard"));
        signIn("standard");
        // The gateway is put in address 1, the living room SignedInMain creates, alongside the 018
        // panel added next.
        CloudHouses.of(cloud).putDevice("z1", "客厅网关", "", app.house).fields.put("addressId", "1");
        TestScreens.device(cloud, "d2", "018", "健康面板", "1", app.house.id);
        CloudHouses.of(cloud).setWeather("深圳", "晴", "26", "60", "优");
        MainActivity4 main = app.openMain();

        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // the weather is asked for after 3 s
        // getRootView from the title gives the window's whole tree, so each search covers the
        // entire home page.
        View page = main.findViewById(R.id.title_version4).getRootView();
        assertTrue(TestCloud.waitOnMain(() -> TestScreens.shown(page, "深圳") != null
                && TestScreens.shown(page, "客厅网关") != null && TestScreens.shown(page, "健康面板") != null));
        assertTrue(drawnWhole((TextView) TestScreens.shown(page, "客厅网关")));
        assertTrue(drawnWhole((TextView) TestScreens.shown(page, "健康面板")));
        Rect houseName = onScreen(TestScreens.shown(page, "我的家"));
        // The house name must overlap neither the city nor the temperature that the weather reply
        // fills in.
        assertFalse(Rect.intersects(houseName, onScreen(TestScreens.shown(page, "深圳"))));
        assertFalse(Rect.intersects(houseName, onScreen(TestScreens.shown(page, "26"))));
    }

    @Test
    public void standardsHubDetailsScenesFindPageAndPersonRowsOpenFromItsHomePage() {
        signIn("standard");
        // d1 is the 客厅灯 device SignedInMain made; it is given the 485 address 12, which its detail
        // screen must show and then change.
        CloudStandIn.Device hub = cloud.device("d1");
        hub.fields.put("deviceModel", "1");
        hub.fields.put("address485", "12");
        hub.fields.put("softwares", Map.of("centralAir", true, "voice", true, "noDisturb", true));
        SceneSetup.addMode(app.house.id, "回家");
        CloudFeedback.of(cloud).addArticle("如何添加场景", "", "56", "3", "http://127.0.0.1/a2.html");
        MainActivity4 main = app.openMain();

        // the hub's tile opens its details, whose 485 row asks for the address
        TestScreens.tap(main, "客厅灯");
        // app.start builds the activity the tile started and keeps its controller for close().
        Activity detail = app.start(TestScreens.next(main, DeviceDetailActivity.class));
        assertTrue(TestCloud.waitOnMain(() -> ((TextView) detail.findViewById(R.id.tv_485_cur_address)).getText().toString().endsWith("12")));
        detail.findViewById(R.id.rl_device_485_address).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Input485AddressDialog && dialog.isShowing());
        assertEquals("12", ((EditText) dialog.findViewById(R.id.et_input_address)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_input_address)).setText("34");
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();
        // Confirming the dialog sends the new address; the wait holds until the cloud has stored
        // 34.
        assertTrue(TestCloud.waitOnMain(() -> "34".equals(hub.fields.get("address485"))));

        main.findViewById(R.id.rb_scene_page).performClick();
        assertTrue(TestCloud.waitOnMain(() -> {
            // The layout is redone on each poll because the scene list fills in only after the
            // cloud replies, and it must be measured before it is searched.
            TestScreens.layOut(main);
            return TestScreens.shown(main.getWindow().getDecorView(), "回家") != null;
        }));
        main.findViewById(R.id.rb_message_page).performClick();
        // The article added above gives the find page content; tapping 更多 must start
        // FindDetailActivity.
        TestScreens.tap(main, "更多");
        TestScreens.next(main, FindDetailActivity.class);
        // row() switches to the person page itself, so it works from whichever tab is showing.
        assertEquals(DeviceUpgradeActivity.class.getName(), row(main, R.id.rl_device_upgrade).getComponent().getClassName());
        assertEquals(DeviceConnectActivity.class.getName(), row(main, R.id.rl_person_score).getComponent().getClassName());
    }

    @Test
    public void ansunxanAsksItsAgreementAndItsPersonPageHasThePayRow() {
        assertTrue(agreement("ansunxan").contains("隐私"));
        MainActivity4 main = start("ansunxan");
        assertTrue(SignedInMain.page(main, MainFragment5.class).isAdded());
        Intent pay = row(main, R.id.rl_pay_point);
        assertEquals(SeviceCenterActivity.class.getName(), pay.getComponent().getClassName());
        // The pay row opens the service center with the platform extra lecheng.
        assertEquals("lecheng", pay.getStringExtra("platform"));
    }

    @Test
    public void skyworthOpensItsHomeWithItsRoomsItsScanAndItsTheme() throws Exception {
        MainActivity4 main = start("skyworth");
        View home = SignedInMain.page(main, MainFragment6.class).getView();
        ViewPager rooms = home.findViewById(R.id.vp);
        // The adapter grows past one page only when the rooms reply has arrived.
        assertTrue(TestCloud.waitOnMain(() -> rooms.getAdapter().getCount() > 1));
        // a house without floors: the common devices, then its one room
        assertEquals(2, rooms.getAdapter().getCount());
        assertEquals("客厅", rooms.getAdapter().getPageTitle(1).toString());
        // awaitRequest waits up to 5000 ms for the theme request, whose code parameter must be
        // this edition's.
        assertEquals("swaiot_zhikong_theme", cloud.awaitRequest("theme/get", 5000).param("code"));

        // The scan entry lives in a popup opened by the function icon in the home page's title.
        home.findViewById(R.id.title_version5).findViewById(R.id.iv_funtion).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_scan).performClick();
        TestScreens.next(main, ScanActivity.class);

        main.findViewById(R.id.rb_me_page).performClick();
        // Exactly one shown view may carry the person_chuangwei text, so both a missing and a
        // doubled row fail.
        assertEquals(1, shownCount(SignedInMain.page(main, PersonFragment.class).getView(), main.getString(R.string.person_chuangwei)));
    }

    @Test
    public void yageneOpensItsHome() {
        MainActivity4 main = start("yagene");
        assertTrue(SignedInMain.page(main, MainFragment5.class).getView().isShown());
    }

    @Test
    public void xiaoxunAsksItsAgreementAndOpensTheStandardPages() {
        assertTrue(agreement("xiaoxun").contains("隐私"));
        MainActivity4 main = start("xiaoxun");
        assertTrue(SignedInMain.page(main, MainFragment4.class).getView().isShown());
        // In this edition the message tab is labelled 发现 and opens FindFragment.
        assertEquals("发现", ((TextView) main.findViewById(R.id.rb_message_page)).getText().toString());
        main.findViewById(R.id.rb_message_page).performClick();
        assertTrue(SignedInMain.page(main, FindFragment.class).getView().isShown());
    }

    @Test
    public void intelligentvoiceHasTheFamilyTimeScoreAndUpgradeRows() {
        MainActivity4 main = start("intelligentvoice");
        assertTrue(SignedInMain.page(main, MainFragment4.class).getView().isShown());
        assertEquals(TimeManagerActivity.class.getName(), row(main, R.id.rl_time_manager).getComponent().getClassName());
        Intent score = row(main, R.id.rl_person_score);
        assertEquals(DeviceConnectActivity.class.getName(), score.getComponent().getClassName());
        // The score row passes isFirst as 0 to DeviceConnectActivity.
        assertEquals("0", score.getStringExtra("isFirst"));
        assertEquals(DeviceUpgradeActivity.class.getName(), row(main, R.id.rl_device_upgrade).getComponent().getClassName());
    }

    @Test
    public void ansunxanworkHasTheCompanyAndUpgradeRowsAndChangesALightsTypeItsWay() {
        assertTrue(agreement("ansunxanwork").contains("隐私"));
        signIn("ansunxanwork");
        // A gateway of type 000 sits in the living room, so the 008 light added next shows on the
        // home page.
        CloudHouses.of(cloud).putDevice("z1", "网关", "000", app.house).fields.put("addressId", "1");
        TestScreens.device(cloud, "l1", "008", "吊灯", "1", app.house.id);
        MainActivity4 main = app.openMain();
        assertEquals(CompanyManagerActivity.class.getName(), row(main, R.id.rl_company_manager).getComponent().getClassName());
        assertEquals(DeviceUpgradeActivity.class.getName(), row(main, R.id.rl_device_upgrade).getComponent().getClassName());
        View page = SignedInMain.page(main, PersonFragment.class).getView();
        // This edition hides the score and device manager rows that other editions show.
        assertFalse(page.findViewById(R.id.rl_person_score).isShown());
        assertFalse(page.findViewById(R.id.rl_device_manager).isShown());

        main.findViewById(R.id.rb_main_page).performClick();
        assertTrue(TestCloud.waitOnMain(() -> {
            TestScreens.layOut(main);
            return TestScreens.shown(main.getWindow().getDecorView(), "吊灯") != null;
        }));
        TestScreens.tap(main, "吊灯");
        Activity room = app.start(TestScreens.next(main, DeviceControlByRoomActivity.class));
        SignedInMain.page((FragmentActivity) room, LightA1Fragment.class)
                .getView().findViewById(R.id.iv_funtion).performClick();
        View type = TestScreens.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "修改设备类型");
        // The label found by its text may have no click listener itself, so the loop climbs its
        // parents until it reaches the view that handles the tap.
        while (!type.hasOnClickListeners()) {
            type = (View) type.getParent();
        }
        type.performClick();
        // The type screen must receive the light's id, l1, as its deviceId extra.
        assertEquals("l1", TestScreens.next(room, ModifyTypeActivity.class).getStringExtra("deviceId"));
    }
}
