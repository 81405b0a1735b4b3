/*
 * Checks the time screen for a mode's run time when the stored time fails to load. A confirm must
 * still keep the repeat days stored on the cloud. setUp creates a mode in house h1. The test
 * stores a time with repeat days, starts the screen while the cloud is down, and confirms twice.
 * The first confirm only reloads the time, and the second sends the update, which closes the
 * screen.
 */
package com.mivoria.z1.version5.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.SceneSetup;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A mode's run time, as the mode's page opens the time screen from its time row. */
@RunWith(RobolectricTestRunner.class)
public class ModelTimeActivityTest {
    private CloudStandIn cloud;
    private String modelId;
    private ModelTimeActivity activity;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        modelId = SceneSetup.addMode("h1", "观影");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aConfirmAfterTheTimeFailedToLoadKeepsItsRepeatDays() throws Exception {
        // In the week string 1010000, positions one and three are set, and the row later shows
        // those two days once the load succeeds.
        String timeId = SceneSetup.addTime("h1", "254", modelId, "07:30", "1010000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelTimeActivity.class)
                .putExtra("model", "254").putExtra("isAdd", true).putExtra("modelId", modelId)
                .putExtra("timeId", timeId).putExtra("houseId", "h1");
        // Because the first load fails, the row shows the one-time default instead of the stored
        // days.
        activity = TestCloud.startWhileDown(ModelTimeActivity.class, intent);
        assertEquals("执行一次", text(R.id.tv_once_time));

        SceneSetup.pickTime(activity, 21, 30);
        // The first confirm sends no update. It reloads the time and shows the stored days, as the
        // null check below confirms.
        activity.findViewById(R.id.iv_funtion).performClick();
        assertTrue(TestCloud.waitOnMain(() -> "周一  周三".equals(text(R.id.tv_once_time))));
        assertNull(cloud.lastRequest("updateSceneTime"));

        SceneSetup.pickTime(activity, 21, 30);
        Thread.sleep(1100); // the title's button ignores a second tap within a second
        activity.findViewById(R.id.iv_funtion).performClick();
        CloudStandIn.Request update = cloud.awaitRequest("updateSceneTime", 5000);
        assertEquals(timeId, update.param("id"));
        assertEquals("21:30", update.param("execTime"));
        // onceFlag 0 and week 1010000 show that the save kept the repeat days rather than the
        // one-time default shown before the reload.
        assertEquals("0", update.param("onceFlag"));
        assertEquals("1010000", update.param("week"));
        assertTrue(TestCloud.waitOnMain(activity::isFinishing));
        JSONObject entry = SceneSetup.modelTimes("houseId", "h1").getJSONArray("obj").getJSONObject(0);
        assertEquals(0, entry.getIntValue("onceFlag"));
        // weekNum3 reads 1 on the cloud's stored entry, which matches the third position of the
        // week string being set.
        assertEquals("1", entry.getString("weekNum3"));
    }
}
