/*
 * Runs the mode time screen under Robolectric against a cloud where setUp has created one mode in
 * house h1. The intent helper gives the extras shared by every start, and each test adds the group
 * or device id, plus the time id and mode for an edit. A test picks a time, may hand back a day
 * choice as the result of the screen it opened, and taps the title button. It then checks the
 * request sent, the screen's result and what the cloud stores afterwards.
 */
package com.mivoria.z1.homemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entitya2.TimeSetEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The run time of a mode for one of its device groups or devices (execType "group" or "single"),
 * started with the extras the screen reads: a new time is added, a given one updated.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeSetting4ActivityTest {
    private CloudStandIn cloud;
    private String modelId;
    private TimeSetting4Activity activity;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // addMode returns the new mode's id, which every intent carries as modelId.
        modelId = SceneSetup.addMode("h1", "观影");
    }

    /**
     * Here the model extra is the string "254". The add test passes isAdd false and the update
     * test passes true.
     */
    private Intent intent(boolean isAdd, String execType) {
        return new Intent().putExtra("model", "254").putExtra("houseId", "h1").putExtra("execType", execType)
                .putExtra("isAdd", isAdd).putExtra("modelId", modelId);
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(TimeSetting4Activity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aGroupsNewTimeIsAddedAndHandedBack() throws Exception {
        start(intent(false, "group").putExtra("groupId", "g1"));
        SceneSetup.pickTime(activity, 18, 0);
        activity.findViewById(R.id.rl_repeat_time).performClick();
        Intent days = shadowOf(activity).getNextStartedActivity();
        // The repeat row opens another screen, and its answer is supplied here by handing back
        // week and modelRepeat as though every day was chosen.
        shadowOf(activity).receiveResult(days, Activity.RESULT_OK,
                new Intent().putExtra("week", "1111111").putExtra("modelRepeat", "每天"));
        activity.findViewById(R.id.iv_funtion).performClick();

        CloudStandIn.Request add = cloud.awaitRequest("addModelTime", 5000);
        assertEquals(modelId, add.param("modelId"));
        assertEquals("g1", add.param("groupId"));
        // A group time carries groupId and no ziId.
        assertNull(add.param("ziId"));
        assertEquals("18:00", add.param("execTime"));
        assertEquals("1111111", add.param("week"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        // The screen finishes with result code 1012 and passes the chosen day name back as
        // repeatTime.
        assertEquals(1012, shadowOf(activity).getResultCode());
        assertEquals("每天", shadowOf(activity).getResultIntent().getExtras().get("repeatTime").toString());
        // The cloud's list for the house, under obj, now holds the new time with its group and
        // hour.
        JSONObject saved = SceneSetup.modelTimes("houseId", "h1").getJSONArray("obj").getJSONObject(0);
        assertEquals("g1", saved.getString("groupId"));
        assertEquals("18:00", saved.getString("execTime"));
    }

    @Test
    public void aGivenTimeIsShownAndUpdated() throws Exception {
        String timeId = SceneSetup.addTime("h1", "254", modelId, "07:30", "1010000");
        // The mode entry is read from the data array of a lookup with isCustom 1, then passed to
        // the screen as mObjEntity.
        TimeSetEntity.DataBean mode = SceneSetup.modelTimes("houseId", "h1", "isCustom", "1").getJSONArray("data")
                .getObject(0, TimeSetEntity.DataBean.class);
        // Drops the requests made while preparing, so only the screen's own requests are recorded.
        cloud.clearRecords();
        start(intent(true, "single").putExtra("ziId", "Z1").putExtra("timeId", timeId).putExtra("mObjEntity", mode));
        assertEquals("07:30", text(R.id.tv_time_set));
        // The stored week 1010000 is expected to read as 周一周三 on the repeat row.
        assertEquals("周一周三", text(R.id.tv_once_time));

        SceneSetup.pickTime(activity, 8, 15);
        activity.findViewById(R.id.iv_funtion).performClick();

        CloudStandIn.Request update = cloud.awaitRequest("updateSceneTime", 5000);
        assertEquals(timeId, update.param("id"));
        assertEquals("08:15", update.param("execTime"));
        // The repeat days are kept, so onceFlag is sent as 0 and the week goes unchanged.
        assertEquals("0", update.param("onceFlag"));
        assertEquals("1010000", update.param("week"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        assertEquals("08:15", SceneSetup.modelTimes("houseId", "h1").getJSONArray("obj").getJSONObject(0).getString("execTime"));
    }

    @Test
    public void withoutATimeNothingIsSent() {
        start(intent(false, "group").putExtra("groupId", "g1"));
        activity.findViewById(R.id.iv_funtion).performClick();
        // Confirming before any time is picked shows this toast and sends no request.
        assertEquals("时间设置不能为空", SceneSetup.lastToast());
        assertTrue(cloud.requests("ModelTime").isEmpty());
    }
}
