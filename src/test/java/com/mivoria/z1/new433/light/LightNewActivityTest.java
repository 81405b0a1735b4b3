package com.mivoria.z1.new433.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudDevices;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.device.VoiceDeclareActivity;
import com.mivoria.z1.net.Constans;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/** A gateway's smart-switch lights: listed by panel, switched, deleted, voice and room changed. */
@RunWith(RobolectricTestRunner.class)
public class LightNewActivityTest {
    private CloudStandIn cloud;
    private ActivityController<LightNewActivity> controller;
    private LightNewActivity activity;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // Set on every run because the field is static and outlives each test; the tests expect
        // commands to go out as cloud requests.
        Constans.isLocalControl = false;
        // l1 and l2 share panel p1 on z1 and l3 is alone on p2. l9 belongs to z2, whose panel must
        // not be listed. addressId 1 or 2 is the room each line shows.
        light("l1", "z1", "p1", "1");
        light("l2", "z1", "p1", "2");
        light("l3", "z1", "p2", "1");
        light("l9", "z2", "p9", "1");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Creates or reuses the cloud device and gives it on and off codes built from its id, such as
     * l2-on and l2-off, so each sent command names the light it came from.
     */
    private void light(String id, String ziId, String panelId, String addressId) {
        CloudStandIn.Device d = cloud.deviceOrNew(id);
        d.fields.put("ziId", ziId);
        d.fields.put("deviceType", "008");
        d.fields.put("panelId", panelId);
        d.fields.put("addressId", addressId);
        d.fields.put("onInfrared", id + "-on");
        d.fields.put("offInfrared", id + "-off");
    }

    /** Opened for gateway z1 in all rooms ("14"); returns once the lights are listed. */
    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightNewActivity.class)
                .putExtra("ziId", "z1").putExtra("addressId", "14");
        controller = Robolectric.buildActivity(LightNewActivity.class, intent).setup();
        activity = controller.get();
        // Two panel rows, p1 and p2; a third would mean l9's panel had been listed too.
        assertTrue(TestCloud.waitOnMain(() -> list().getAdapter().getItemCount() == 2));
    }

    private RecyclerView list() {
        // Each read first runs the main looper for 100 ms, so pending main-thread work has run
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity.findViewById(R.id.smr_parent_device_list);
    }

    /** The line of the panel's light. */
    private View line(int panel, int light) {
        // panel is the row in the list and light is the child in that row's light container, so
        // line(0, 1) is l2 on p1.
        ViewGroup lights = list().getChildAt(panel).findViewById(R.id.ll_light_children);
        return lights.getChildAt(light);
    }

    private int lightsOn(int panel) {
        return ((ViewGroup) list().getChildAt(panel).findViewById(R.id.ll_light_children)).getChildCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the title's "more" sheet and picks the choice. */
    private void menu(int choice) {
        activity.findViewById(R.id.iv_funtion).performClick();
        // The sheet is taken as the latest dialog, so it must be opened just before the choice is
        // looked up.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();
    }

    @Test
    public void theGatewaysLightsAreListedByPanelAndOneIsSwitched() throws Exception {
        // Only this test gives the cloud a z1 device; the last test relies on its absence.
        cloud.deviceOrNew("z1");
        start();
        // The page is opened with addressId 14 but asks for the list with 0.
        assertEquals("0", cloud.lastRequest("subset/light/list").param("addressId"));
        assertEquals(2, lightsOn(0));
        assertEquals(1, lightsOn(1));
        assertEquals("第2路", text(line(0, 1), R.id.tv_light_name));
        assertEquals("主卧", text(line(0, 1), R.id.tv_light_position));

        // Pressing off sends l2's off code through exec/send for gateway z1.
        line(0, 1).findViewById(R.id.tv_light_off).performClick();

        CloudStandIn.Request sent = cloud.awaitRequest("exec/send", 5000);
        assertEquals("l2-off", sent.param("cmd"));
        assertEquals("z1", sent.param("ziId"));
        // The gateway's command record gets the command as well, because z1 exists in the cloud.
        assertEquals(Map.of("ziId", "z1", "cmd", "l2-off"), CloudDevices.of(cloud).commands().get(0));
        assertTrue(TestCloud.waitOnMain(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void aLightIsDeletedInTheDeleteMode() throws Exception {
        start();
        // The tv_bottom_sure choice enters delete mode, which hides each line's on button.
        menu(R.id.tv_bottom_sure);
        assertEquals(View.GONE, line(0, 0).findViewById(R.id.tv_light_on).getVisibility());

        line(0, 1).findViewById(R.id.tv_light_delete).performClick();
        confirm();

        // The line goes only after the page lists again, which is the second list request checked
        // below.
        assertEquals("l2", cloud.awaitRequest("subset/delete", 5000).param("deviceId"));
        assertTrue(TestCloud.waitOnMain(() -> lightsOn(0) == 1));
        assertNull(cloud.device("l2"));
        assertEquals(2, cloud.requests("subset/light/list").size());
    }

    @Test
    public void voiceControlIsTurnedOnAndALightMovesToAnotherRoom() throws Exception {
        start();
        // l3 is the only line on panel 1.
        line(1, 0).findViewById(R.id.tv_light_voice).performClick();
        confirm();
        assertTrue(TestCloud.waitOnMain(() -> "开启语音成功".equals(SceneSetup.lastToast())));
        assertEquals("1", cloud.lastRequest("subset/setVoice").param("voiceFlag"));
        assertEquals("1", cloud.device("l3").fields.get("voiceFlag"));
        // The voice label changes to the on text after the cloud accepts the request.
        assertEquals("语音已开", text(line(1, 0), R.id.tv_light_voice));

        // The tv_bottom_learn choice enters room-change mode, where tapping a line opens a popup
        // of room names.
        menu(R.id.tv_bottom_learn);
        line(0, 0).performClick();
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "书房");

        // Picking 书房 sends addressId 5, which the cloud stores on l1 and the line then shows.
        assertEquals("5", cloud.awaitRequest("subset/modify", 5000).param("addressId"));
        assertTrue(TestCloud.waitOnMain(() -> "书房".equals(text(line(0, 0), R.id.tv_light_position))));
        assertEquals("5", cloud.device("l1").fields.get("addressId"));
    }

    @Test
    public void theSheetDeclaresTheVoiceCommandsAndANoticeClosesThePage() {
        start();
        menu(R.id.tv_bottom_top);
        Intent voice = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceDeclareActivity.class.getName(), voice.getComponent().getClassName());
        // The voice page is tagged with the lights' deviceType.
        assertEquals("008", voice.getStringExtra("tag"));

        EventBus.getDefault().post(new EventBusEntity("设备已删除"));
        // Posting the notice on the default EventBus finishes the page without running the looper.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCommandTheGatewayCannotTakeShowsWhy() throws Exception {
        start(); // z1 is no gateway the cloud knows
        // The on command still reaches the cloud, but without a z1 device nothing reaches the
        // gateway's command record.
        line(0, 0).findViewById(R.id.tv_light_on).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "网关不在线".equals(SceneSetup.lastToast())));
        assertEquals("l1-on", cloud.lastRequest("exec/send").param("cmd"));
        assertTrue(CloudDevices.of(cloud).commands().isEmpty());
    }

    /**
     * Searches depth first and clicks each TextView whose text matches; the search continues after
     * a match, so every view showing that text is clicked.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
