package com.mivoria.z1.new433.curtain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.curtainandWindow.CurtainAndWindowTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * The first step of adding a 433 curtain: the gateway learns the curtain's remote, and the test
 * screen that follows tries it and adds it.
 */
@RunWith(RobolectricTestRunner.class)
public class CurtainsStepOneActivityTest {
    /**
     * The server the app is pointed at; tests read its recorded requests and stored devices to
     * check what the screens sent.
     */
    private CloudStandIn cloud;
    /**
     * The added device must carry this house's id as houseId, although no intent extra passes it.
     */
    private CloudHouses.House home;
    private ActivityController<CurtainsStepOneActivity> controller;
    private CurtainsStepOneActivity activity;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Stores voice as false before any screen opens, so every test starts with the same
        // preference value.
        SharedpreferencesUtil.save("voice", false);
        home = CloudHouses.of(cloud).addHouse("我的家", "");
    }

    @After
    public void tearDown() {
        // Takes the step through pause, stop and destroy so it does not stay resumed after the
        // test.
        controller.pause().stop().destroy();
    }

    /** As the curtain page opens it to add a sheer beside its curtain (largeClass 1), in room 4. */
    private void start(String ziId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurtainsStepOneActivity.class)
                .putExtra("ziId", ziId).putExtra("deviceType", "009").putExtra("subtype", "1")
                .putExtra("largeClass", "1").putExtra("addressId", "4").putExtra("deviceModel", "0");
        // setup() runs create, start and resume, so the step is on screen and takes clicks when
        // start returns.
        controller = Robolectric.buildActivity(CurtainsStepOneActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Learn stays disabled until the box is ticked. The first two clicks tick and untick it and
     * learn is still disabled; the third ticks it again and enables learn, so the toggle is
     * checked in both directions before learn is pressed.
     */
    private void tickAndLearn() {
        CheckBox done = activity.findViewById(R.id.iv_select_unnor_reveal);
        Button learn = activity.findViewById(R.id.bt_start_config);
        assertFalse(learn.isEnabled());
        done.performClick();
        done.performClick();
        assertFalse(learn.isEnabled());
        done.performClick();
        assertTrue(learn.isEnabled());
        learn.performClick();
    }

    @Test
    public void theGatewayLearnsTheSheerAndTheTestScreenAddsIt() {
        // Giving the cloud a device for z1 lets the learn request find a gateway; the failure test
        // leaves this out.
        CloudHouses.of(cloud).putDevice("z1", "客厅网关", "101", home);
        start("z1");
        tickAndLearn();

        // Waits on the main looper until the step starts its next screen, which follows the
        // cloud's answer to the learn request.
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(activity).peekNextStartedActivity() != null));
        // The learn request must carry the gateway id and device type as parameters and the
        // subtype as an integer in its JSON body.
        CloudStandIn.Request study = cloud.lastRequest("subset/study");
        assertEquals("z1", study.param("ziId"));
        assertEquals("009", study.param("deviceType"));
        assertEquals(1, JSON.parseObject(study.body).getIntValue("subtype"));
        // getNextStartedActivity takes the intent off the queue, unlike the peek used while
        // waiting.
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(CurtainAndWindowTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("z1", test.getStringExtra("ziId"));
        assertEquals("1", test.getStringExtra("subtype"));
        // The room arrives as addressId but must be passed on as addressTypeCode.
        assertEquals("4", test.getStringExtra("addressTypeCode"));
        // The learnt remote travels as a serializable extra; a non-null id shows the cloud's reply
        // was carried into it.
        BaseVersion5Entity.DataBean learnt = (BaseVersion5Entity.DataBean) test.getSerializableExtra("body");
        assertNotNull(learnt.getId());

        // the test screen tries the sheer, then adds it; the add closes the learning step too
        CurtainAndWindowTestActivity tester = Robolectric.buildActivity(CurtainAndWindowTestActivity.class, test)
                .setup().get();
        tester.findViewById(R.id.bt_curtain_open).performClick();
        // Waiting for the try request keeps the add from being pressed before the try has gone
        // out.
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("subset/test") != null));
        assertEquals("open", cloud.lastRequest("subset/test").param("oper"));
        tester.findViewById(R.id.bt_curtain_add).performClick();
        // Both screens finishing shows that the add closed the test screen and the learning step
        // behind it.
        assertTrue(TestCloud.waitOnMain(() -> tester.isFinishing() && activity.isFinishing()));
        // Finds the stored device by the id the cloud returned in its reply to the add.
        CloudStandIn.Device sheer = cloud.device(JSON.parseObject(cloud.lastRequest("subset/add").reply().bodyText())
                .getJSONObject("data").getString("id"));
        assertEquals("z1", sheer.fields.get("ziId"));
        // The subtype extra is stored under subType.
        assertEquals("1", sheer.fields.get("subType"));
        assertEquals(home.id, sheer.fields.get("houseId"));
        assertEquals("4", sheer.fields.get("addressId"));
    }

    @Test
    public void aGatewayTheCloudDoesNotReachLearnsNothing() {
        // The cloud has no device z9, so the learn request fails.
        start("z9");
        tickAndLearn();

        // The failure shows only as a toast: no next screen starts and the step stays open for
        // another try.
        assertTrue(TestCloud.waitOnMain(() -> "网关不在线".equals(SceneSetup.lastToast())));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
