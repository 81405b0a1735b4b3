/*
 * Drives TimeSettingActivity under Robolectric against the cloud that TestCloud points the app at.
 * Each test starts the screen from an intent whose flag extra selects a new entry (false) or an
 * edited one (true). The first two tests then answer the mode and repeat pickers through pick and
 * set the time through SceneSetup. Each test saves and checks both the request the cloud recorded
 * and the list SceneSetup reads back. Saving leaves work queued on the main thread, so save idles
 * the main looper before any request is awaited.
 */
package com.mivoria.z1.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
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
 * One timed entry of the account's preset modes, new or edited, as the timed entries list opens
 * it: the mode, time and repeat pickers give back their choice, and the entry is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeSettingActivityTest {
    private CloudStandIn cloud;
    private TimeSettingActivity activity;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked at once.
        activity = Robolectric.buildActivity(TimeSettingActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row and answers the screen it opened with the given result. */
    private Intent pick(int row, Intent result) {
        activity.findViewById(row).performClick();
        // The intent the click started is the picker screen; the tests check its target class and
        // extras.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Hands the given intent back as an OK result, as if the picker had finished, so the
        // activity's result handling fills in its row.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, result);
        return opened;
    }

    private void save() {
        activity.findViewById(R.id.iv_funtion).performClick();
        // Runs the work the click left queued on the main thread before the test goes on to wait
        // for requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewEntryTakesWhatThePickersGaveAndIsAdded() throws Exception {
        // With flag false and no repeat chosen yet, the repeat row shows the run-once label.
        start(new Intent().putExtra("flag", false));
        assertEquals("执行一次", text(R.id.tv_once_time));

        Intent modes = pick(R.id.rl_model_select, new Intent().putExtra("modelSelect", "睡眠模式"));
        assertEquals(ModelSelectActivity.class.getName(), modes.getComponent().getClassName());
        Intent days = pick(R.id.rl_repeat_time, new Intent().putExtra("week", "1000100").putExtra("modelRepeat", "周一  周五"));
        assertEquals(ReapetTimeActivity.class.getName(), days.getComponent().getClassName());
        // A new entry gives the repeat screen no current week, so repeatTime is absent.
        assertNull(days.getStringExtra("repeatTime"));
        SceneSetup.pickTime(activity, 7, 5);
        assertEquals("睡眠模式", text(R.id.tv_model_select));
        assertEquals("周一  周五", text(R.id.tv_once_time));
        assertEquals("07:05", text(R.id.tv_time_set));
        save();

        // The mode picked above is sent as modelType 3, and the week string from the repeat picker
        // is sent as given, with onceFlag 0 alongside a non-empty week.
        CloudStandIn.Request add = cloud.awaitRequest("addModelTime", 5000);
        assertEquals("3", add.param("modelType"));
        assertEquals("07:05", add.param("execTime"));
        assertEquals("0", add.param("onceFlag"));
        assertEquals("1000100", add.param("week"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        JSONObject saved = SceneSetup.modelTimes().getJSONArray("obj").getJSONObject(0);
        assertEquals("3", saved.getString("modelType"));
        assertEquals("07:05", saved.getString("execTime"));
        // Saved days follow the week string's characters: in 1000100 the fifth is 1 and weekNum5
        // is 1, and the fourth is 0 and weekNum4 is 0.
        assertEquals("1", saved.getString("weekNum5"));
        assertEquals("0", saved.getString("weekNum4"));
    }

    @Test
    public void anEditedEntryShowsItsSettingsAndIsUpdatedToRunOnce() throws Exception {
        // Seeds one entry with modelType 2, time 06:30 and week 1111100, keeping its id to match
        // against the update request.
        String id = SceneSetup.addTime("", "2", "", "06:30", "1111100");
        TimeSetEntity.ObjEntity entry = SceneSetup.modelTimes().getJSONArray("obj").getObject(0, TimeSetEntity.ObjEntity.class);
        // Drops the requests recorded so far, so later waits and lookups see only what the screen
        // sends.
        cloud.clearRecords();
        Bundle bundle = new Bundle();
        // The entry goes in as a Serializable under mDatas with flag true, which is how the screen
        // is opened for editing.
        bundle.putSerializable("mDatas", entry);
        start(new Intent().putExtra("flag", true).putExtras(bundle));
        assertEquals("06:30", text(R.id.tv_time_set));
        assertEquals("离家模式", text(R.id.tv_model_select));
        // Week 1111100 is shown as the first five day names, each followed by two spaces, the last
        // one included.
        assertEquals("周一  周二  周三  周四  周五  ", text(R.id.tv_once_time));

        Intent days = pick(R.id.rl_repeat_time, new Intent().putExtra("week", "0000000").putExtra("modelRepeat", ""));
        // When editing, the repeat screen is given the entry's current week as repeatTime.
        assertEquals("1111100", days.getStringExtra("repeatTime"));
        // An all-zero week from the picker turns the row back to the run-once label.
        assertEquals("执行一次", text(R.id.tv_once_time));
        save();

        // Editing sends updateSceneTime with the seeded id instead of addModelTime; with no day
        // chosen, onceFlag is 1 and the week parameter is left out.
        CloudStandIn.Request update = cloud.awaitRequest("updateSceneTime", 5000);
        assertEquals(id, update.param("id"));
        assertEquals("2", update.param("modelType"));
        assertEquals("06:30", update.param("execTime"));
        assertEquals("1", update.param("onceFlag"));
        assertNull(update.param("week"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        assertEquals(1, SceneSetup.modelTimes().getJSONArray("obj").getJSONObject(0).getIntValue("onceFlag"));
    }

    @Test
    public void anEntryWithoutATimeIsRefusedAndTheScreenStays() throws Exception {
        start(new Intent().putExtra("flag", false));
        // Saves straight away, with no time picked.
        save();

        // The add request still goes out with an empty execTime; the refusal shows only in the
        // toast and in the list staying empty.
        assertEquals("", cloud.awaitRequest("addModelTime", 5000).param("execTime"));
        assertTrue(TestCloud.waitOnMain(() -> "请设置执行时间".equals(SceneSetup.lastToast())));
        // Unlike a successful save, the activity does not finish.
        assertFalse(activity.isFinishing());
        assertTrue(SceneSetup.modelTimes().getJSONArray("obj").isEmpty());
    }
}
