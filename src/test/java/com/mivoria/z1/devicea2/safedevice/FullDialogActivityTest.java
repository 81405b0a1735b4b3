/*
 * Robolectric tests cover the alarm popup in two forms. In the first it is a standalone screen fed
 * a list of alarm entries through its intent. In the second it is the fragment that the signed-in
 * main screen adds by tag when the test cloud raises an alarm. Rows are checked only after a
 * forced layout of the recycler at a fixed size, because its children are counted only once laid
 * out. The second test also opens the safety log and waits for the same entry there, and tearDown
 * closes its session.
 */
package com.mivoria.z1.devicea2.safedevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;
import com.mivoria.z1.SignedInMain;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudAccount;
import com.mivoria.z1.cloud.CloudHouses;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entitya2.SafeLogEntity;
import com.mivoria.z1.devicea2.safedevice.dialog.FullDialogFragment;
import com.mivoria.z1.fragment.message.SafeMessageActivity;
import com.mivoria.z1.version4.MainActivity4;
import com.mivoria.z1.version5.TestScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The alarm popup that the main screen opens over other screens with the new alarms. */
@RunWith(RobolectricTestRunner.class)
public class FullDialogActivityTest {

    @Test
    public void showsTheAlarmsByDayWithTheAlertIconAndClosesOnTheCloseButton() {
        // Three alarms on two days, given with the newest first.
        ArrayList<SafeLogEntity.DataBean> alarms = new ArrayList<>();
        alarms.add(alarm("s3", "014", "烟雾报警器", "检测到烟雾", "2024-05-02 10:30:00"));
        alarms.add(alarm("s2", "012", "门磁", "门被打开", "2024-05-02 09:00:00"));
        alarms.add(alarm("s1", "012", "门磁", "门被打开", "2024-05-01 08:00:00"));
        // As MainActivity4 passes them: the list of the reply's entries as a Serializable.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullDialogActivity.class);
        // The popup reads this extra as a Serializable list, which ArrayList is. An intent without
        // the extra gives the empty popup of the last test.
        intent.putExtra("addBeans", alarms);

        FullDialogActivity popup = Robolectric.buildActivity(FullDialogActivity.class, intent).setup().get();
        RecyclerView list = popup.findViewById(R.id.log_recyclerview);
        layOut(list);

        // Three alarms make two day rows: the later day holds two entries and the earlier day
        // holds one.
        assertEquals(2, list.getChildCount());
        // A day row shows the date followed by its weekday name.
        assertEquals("2024-05-02 星期四", dayOf(list.getChildAt(0)));
        assertEquals(2, ((LinearLayout) list.getChildAt(0).findViewById(R.id.ll_log_entries)).getChildCount());
        // The first entry read by id in a row is that day's later alarm, and its time is cut to
        // hours and minutes.
        assertEquals("10:30", ((TextView) list.getChildAt(0).findViewById(R.id.tv_log_time)).getText().toString());
        // An entry's text is the device name, a space, then the alarm content.
        assertEquals("烟雾报警器 检测到烟雾", ((TextView) list.getChildAt(0).findViewById(R.id.tv_log_content)).getText().toString());
        assertEquals("2024-05-01 星期三", dayOf(list.getChildAt(1)));
        ImageView icon = popup.findViewById(R.id.iv_alert_color);
        // With alarms the popup uses the alert icon; the last test expects the notice icon when
        // there are none.
        assertEquals(R.drawable.icon_popup_alert, shadowOf(icon.getDrawable()).getCreatedFromResId());

        popup.findViewById(R.id.dialog_cancel_ok).performClick();
        assertTrue(popup.isFinishing());
    }

    /**
     * Only the second test sets this session; the others leave it null, hence the check in
     * tearDown.
     */
    private SignedInMain app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void anAlarmOfTheHousesSmokeSensorPopsUpOverTheMainScreenAndIsInTheSafetyLog() throws Exception {
        CloudStandIn cloud = TestCloud.pointAppAtCloud();
        // Any link left by an earlier test is dropped before the session links its own.
        TestLink.drop(cloud);
        app = new SignedInMain(cloud, "小明");
        // The smoke sensor goes into the session's house with an addressId, so the alarm raised
        // for it belongs to one of this house's devices.
        CloudHouses.of(cloud).putDevice("smoke1", "烟雾报警器", "014", app.house).fields.put("addressId", "1");
        TestLink.link(cloud, app.session);
        MainActivity4 main = app.openMain();

        CloudAccount.of(cloud).raiseAlarm("smoke1", "检测到烟雾");
        // On the main screen the popup is a fragment found by its tag, not FullDialogActivity. The
        // poll waits while the alarm travels from the cloud to the app.
        assertTrue(TestCloud.waitOnMain(() -> main.getSupportFragmentManager().findFragmentByTag("FullDialogFragment") != null));
        FullDialogFragment popup = (FullDialogFragment) main.getSupportFragmentManager().findFragmentByTag("FullDialogFragment");
        RecyclerView alarms = popup.getView().findViewById(R.id.log_recyclerview);
        layOut(alarms);
        assertEquals("烟雾报警器 检测到烟雾", ((TextView) alarms.getChildAt(0).findViewById(R.id.tv_log_content)).getText().toString());
        // The link is dropped once the popup is checked, so the safety log below is read with the
        // link down.
        TestLink.drop(cloud);

        // isOwner is passed as the string "1", not as a boolean.
        SafeMessageActivity log = (SafeMessageActivity) app.start(new Intent(main, SafeMessageActivity.class).putExtra("isOwner", "1"));
        RecyclerView entries = log.findViewById(R.id.log_recyclerview);
        assertTrue(TestCloud.waitOnMain(() -> {
            // Laying out inside the poll re-measures the list on every try, so rows that arrive
            // after the first try are still counted.
            layOut(entries);
            return TestScreens.shown(entries, "烟雾报警器 检测到烟雾") != null;
        }));
    }

    @Test
    public void withoutAlarmsItShowsNothing() {
        // The popup is built with no intent extras at all, and it stays open with no rows.
        FullDialogActivity popup = Robolectric.buildActivity(FullDialogActivity.class).setup().get();
        RecyclerView list = popup.findViewById(R.id.log_recyclerview);
        layOut(list);
        assertEquals(0, list.getChildCount());
        assertFalse(popup.isFinishing());
        ImageView icon = popup.findViewById(R.id.iv_alert_color);
        assertEquals(R.drawable.icon_popup_notice, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static SafeLogEntity.DataBean alarm(String id, String deviceType, String deviceName, String content, String createDate) {
        // Only the fields the popup shows or groups by are set; the others keep their defaults.
        SafeLogEntity.DataBean bean = new SafeLogEntity.DataBean();
        bean.setId(id);
        bean.setDeviceType(deviceType);
        bean.setDeviceName(deviceName);
        bean.setContent(content);
        bean.setCreateDate(createDate);
        return bean;
    }

    private static String dayOf(View row) {
        return ((TextView) row.findViewById(R.id.tv_log_day)).getText().toString();
    }

    private static void layOut(RecyclerView list) {
        // Pending main-looper work runs first, so the adapter's data is in place before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView has no children until it is measured and laid out, and the exact 480 by
        // 800 size gives room for the day rows these tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
