package com.mivoria.z1.fragment.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.mivoria.z1.R;
import com.mivoria.z1.SignedInMain;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.fragment.person.language.ChangeLanguageActivity;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version4.MainActivity4;
import com.blankj.utilcode.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings, opened from the person page's 普通设置 row once the profile has loaded. */
@RunWith(RobolectricTestRunner.class)
public class NormalSetingActivityTest {
    private CloudStandIn cloud;
    private SignedInMain app;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        app = new SignedInMain(cloud, "小明");
        SharedpreferencesUtil.save("voice", false);
        CommonConstant.isShowCollect = true;
    }

    @After
    public void tearDown() {
        app.close();
        CommonConstant.isShowCollect = true;
        SPUtils.getInstance().remove(DifferConstans.APPID_S_VOICE + "_isShowCollect");
    }

    @Test
    public void theFirmwareSwitchFollowsTheAccountAndTheOthersAreKeptOnThePhone() throws InterruptedException {
        CloudAccount.of(cloud).account(SignedInMain.PHONE).settings.put("autoOtaUpgrade", "true");
        PersonFragment.isAutoOtaUpgrade = false;
        MainActivity4 main = app.openMain();
        main.findViewById(R.id.rb_me_page).performClick();
        assertTrue(TestCloud.waitOnMain(() -> PersonFragment.isAutoOtaUpgrade)); // the profile loaded
        SignedInMain.page(main, PersonFragment.class).getView().findViewById(R.id.rl_normal_setting).performClick();
        Intent open = null;
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            open = i;
        }
        Activity settings = app.start(open);
        CheckBox firmware = settings.findViewById(R.id.cb_solid_update);
        CheckBox voice = settings.findViewById(R.id.cb_voice);
        CheckBox collect = settings.findViewById(R.id.cb_device_collect);
        assertTrue(firmware.isChecked());
        assertFalse(voice.isChecked());
        assertTrue(collect.isChecked());

        firmware.performClick();
        assertEquals("false", cloud.awaitRequest("userInfo/saveAppSetting", 5000).param("autoOtaUpgrade"));
        assertEquals("false", CloudAccount.of(cloud).account(SignedInMain.PHONE).settings.get("autoOtaUpgrade"));
        voice.performClick();
        collect.performClick();
        assertTrue(SharedpreferencesUtil.get("voice"));
        assertFalse(CommonConstant.isShowCollect);

        // a second visit shows what was chosen
        Activity again = app.start(new Intent(RuntimeEnvironment.getApplication(), NormalSetingActivity.class));
        assertFalse(((CheckBox) again.findViewById(R.id.cb_solid_update)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_voice)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_device_collect)).isChecked());

        again.findViewById(R.id.rl_change_language).performClick();
        assertEquals(ChangeLanguageActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
