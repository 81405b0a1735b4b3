/*
 * Runs the house mode time screen the way the mode detail starts it. tapTimeRow builds a
 * Model5DetailActivity, waits for its time row, taps it and keeps the fired intent in fromDetail,
 * and start builds the time screen from that intent and waits for its selectModelTime load. Tests
 * pick a time and days, tap the title button, and check the add or update request, the result
 * handed back and the record the cloud stores. That result can also be fed to the detail.
 * startStale skips the detail and starts with the time id 404, which the cloud does not know.
 */
package com.mivoria.z1.homemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.model.ReapetTimeActivity;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.scene.Model5DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A house mode's run time, as the mode's detail opens the time screen from its time row: added
 * or updated, and handed back to the detail.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeSetting5ActivityTest {
    private CloudStandIn cloud;
    private String modelId;
    /**
     * Holds a Model5DetailActivity; the assignment compiles only because that class is a
     * ModelDetailActivity.
     */
    private ModelDetailActivity detail;
    private TimeSetting5Activity activity;
    /**
     * The intent the detail fired for the time screen. Tests reuse it both to start the screen and
     * to return its result to the detail.
     */
    private Intent fromDetail;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("houseId", "h1");
        modelId = SceneSetup.addMode("h1", "观影");
    }

    /** The detail as the scene page opens it, then its time row. */
    private void openFromDetail(String timeId) {
        tapTimeRow(timeId);
        start(fromDetail);
    }

    private void tapTimeRow(String timeId) {
        // The mode id goes in modelId1 and the time id in modelId. An empty time id means the mode
        // has no time yet.
        Intent intent = new Intent().putExtra("model", "254").putExtra("isAdd", true)
                .putExtra("modelId1", modelId).putExtra("modelId", timeId).putExtra("repeatTime", "")
                .putExtra("setTime", "").putExtra("isHaveDevice", "1").putExtra("houseId", "h1")
                .putExtra("houseModelName", "观影");
        detail = Robolectric.buildActivity(Model5DetailActivity.class, intent).setup().get();
        View timeRow = detail.findViewById(R.id.rl_time_set);
        // The row becomes visible only after the detail finishes loading, so the test waits for it
        // before tapping.
        assertTrue(TestCloud.waitOnMain(() -> timeRow.getVisibility() == View.VISIBLE));
        // Clears what the detail sent, so the selectModelTime that start waits for is the time
        // screen's own request.
        cloud.clearRecords();
        timeRow.performClick();
        fromDetail = shadowOf(detail).getNextStartedActivity();
        assertEquals(TimeSetting5Activity.class.getName(), fromDetail.getComponent().getClassName());
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(TimeSetting5Activity.class, intent).setup().get();
        // Waiting for the screen's load keeps later taps from racing it.
        assertTrue(TestCloud.waitOnMain(() -> cloud.lastRequest("selectModelTime") != null));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the repeat row, checks that ReapetTimeActivity opened, and hands back the given week
     * and name as its result. The opening intent is returned so the caller can check what it
     * carried.
     */
    private Intent pickDays(String week, String name) {
        activity.findViewById(R.id.rl_repeat_time).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReapetTimeActivity.class.getName(), opened.getComponent().getClassName());
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK,
                new Intent().putExtra("week", week).putExtra("modelRepeat", name));
        return opened;
    }

    @Test
    public void aModeWithoutATimeGetsOneAndTheDetailShowsIt() throws Exception {
        openFromDetail("");
        // The model extra 254 reaches the load request as modelType.
        assertEquals("254", cloud.lastRequest("selectModelTime").param("modelType"));
        SceneSetup.pickTime(activity, 21, 30);
        pickDays("0000011", "周末");
        activity.findViewById(R.id.iv_funtion).performClick();

        CloudStandIn.Request add = cloud.awaitRequest("addModelTime", 5000);
        assertEquals(modelId, add.param("modelId"));
        assertEquals("254", add.param("modelType"));
        assertEquals("21:30", add.param("execTime"));
        // Days were chosen, so onceFlag is 0 and week is sent.
        assertEquals("0", add.param("onceFlag"));
        assertEquals("0000011", add.param("week"));
        assertEquals("h1", add.param("houseId"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1012, shadowOf(activity).getResultCode());
        assertEquals("21:30", result.getExtras().get("setTime").toString());
        assertEquals("周末", result.getExtras().get("repeatTime").toString());

        // Hands the same result back to the detail with code 1012, as happens when the time screen
        // closes; the detail then shows the new time.
        shadowOf(detail).receiveResult(fromDetail, 1012, result);
        assertEquals("21:30", ((TextView) detail.findViewById(R.id.tv_set_time)).getText().toString());
        JSONObject mode = SceneSetup.modelTimes("houseId", "h1", "isCustom", "1").getJSONArray("data").getJSONObject(0);
        assertEquals("21:30", mode.getString("execTime"));
        // After week 0000011, the mode reports 21:30 and a weekNum7 of 1.
        assertEquals("1", mode.getString("weekNum7"));
    }

    @Test
    public void aConfirmAfterTheTimeFailedToLoadKeepsItsRepeatDays() throws Exception {
        String timeId = SceneSetup.addTime("h1", "254", modelId, "07:30", "1010000");
        tapTimeRow(timeId);
        // startWhileDown starts the screen while the cloud cannot answer, so the saved time does
        // not load and the repeat row shows 执行一次.
        activity = TestCloud.startWhileDown(TimeSetting5Activity.class, fromDetail);
        assertEquals("执行一次", text(R.id.tv_once_time));

        SceneSetup.pickTime(activity, 21, 30);
        activity.findViewById(R.id.iv_funtion).performClick();
        // The first confirm sends no update; instead the repeat row turns to the stored 周一周三.
        assertTrue(TestCloud.waitOnMain(() -> "周一周三".equals(text(R.id.tv_once_time))));
        assertNull(cloud.lastRequest("updateSceneTime"));

        SceneSetup.pickTime(activity, 21, 30);
        Thread.sleep(1100); // the title's button ignores a second tap within a second
        activity.findViewById(R.id.iv_funtion).performClick();
        CloudStandIn.Request update = cloud.awaitRequest("updateSceneTime", 5000);
        assertEquals(timeId, update.param("id"));
        assertEquals("21:30", update.param("execTime"));
        assertEquals("0", update.param("onceFlag"));
        // The second confirm keeps the stored week 1010000, so onceFlag stays 0.
        assertEquals("1010000", update.param("week"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        assertEquals(0, SceneSetup.modelTimes("houseId", "h1").getJSONArray("obj").getJSONObject(0).getIntValue("onceFlag"));
    }

    @Test
    public void aSavedTimeIsShownAndUpdatedToRunOnce() throws Exception {
        String timeId = SceneSetup.addTime("h1", "254", modelId, "07:30", "1010000");
        openFromDetail(timeId);
        assertTrue(TestCloud.waitOnMain(() -> "07:30".equals(text(R.id.tv_time_set))));
        assertEquals("周一周三", text(R.id.tv_once_time));

        // The day screen opens with the current week in repeatTime. Choosing no days at all
        // switches the row to 执行一次.
        assertEquals("1010000", pickDays("0000000", "").getStringExtra("repeatTime"));
        assertEquals("执行一次", text(R.id.tv_once_time));
        activity.findViewById(R.id.iv_funtion).performClick();

        CloudStandIn.Request update = cloud.awaitRequest("updateSceneTime", 5000);
        assertEquals(timeId, update.param("id"));
        assertEquals("07:30", update.param("execTime"));
        // With no days chosen, onceFlag is 1 and there is no week parameter.
        assertEquals("1", update.param("onceFlag"));
        assertNull(update.param("week"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        assertEquals("执行一次", shadowOf(activity).getResultIntent().getExtras().get("repeatTime").toString());
        assertEquals(1, SceneSetup.modelTimes("houseId", "h1").getJSONArray("obj").getJSONObject(0).getIntValue("onceFlag"));
    }

    private void startStale() {
        // Starts the screen directly, with model as the int 254, the unknown time id 404 and the
        // mode id under nullmodelId. The start still waits for the load request.
        start(new Intent().putExtra("model", 254).putExtra("houseId", "h1").putExtra("isAdd", true)
                .putExtra("modelId", "404").putExtra("nullmodelId", modelId));
    }

    @Test
    public void withoutATimeNothingIsSentAndBackHandsNothingBack() throws Exception {
        startStale();
        activity.findViewById(R.id.iv_funtion).performClick();
        assertEquals("时间设置不能为空", SceneSetup.lastToast());
        // The cloud recorded nothing under SceneTime.
        assertTrue(cloud.requests("SceneTime").isEmpty());

        startStale();
        // A second screen is started so that back is pressed on a fresh one.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back finishes the screen without setting any result, so the detail would receive
        // nothing.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void aRefusedUpdateShowsTheServersMessageAndKeepsTheScreen() throws Exception {
        startStale();
        SceneSetup.pickTime(activity, 9, 0);
        activity.findViewById(R.id.iv_funtion).performClick();

        // The update for id 404 is sent. The cloud refuses it, the screen shows 定时不存在, and it
        // stays open.
        assertEquals("404", cloud.awaitRequest("updateSceneTime", 5000).param("id"));
        assertTrue(TestCloud.waitOnMain(() -> "定时不存在".equals(SceneSetup.lastToast())));
        assertFalse(activity.isFinishing());
    }
}
