/*
 * Runs the lock's linkages screen end to end, together with the edit screen and the mode picker it
 * leads to, against the cloud set up before each test. addMode creates scene modes in house h1
 * through the app's own network client. open starts the linkages screen with a given unlock
 * linkage and an empty lock linkage, and pickDelay drives the options dialog that the delay row
 * shows. The tests walk from a linkages row through the edit screen, the picker, the delay and the
 * save. They then check the request, the device's stored fields and the rows on both screens.
 * chosenMode, pickDelay and open are package-visible so ModelBindActivityTest reuses them.
 */
package com.mivoria.z1.version5.model;

import static com.mivoria.z1.version5.TestScreens.layOut;
import static com.mivoria.z1.version5.TestScreens.tapTitleFunction;
import static com.mivoria.z1.version5.TestScreens.texts;
import static com.mivoria.z1.version5.TestScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.TestScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ModelBindTypeActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The mode picker lists the modes of the saved houseId, so it must be h1, the house
        // addMode writes to.
        SharedpreferencesUtil.save("houseId", "h1");
        TestScreens.device(cloud, "K1", "023", "大门锁", "1", "h1");
    }

    /** Makes a scene mode of house h1 as the scene page does; answers its id. */
    static String addMode(String name) {
        // The request completes asynchronously, so the test waits on the main looper until either
        // callback has filled the reference.
        AtomicReference<String> reply = new AtomicReference<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("houseId", "h1");
        params.put("modelName", name);
        NetWorkUtil.instans().requestPostByAsynewApi("scene/add?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                reply.set(respone);
            }

            @Override
            public void onFail(String message) {
                reply.set(message);
            }
        });
        assertTrue(TestCloud.waitOnMain(() -> reply.get() != null));
        // The reply's data.id is the cloud's id for the new mode, the value a later save carries
        // as modeId.
        return JSON.parseObject(reply.get()).getJSONObject("data").getString("id");
    }

    /** As the lock's settings page opens it, with the linkages the lock's detail gave. */
    static ModelBindTypeActivity open(String modelId, String modelName, int delay, String autoClose) {
        // The lock linkage extras are empty with delay -1, so only the unlock row can start
        // filled. autoClose is passed as the text "true" or "false".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelBindTypeActivity.class);
        intent.putExtra("apModel", "K1");
        intent.putExtra("modelId", modelId);
        intent.putExtra("modelDelay", delay);
        intent.putExtra("modelName", modelName);
        intent.putExtra("autoCloseAfterTrigger", autoClose);
        intent.putExtra("lockModelId", "");
        intent.putExtra("lockModelName", "");
        intent.putExtra("lockModelDelay", -1);
        intent.putExtra("lockAutoCloseAfterTrigger", "false");
        intent.putExtra("deviceId", "K1");
        intent.putExtra("deviceType", "023");
        intent.putExtra("deviceModel", "0");
        return Robolectric.buildActivity(ModelBindTypeActivity.class, intent).setup().get();
    }

    /** Picks the delay at the index in the options picker the delay row opened. */
    static void pickDelay(int index) {
        // The latest dialog is the options picker that the delay row just opened, so pickDelay
        // must follow a tap on that row.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.getWindow().getDecorView().findViewWithTag("options1")).setValue(index);
        picker.getWindow().getDecorView().findViewWithTag("submit").performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void anUnlockLinkageIsEditedSavedAndShownAgain() {
        addMode("回家");
        String movie = addMode("观影");
        ModelBindTypeActivity linkages = open("", "", -1, "false");
        // Nothing is bound yet, so the unlock row is empty.
        assertEquals("", text(linkages, R.id.tv_unlock));

        linkages.findViewById(R.id.rl_unlock).performClick();
        // The row starts the edit screen for a result. The test builds that screen from the same
        // intent, carrying lockType unlock.
        Intent edit = shadowOf(linkages).getNextStartedActivityForResult().intent;
        assertEquals(ModelBindActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("unlock", edit.getStringExtra("lockType"));
        ModelBindActivity screen = Robolectric.buildActivity(ModelBindActivity.class, edit).setup().get();

        // the mode, from the house's own modes
        screen.findViewById(R.id.rl_model_select).performClick();
        Intent select = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SafeModelSelectActivity.class.getName(), select.getComponent().getClassName());
        SafeModelSelectActivity modes = Robolectric.buildActivity(SafeModelSelectActivity.class, select).setup().get();
        // The mode list loads from the cloud asynchronously. The test lays the screen out and
        // polls until both modes appear.
        assertTrue(TestCloud.waitOnMain(() -> {
            layOut(modes);
            return texts(modes.findViewById(R.id.rv_safe_model), R.id.tv_model_name).size() == 2;
        }));
        // The modes are listed in creation order, so index 1 below is the mode whose id is movie.
        assertEquals(Arrays.asList("回家", "观影"), texts(modes.findViewById(R.id.rv_safe_model), R.id.tv_model_name));
        views(modes.findViewById(R.id.rv_safe_model), R.id.rl_model).get(1).performClick();
        // Confirming in the title returns the selection as the picker's result, which the test
        // feeds back to the edit screen.
        tapTitleFunction(modes);
        shadowOf(screen).receiveResult(select, Activity.RESULT_OK, shadowOf(modes).getResultIntent());
        assertEquals("观影", text(screen, R.id.tv_model_select));

        // the delay, 30 seconds, and the auto-close box
        screen.findViewById(R.id.rl_time_set).performClick();
        // Index 1 is 30 seconds, shown as seconds only because it is under a minute.
        pickDelay(1);
        assertEquals("30秒钟后", text(screen, R.id.tv_time_set));
        ((CheckBox) screen.findViewById(R.id.cb_device_defence)).performClick();

        screen.findViewById(R.id.tv_sure).performClick();
        assertTrue(TestScreens.awaitToast("保存成功"));
        CloudStandIn.Request saved = cloud.lastRequest("subset/sceneModeTrigger/set");
        assertEquals("K1", saved.param("deviceId"));
        assertEquals("023", saved.param("deviceType"));
        assertEquals(movie, saved.param("modeId"));
        // Request params are strings, while the device's stored copy keeps the delay as the number
        // 30.
        assertEquals("30", saved.param("validTimeAfter"));
        assertEquals("unlock", saved.param("type"));
        assertEquals("true", saved.param("autoCloseAfterTrigger"));
        Map<?, ?> stored = (Map<?, ?>) cloud.device("K1").fields.get("modeTrigger");
        assertEquals(movie, stored.get("modeId"));
        assertEquals(30, stored.get("validTimeAfter"));

        // the linkages page shows it, and the edit page closes a second later
        assertEquals("观影", text(linkages, R.id.tv_unlock));
        assertEquals("", text(linkages, R.id.tv_lock));
        // The edit screen closes one second after a successful save, so one second of looper time
        // is enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());

        linkages.findViewById(R.id.rl_unlock).performClick();
        Intent again = shadowOf(linkages).getNextStartedActivityForResult().intent;
        // The reopened edit screen reads the mode, delay and auto-close values from the extras the
        // linkages page now sends, so all three survive the round trip.
        ModelBindActivity reopened = Robolectric.buildActivity(ModelBindActivity.class, again).setup().get();
        assertEquals("观影", text(reopened, R.id.tv_model_select));
        assertEquals("30秒钟后", text(reopened, R.id.tv_time_set));
        assertTrue(((CheckBox) reopened.findViewById(R.id.cb_device_defence)).isChecked());
    }

    /** What the mode picker hands back for a chosen mode. */
    static Intent chosenMode(String id, String name) {
        // The edit screen reads the chosen mode from the modelSelect and modelName keys of the
        // picker's reply.
        Intent data = new Intent();
        data.putExtra("modelSelect", id);
        data.putExtra("modelName", name);
        return data;
    }

    @Test
    public void theLockRowSavesTheLockLinkageAndLeavesTheUnlockOne() {
        // The unlock linkage is set here so the test can show that the lock row leaves it alone.
        ModelBindTypeActivity linkages = open("m1", "回家", 60, "true");
        linkages.findViewById(R.id.rl_lock).performClick();
        Intent edit = shadowOf(linkages).getNextStartedActivityForResult().intent;
        // The lock row passes the empty lock linkage, not the unlock mode m1.
        assertEquals("", edit.getStringExtra("modelId"));
        ModelBindActivity screen = Robolectric.buildActivity(ModelBindActivity.class, edit).setup().get();
        screen.findViewById(R.id.rl_model_select).performClick();
        Intent select = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(select, Activity.RESULT_OK, chosenMode("m2", "离家"));
        screen.findViewById(R.id.rl_time_set).performClick();
        // Index 2 is 60 seconds.
        pickDelay(2);
        screen.findViewById(R.id.tv_sure).performClick();

        assertTrue(TestScreens.awaitToast("保存成功"));
        CloudStandIn.Request saved = cloud.lastRequest("subset/sceneModeTrigger/set");
        assertEquals("lock", saved.param("type"));
        assertEquals("60", saved.param("validTimeAfter"));
        // Auto-close comes from the lock linkage's "false", not from the unlock linkage's "true".
        assertEquals("false", saved.param("autoCloseAfterTrigger"));
        assertEquals("m2", ((Map<?, ?>) cloud.device("K1").fields.get("lockModeTrigger")).get("modeId"));
        // No unlock trigger was stored on the device, and saving the lock linkage writes only
        // lockModeTrigger, so modeTrigger stays absent.
        assertEquals(null, cloud.device("K1").fields.get("modeTrigger"));
        assertEquals("离家", text(linkages, R.id.tv_lock));
        assertEquals("回家", text(linkages, R.id.tv_unlock));
    }
}
