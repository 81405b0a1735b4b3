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
import com.mivoria.z1.fragment.person.language.ChangeLanguageActivity;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings, opened from the person page's 普通设置 row. */
@RunWith(RobolectricTestRunner.class)
public class NormalSetingActivityTest {
    private CloudStandIn cloud;
    private SignedInMain app;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        app = new SignedInMain(cloud, "小明");
        PersonFragment.isAutoOtaUpgrade = true;
        SharedpreferencesUtil.save("voice", false);
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void switchesAreKeptOnThePhoneAndTheFirmwareOneInTheCloud() throws InterruptedException {
        Activity settings = app.start(new Intent(RuntimeEnvironment.getApplication(), NormalSetingActivity.class));
        CheckBox firmware = settings.findViewById(R.id.cb_solid_update);
        CheckBox voice = settings.findViewById(R.id.cb_voice);
        assertTrue(firmware.isChecked());
        assertFalse(voice.isChecked());

        firmware.performClick();
        assertEquals("false", cloud.awaitRequest("userInfo/saveAppSetting", 5000).param("autoOtaUpgrade"));
        assertEquals("false", CloudAccount.of(cloud).account(SignedInMain.PHONE).settings.get("autoOtaUpgrade"));
        voice.performClick();
        assertTrue(SharedpreferencesUtil.get("voice"));

        // a second visit shows what was chosen
        Activity again = app.start(new Intent(RuntimeEnvironment.getApplication(), NormalSetingActivity.class));
        assertFalse(((CheckBox) again.findViewById(R.id.cb_solid_update)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_voice)).isChecked());

        again.findViewById(R.id.rl_change_language).performClick();
        assertEquals(ChangeLanguageActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
