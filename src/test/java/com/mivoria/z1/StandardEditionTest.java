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
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudFeedback;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.difference.Edition;
import com.mivoria.z1.fragment.person.DeviceConnectActivity;
import com.mivoria.z1.fragment.person.upgrade.DeviceUpgradeActivity;
import com.mivoria.z1.login.LoginActivity;
import com.mivoria.z1.mine.mydevice.DeviceDetailActivity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.ui.widget.Input485AddressDialog;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.TestScreens;
import com.mivoria.z1.version5.find.FindDetailActivity;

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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The standard edition (110101) built and started: its agreement, home page and own rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StandardEditionTest {
    private final String built = Edition.NAME;
    private CloudStandIn cloud;
    private SignedInMain signedIn;

    @Before
    public void setUp() {
        Edition.NAME = "standard";
        DifferConstans.initDiffer();
        cloud = TestCloud.pointAppAtCloud();
    }

    @After
    public void tearDown() {
        TestScreens.closeStarted();
        if (signedIn != null) {
            signedIn.close();
        }
        Edition.NAME = built;
        DifferConstans.initDiffer();
    }

    /** The text is drawn whole where the view sits on screen. */
    private static boolean drawnWhole(TextView v) {
        Rect r = new Rect();
        return v.getGlobalVisibleRect(r) && r.width() >= v.getPaint().measureText(v.getText().toString());
    }

    private static Rect onScreen(View v) {
        Rect r = new Rect();
        assertTrue(v.getGlobalVisibleRect(r));
        return r;
    }

    @Test
    public void aFirstStartShowsItsAgreementThenItsHomePageWithNamedTilesAndTheHouseNameClear() throws Exception {
        SharedpreferencesUtil.save("sessionId", "");
        SharedpreferencesUtil.save("isAgreePrivacy", false);
        Constans.deviceNumListPosition = 0;
        Constans.isUseDefFlag = true;
        CloudAccount.of(cloud).setPassword(SignedInMain.PHONE, "secret1");
        CloudHouses houses = CloudHouses.of(cloud);
        CloudHouses.House home = houses.addHouse("我的家", "");
        home.addresses.add(new HashMap<>(Map.of("addressTypeCode", "1", "addressTypeName", "客厅")));
        houses.putDevice("z1", "客厅网关", "", home).fields.put("addressId", "1");
        TestScreens.device(cloud, "d2", "018", "健康面板", "1", home.id);
        houses.setWeather("深圳", "晴", "26", "60", "优");

        LoginActivity login = TestScreens.start(LoginActivity.class, new Intent());
        ShadowLooper.idleMainLooper();
        PopupWindow agreement = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String text = new String(Files.readAllBytes(Paths.get("src/main/assets/privacystandard.txt")), StandardCharsets.UTF_8);
        assertEquals(text, ((TextView) agreement.getContentView().findViewById(R.id.tv_content)).getText().toString());
        agreement.getContentView().findViewById(R.id.tv_position_sure).performClick();
        ((EditText) login.findViewById(R.id.edit_username)).setText(SignedInMain.PHONE);
        ((EditText) login.findViewById(R.id.edit_pw)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        MainActivity4 main = TestScreens.start(MainActivity4.class, TestScreens.next(login, MainActivity4.class));

        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS); // the weather is asked for after 3 s
        View page = main.findViewById(R.id.title_version4).getRootView();
        assertTrue(TestCloud.waitOnMain(() -> TestScreens.shown(page, "深圳") != null
                && TestScreens.shown(page, "客厅网关") != null && TestScreens.shown(page, "健康面板") != null));
        assertTrue(drawnWhole((TextView) TestScreens.shown(page, "客厅网关")));
        assertTrue(drawnWhole((TextView) TestScreens.shown(page, "健康面板")));
        Rect houseName = onScreen(TestScreens.shown(page, "我的家"));
        assertFalse(Rect.intersects(houseName, onScreen(TestScreens.shown(page, "深圳"))));
        assertFalse(Rect.intersects(houseName, onScreen(TestScreens.shown(page, "26"))));
    }

    @Test
    public void itsHubDetailsScenesFindPageAndPersonRowsOpenFromItsHomePage() throws Exception {
        signedIn = new SignedInMain(cloud, "用户");
        CloudStandIn.Device hub = cloud.device("d1");
        hub.fields.put("deviceModel", "1");
        hub.fields.put("address485", "12");
        hub.fields.put("softwares", Map.of("centralAir", true, "voice", true, "noDisturb", true));
        SceneSetup.addMode(signedIn.house.id, "回家");
        CloudFeedback.of(cloud).addArticle("如何添加场景", "", "56", "3", "http://127.0.0.1/a2.html");
        MainActivity4 main = signedIn.openMain();

        // the hub's tile opens its details, whose 485 row asks for the address
        TestScreens.tap(main, "客厅灯");
        Activity detail = signedIn.start(TestScreens.next(main, DeviceDetailActivity.class));
        detail.findViewById(R.id.rl_device_485_address).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Input485AddressDialog && dialog.isShowing());
        assertEquals("12", ((EditText) dialog.findViewById(R.id.et_input_address)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_input_address)).setText("34");
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "34".equals(hub.fields.get("address485"))));

        main.findViewById(R.id.rb_scene_page).performClick();
        assertTrue(TestCloud.waitOnMain(() -> {
            TestScreens.layOut(main);
            return TestScreens.shown(main.getWindow().getDecorView(), "回家") != null;
        }));
        main.findViewById(R.id.rb_message_page).performClick();
        TestScreens.tap(main, "更多");
        TestScreens.next(main, FindDetailActivity.class);
        main.findViewById(R.id.rb_me_page).performClick();
        TestScreens.tap(main, "设备升级");
        TestScreens.next(main, DeviceUpgradeActivity.class);
        TestScreens.tap(main, "个人积分");
        TestScreens.next(main, DeviceConnectActivity.class);
    }
}
