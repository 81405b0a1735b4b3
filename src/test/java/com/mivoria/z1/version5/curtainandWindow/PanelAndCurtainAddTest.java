/*
 * Robolectric tests walk a scene panel and a 433 curtain through pairing and confirmation against
 * a test cloud holding one gateway, z1. pairingMode() picks the panel kind, ticks and starts
 * pairing, then returns the screen that sends the study request. curtainStep() builds the intent a
 * curtain's learning step would hand to its test step, with the learnt open, close and stop codes.
 * Each add test then confirms and reads the new device from the cloud through the id in the next
 * screen's intent. The refusal tests pass z9, which the cloud never knows.
 */
package com.mivoria.z1.version5.curtainandWindow;

import static com.mivoria.z1.version5.TestScreens.closeStarted;
import static com.mivoria.z1.version5.TestScreens.next;
import static com.mivoria.z1.version5.TestScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.new433.curtain.CurtainsReAddTwoActivity;
import com.mivoria.z1.new433.curtain.CurtainsStepTwoActivity;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.ybl.panel.YblPanelDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Panels and curtains put in pairing mode and confirmed: a scene panel learnt and added in its
 * room; a 433 curtain's learnt codes tried and the curtain added.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelAndCurtainAddTest {
    private CloudStandIn cloud;
    private CloudHouses.House home;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("voice", false);
        home = CloudHouses.of(cloud).addHouse("我的家", "");
        // z1 is the only gateway, which is why z9 counts as unknown.
        CloudHouses.of(cloud).putDevice("z1", "网关", "101", home);
    }

    @After
    public void tearDown() {
        // Screens opened with start are closed after each test.
        closeStarted();
    }

    /** The room picker's scene panel (018, model 2) in room 3: six keys, then pairing mode. */
    private CurtainAndWindowClickActivity pairingMode(String ziId) {
        // The type screen gets room 3, model 2 and type 018, as the room picker would open it.
        CurtainTypeActivity kind = start(CurtainTypeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CurtainTypeActivity.class).putExtra("ziId", ziId).putExtra("addressId", "3").putExtra("icon", "")
                .putExtra("deviceModel", "2").putExtra("deviceType", "018"));
        ((RadioGroup) kind.findViewById(R.id.rg_choose_option)).getChildAt(1).performClick();
        // The second option of rg_choose_option is chosen before confirming; the tests later see
        // it as six keys.
        kind.findViewById(R.id.bt_sure_config).performClick();
        CurtainAndWindowClickActivity click = start(CurtainAndWindowClickActivity.class, next(kind, CurtainAndWindowClickActivity.class));
        // The start button is disabled until the tick is tapped.
        assertFalse(click.findViewById(R.id.bt_start_config).isEnabled());
        click.findViewById(R.id.iv_select_unnor_reveal).performClick();
        click.findViewById(R.id.bt_start_config).performClick();
        return click;
    }

    @Test
    public void aSixKeyScenePanelIsLearntAndAddedInItsRoom() throws InterruptedException {
        CurtainAndWindowClickActivity click = pairingMode("z1");
        // The study request asks for six keys, from the option chosen on the type screen.
        assertEquals(6, cloud.awaitRequest("subset/study", 5000).json().getIntValue("deviceCount"));
        // The confirm screen is reached only once learning has started it.
        PanelTestAndAddActivity confirm = start(PanelTestAndAddActivity.class, next(click, PanelTestAndAddActivity.class));
        confirm.findViewById(R.id.bt_sure_config).performClick();

        Intent detail = next(confirm, YblPanelDetailActivity.class);
        CloudStandIn.Request add = cloud.lastRequest("subset/add");
        // The add request carries version 2.
        assertEquals("2", add.param("version"));
        CloudStandIn.Device panel = cloud.device(detail.getStringExtra("id"));
        assertEquals(home.id, panel.fields.get("houseId"));
        assertEquals("3", panel.fields.get("addressId"));
        assertEquals("018", panel.fields.get("deviceType"));
        assertEquals("6", panel.fields.get("subType"));
        // Six keys are stored as subType and handed to the detail screen as panelType.
        assertEquals("6", detail.getStringExtra("panelType"));
    }

    @Test
    public void aGatewayTheCloudDoesNotKnowLearnsNoPanel() {
        CurtainAndWindowClickActivity click = pairingMode("z9");
        assertTrue(TestCloud.waitOnMain(() -> "网关不在线".equals(TestLink.toastText())));
        // No screen is started when learning fails.
        assertNull(shadowOf(click).getNextStartedActivity());
    }

    /** A 433 curtain's test step, with the codes its learning step handed on. */
    private Intent curtainStep(Class<?> screen, String ziId, String isFirst) {
        // The codes A1, A2 and A3 go in under both sets of names, and isFirst is set by the
        // caller.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("largeClass", "0")
                .putExtra("deviceAddress", "3").putExtra("isFirst", isFirst).putExtra("ziId", ziId)
                .putExtra("openCode", "A1").putExtra("closeCode", "A2").putExtra("stopCode", "A3")
                .putExtra("pid", 1).putExtra("addressId", "3").putExtra("codePid", "")
                .putExtra("openCode1", "A1").putExtra("closeCode1", "A2").putExtra("stopCode1", "A3");
    }

    @Test
    public void aCurtainsLearntCodesAreTriedAndTheCurtainAdded() throws InterruptedException {
        CurtainsStepTwoActivity step = start(CurtainsStepTwoActivity.class, curtainStep(CurtainsStepTwoActivity.class, "z1", "1"));
        assertEquals("A1", cloud.awaitRequest("subset/test", 5000).param("oper")); // opened as it shows
        step.findViewById(R.id.tv_close_curtains).performClick();
        // lastRequest is polled because the close test may be recorded after the tap returns.
        assertTrue(TestCloud.waitOnMain(() -> "A2".equals(cloud.lastRequest("subset/test").param("oper"))));

        step.findViewById(R.id.bt_sure_config).performClick();
        // The step finishes after the add, and the control page's intent is read only then.
        assertTrue(TestCloud.waitOnMain(step::isFinishing));
        Intent control = shadowOf(step).getNextStartedActivity();
        CloudStandIn.Device curtain = cloud.device(control.getStringExtra("id"));
        assertEquals(home.id, curtain.fields.get("houseId"));
        assertEquals("3", curtain.fields.get("addressId"));
        assertEquals("009", curtain.fields.get("deviceType"));
        // The curtain keeps the close code it was tested with.
        assertEquals("A2", curtain.fields.get("closeCode"));
    }

    @Test
    public void aCurtainOnAGatewayTheCloudDoesNotKnowIsRefused() {
        // The re-add step with isFirst 0 and the unknown gateway z9.
        CurtainsReAddTwoActivity step = start(CurtainsReAddTwoActivity.class, curtainStep(CurtainsReAddTwoActivity.class, "z9", "0"));
        // The toast comes when the screen opens, before any tap.
        assertTrue(TestCloud.waitOnMain(() -> "网关不在线".equals(TestLink.toastText())));
        step.findViewById(R.id.bt_sure_config).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "网关不存在".equals(TestLink.toastText())));
        // A refused add leaves the step open and starts no other screen.
        assertFalse(step.isFinishing());
        assertNull(shadowOf(step).getNextStartedActivity());
    }
}
