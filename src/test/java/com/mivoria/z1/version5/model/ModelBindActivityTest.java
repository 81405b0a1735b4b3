/*
 * Exercises the screen that binds a scene mode and a delay to lock K1's unlock event, through
 * Robolectric, against the cloud that TestCloud.pointAppAtCloud points the app at. Each test
 * starts the screen through open with the extras the linkages page sends. chooseMode answers the
 * mode picker with ModelBindTypeActivityTest.chosenMode. The test then checks the
 * subset/sceneModeTrigger/set request the cloud recorded. setUp registers lock K1 of type 023 in
 * house h1 before every test, so saves and clears have a device to land on.
 */
package com.mivoria.z1.version5.model;

import static com.mivoria.z1.version5.model.ModelBindTypeActivityTest.chosenMode;
import static com.mivoria.z1.version5.model.ModelBindTypeActivityTest.pickDelay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.version5.TestScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ModelBindActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        // A fresh cloud for each test means lastRequest only sees what the current test sent, and
        // a later reset drops the registered lock.
        cloud = TestCloud.pointAppAtCloud();
        TestScreens.device(cloud, "K1", "023", "大门锁", "1", "h1");
    }

    /** As the linkages page opens it for the unlock linkage of lock K1. */
    private static ModelBindActivity open(String apModel, String modelId, String modelName, int delay) {
        // A delay of -1 stands for no delay chosen, and lockType "unlock" is what the save later
        // sends as its type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelBindActivity.class);
        intent.putExtra("apModel", apModel);
        intent.putExtra("modelId", modelId);
        intent.putExtra("modelDelay", delay);
        intent.putExtra("modelName", modelName);
        intent.putExtra("deviceId", "K1");
        intent.putExtra("deviceType", "023");
        intent.putExtra("lockType", "unlock");
        intent.putExtra("deviceModel", "0");
        intent.putExtra("autoCloseAfterTrigger", "false");
        // setup() runs create, start and resume, so the returned screen has already read these
        // extras and filled its rows.
        return Robolectric.buildActivity(ModelBindActivity.class, intent).setup().get();
    }

    private static void chooseMode(ModelBindActivity screen, String id, String name) {
        screen.findViewById(R.id.rl_model_select).performClick();
        // Tapping the mode row starts the picker for a result. The test never runs the picker and
        // hands a RESULT_OK reply straight back, matched by the same intent.
        Intent select = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(select, Activity.RESULT_OK, chosenMode(id, name));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void nothingIsSentWithoutAModeAndADelay() {
        // An empty mode id and delay -1 give a screen with nothing chosen. The first tap stops at
        // the mode check, and the second, after a mode, stops at the delay check, so the mode is
        // checked first.
        ModelBindActivity screen = open("K1", "", "", -1);
        screen.findViewById(R.id.tv_sure).performClick();
        assertTrue(TestScreens.awaitToast("请选择情景模式"));
        chooseMode(screen, "m1", "回家");
        screen.findViewById(R.id.tv_sure).performClick();
        assertTrue(TestScreens.awaitToast("请设置缓冲时间"));
        // Null means no request reached the cloud, so both checks run before any network call.
        assertNull(cloud.lastRequest("subset/sceneModeTrigger/set"));
    }

    @Test
    public void aK2rLockStartsAtOneMinuteAndMayRunTheModeWithoutDelay() {
        // Unlike K1, a K2R lock starts its delay row at one minute even though the delay extra is
        // -1. Picker index 0 is the no-delay option, which is sent as 0.
        ModelBindActivity screen = open("K2R", "", "", -1);
        assertEquals("1分钟后", text(screen, R.id.tv_time_set));
        chooseMode(screen, "m1", "回家");
        screen.findViewById(R.id.rl_time_set).performClick();
        pickDelay(0);
        assertEquals("无需缓冲", text(screen, R.id.tv_time_set));
        screen.findViewById(R.id.tv_sure).performClick();
        assertTrue(TestScreens.awaitToast("保存成功"));
        assertEquals("0", cloud.lastRequest("subset/sceneModeTrigger/set").param("validTimeAfter"));
    }

    @Test
    public void aDelayOfMinutesAndSecondsIsSavedAsItStands() {
        // 90 seconds splits into 1 minute and 30 seconds, and the row shows both parts. The
        // request still carries the raw 90.
        ModelBindActivity screen = open("K1", "m1", "回家", 90);
        assertEquals("1分钟后30秒钟后", text(screen, R.id.tv_time_set));
        screen.findViewById(R.id.tv_sure).performClick();
        assertTrue(TestScreens.awaitToast("保存成功"));
        assertEquals("90", cloud.lastRequest("subset/sceneModeTrigger/set").param("validTimeAfter"));
    }

    @Test
    public void clearingForgetsTheLinkageAndTheScreenStaysOpen() {
        Map<String, Object> linkage = new HashMap<>();
        linkage.put("modeId", "m1");
        // A stored unlock trigger gives the clear something to remove, so the null check below
        // proves the clear reached the device.
        cloud.device("K1").fields.put("modeTrigger", linkage);
        ModelBindActivity screen = open("K1", "m1", "回家", 60);
        assertEquals("1分钟后", text(screen, R.id.tv_time_set));

        screen.findViewById(R.id.tv_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_confirm_sure).performClick();
        assertTrue(TestScreens.awaitToast("清除成功"));
        CloudStandIn.Request cleared = cloud.lastRequest("subset/sceneModeTrigger/set");
        // A clear is sent as a set with an empty mode id and delay -1, the same -1 the screen uses
        // for no delay.
        assertEquals("", cleared.param("modeId"));
        assertEquals("-1", cleared.param("validTimeAfter"));
        assertNull(cloud.device("K1").fields.get("modeTrigger"));
        assertEquals("", text(screen, R.id.tv_model_select));
        assertEquals("", text(screen, R.id.tv_time_set));
        // Two seconds of main-looper time is past the one-second close that a save schedules, so a
        // screen still open here shows that a clear does not close it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aRefusedSaveShowsTheCloudsMessageAndTheScreenStays() {
        ModelBindActivity screen = open("K1", "m1", "回家", 30);
        // Dropping lock K1 makes the cloud refuse the save, and the screen shows the cloud's own
        // message as the toast.
        cloud.reset(); // the lock was deleted meanwhile
        screen.findViewById(R.id.tv_sure).performClick();
        assertTrue(TestScreens.awaitToast("设备不存在"));
        // Even after two seconds the screen is not finishing, because a refused save schedules no
        // close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen.isFinishing());
    }
}
