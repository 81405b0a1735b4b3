/*
 * Tests ModelTimeSetActivity, the RecyclerView list of timed mode entries, against two entries
 * that setUp adds through SceneSetup.addTime: wake at 06:30 with repeat mask 1111100, and away at
 * 08:00 with mask 0000000. start waits until the adapter holds the expected count and the last row
 * is bound, and row reads a bound row's view after idling the main looper. Each test acts on a
 * row, then checks both the request the cloud recorded and the entry list read back with
 * SceneSetup.modelTimes.
 */
package com.mivoria.z1.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The list of the account's timed scene-mode entries: switched, edited, added and swiped away.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTimeSetActivityTest {
    private CloudStandIn cloud;
    private ModelTimeSetActivity activity;
    private RecyclerView list;
    private String wake;
    private String away;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // addTime returns the new entry's id, which later assertions compare with request
        // parameters and with the entry an opened screen receives.
        wake = SceneSetup.addTime("", "4", "", "06:30", "1111100");
        away = SceneSetup.addTime("", "2", "", "08:00", "0000000");
        // Drops the setup's own requests, so later awaits see only the screen's.
        cloud.clearRecords();
    }

    private void start(String isHaveDevice, int rows) {
        activity = Robolectric.buildActivity(ModelTimeSetActivity.class,
                new Intent().putExtra("isHaveDevice", isHaveDevice)).setup().get();
        list = activity.findViewById(R.id.smr_set_model_time_list);
        if (rows > 0) {
            // The adapter count alone is not enough: rows are read through view holders, which
            // exist only once bound, so the last position is checked too.
            assertTrue(TestCloud.waitOnMain(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                    && list.findViewHolderForAdapterPosition(rows - 1) != null));
        }
    }

    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheEntriesAndTheSwitchTurnsOneOff() throws Exception {
        start("1", 2);
        assertEquals("06:30", text(row(0), R.id.tv_time_exec));
        assertEquals("起床模式", text(row(0), R.id.tv_time_model));
        // The first five ones of mask 1111100 show as 周一 through 周五; the other entry's mask,
        // 0000000, shows as 执行一次.
        assertEquals("周一 周二 周三 周四 周五", text(row(0), R.id.tv_time_repeat));
        assertEquals("执行一次", text(row(1), R.id.tv_time_repeat));
        CheckBox open = row(0).findViewById(R.id.cb_time_open);
        // Entries start switched on, so the tap turns the first one off.
        assertTrue(open.isChecked());

        open.performClick();

        CloudStandIn.Request update = cloud.awaitRequest("updateSceneTime", 5000);
        assertEquals(wake, update.param("id"));
        assertEquals("0", update.param("openFlag"));
        assertTrue(TestCloud.waitOnMain(() -> "修改成功".equals(SceneSetup.lastToast())));
        // The cloud's list keeps the entries in order, so index 0 is still the 06:30 entry, now
        // with openFlag 0.
        assertEquals(0, SceneSetup.modelTimes().getJSONArray("obj").getJSONObject(0).getIntValue("openFlag"));
    }

    @Test
    public void aRowOpensItsEntryForEditingAndTheAddIconANewOne() {
        start("1", 2);

        // The click goes to the parent of the time text, the row's content area, rather than to
        // the swipe menu.
        View content = (View) row(1).findViewById(R.id.tv_time_exec).getParent();
        content.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimeSettingActivity.class.getName(), edit.getComponent().getClassName());
        // flag true together with the entry under mDatas opens it for editing; for the add icon
        // below, the default of true makes a missing extra fail the check.
        assertTrue(edit.getBooleanExtra("flag", false));
        assertEquals(away, ((TimeSetEntity.ObjEntity) edit.getSerializableExtra("mDatas")).getId());

        activity.findViewById(R.id.iv_time_set_add).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimeSettingActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.getBooleanExtra("flag", true));
    }

    @Test
    public void aSwipedAwayEntryIsDeletedAfterConfirming() throws Exception {
        start("1", 2);

        // The first child of the right swipe menu is tapped, then the confirm dialog's sure
        // button, and only after that is the delete request awaited.
        ViewGroup menu = row(0).findViewById(R.id.swipe_right);
        menu.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_sure).performClick();

        assertEquals(wake, cloud.awaitRequest("deleteSceneTime", 5000).param("id"));
        assertTrue(TestCloud.waitOnMain(() -> list.getAdapter().getItemCount() == 1));
        assertEquals("08:00", text(row(0), R.id.tv_time_exec));
        JSONArray left = SceneSetup.modelTimes().getJSONArray("obj");
        assertEquals(1, left.size());
        assertEquals(away, left.getJSONObject(0).getString("id"));
    }

    @Test
    public void withoutDevicesOnlyTheNoticeShows() {
        // With rows 0, start does not wait for any rows; the list itself stays hidden.
        start("0", 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_text_declare_no_device).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_time_set_add).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
