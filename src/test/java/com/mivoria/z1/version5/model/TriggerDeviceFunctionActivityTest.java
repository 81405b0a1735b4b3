/*
 * Tests the screen that lists a bound device's functions and saves the chosen state as the trigger
 * of key 2 on panel P1. open starts it with the extras TriggerDeviceActivity passes and waits
 * until the single function row has loaded from automation/subset/opers. A door state is picked
 * from a popup of options. A temperature is set on AutoSeekBarActivity, whose result comes back to
 * this screen. The title button then sends subset/scene/setScene. A successful save closes the
 * device picker at once and this screen two seconds later. A failed load or a refused save leaves
 * the screen open.
 */
package com.mivoria.z1.version5.model;

import static com.mivoria.z1.version5.TestScreens.layOut;
import static com.mivoria.z1.version5.TestScreens.tapTitleFunction;
import static com.mivoria.z1.version5.TestScreens.texts;
import static com.mivoria.z1.version5.TestScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.version5.TestScreens;
import com.mivoria.z1.version5.auto.AutoSeekBarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TriggerDeviceFunctionActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        TestScreens.device(cloud, "P1", "048", "情景面板", "1", "h1");
        TestScreens.device(cloud, "D1", "012", "门磁", "1", "h1");
        TestScreens.device(cloud, "T1", "040", "温湿度计", "2", "h1");
    }

    /** As TriggerDeviceFragment opens it for a device tapped to trigger key 2 of panel P1. */
    private static TriggerDeviceFunctionActivity open(String bindId, String bindType, String name) {
        TriggerDeviceFunctionActivity screen = Robolectric.buildActivity(TriggerDeviceFunctionActivity.class,
                intent(bindId, bindType, name)).setup().get();
        // Each device bound here offers one function, so a count of one row means the list has
        // loaded.
        assertTrue(TestCloud.waitOnMain(() -> rows(screen, R.id.tv_function_name).size() == 1));
        return screen;
    }

    private static Intent intent(String bindId, String bindType, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TriggerDeviceFunctionActivity.class);
        intent.putExtra("gatewayId", "z1");
        intent.putExtra("bindDeviceType", bindType);
        intent.putExtra("bindDeviceId", bindId);
        intent.putExtra("bindDeviceModel", "0");
        intent.putExtra("deviceName", name);
        // These extras tie the save to panel P1's key 2. The function list request is sent with
        // supportType triggerCondition instead.
        intent.putExtra("supportType", "TriggerBindActivity");
        intent.putExtra("deviceId", "P1");
        intent.putExtra("deviceModel", "0");
        intent.putExtra("deviceType", "048");
        intent.putExtra("ziId", "z1");
        intent.putExtra("pushKey", "2");
        intent.putExtra("isAdd", true);
        return intent;
    }

    private static List<String> rows(Activity screen, int id) {
        // RecyclerView rows exist only after a layout pass, so every read and tap lays the screen
        // out first.
        layOut(screen);
        return texts(screen.findViewById(R.id.recyclerView), id);
    }

    private static void tapRow(Activity screen) {
        layOut(screen);
        views(screen.findViewById(R.id.recyclerView), R.id.rl_function).get(0).performClick();
    }

    @Test
    public void aChosenStateOfTheBoundDeviceIsSavedAsTheKeysTrigger() {
        // The device picker is opened first so the test can see a save close it.
        TriggerDeviceActivity picker = TriggerDeviceActivityTest.open("P1");
        TriggerDeviceFunctionActivity screen = open("D1", "012", "门磁");
        CloudStandIn.Request asked = cloud.lastRequest("automation/subset/opers");
        assertEquals("D1", asked.param("deviceId"));
        assertEquals("012", asked.param("deviceType"));
        assertEquals("triggerCondition", asked.param("supportType"));
        assertEquals(List.of("状态"), rows(screen, R.id.tv_function_name));
        // Before any choice, the value row shows the placeholder prompt.
        assertEquals(List.of("请选择"), rows(screen, R.id.tv_function_value));

        tapRow(screen);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's options carry no ids, so the test walks every view and taps the one with the
        // open label.
        for (View option : views(popup.getContentView(), View.NO_ID)) {
            if (option instanceof TextView && "打开".equals(((TextView) option).getText().toString())) {
                option.performClick();
            }
        }
        // Choosing an option dismisses the popup and writes its label into the value row.
        assertFalse(popup.isShowing());
        assertEquals(List.of("打开"), rows(screen, R.id.tv_function_value));

        tapTitleFunction(screen);
        assertTrue(TestScreens.awaitToast("保存成功"));
        CloudStandIn.Request saved = cloud.lastRequest("subset/scene/setScene");
        assertEquals("P1", saved.param("deviceId"));
        assertEquals("048", saved.param("deviceType"));
        assertEquals("2", saved.param("pushKey"));
        assertEquals("D1", saved.param("bindDeviceId"));
        assertEquals("012", saved.param("bindDeviceType"));
        assertEquals("z1", saved.param("bindZiId"));
        // The saved oper is the option's code, open, not the label shown in the row.
        assertEquals("open", saved.param("oper"));
        // The panel's keyScenes map is keyed by pushKey, so entry "2" holds the new binding.
        Map<?, ?> key = (Map<?, ?>) ((Map<?, ?>) cloud.device("P1").fields.get("keyScenes")).get("2");
        assertEquals("D1", key.get("bindDeviceId"));
        assertEquals("open", key.get("oper"));
        // the device picker closes at once, this screen two seconds later
        assertTrue(picker.isFinishing());
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNumberSetOnTheSeekScreenLandsInItsRowAndIsWhatIsSaved() {
        TriggerDeviceFunctionActivity screen = open("T1", "040", "温湿度计");
        assertEquals(List.of("温度"), rows(screen, R.id.tv_function_name));
        tapRow(screen);
        Intent seek = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AutoSeekBarActivity.class.getName(), seek.getComponent().getClassName());
        // The seek screen receives the row position, the default comparison "<" and the value 26,
        // all as strings.
        assertEquals("0", seek.getStringExtra("position"));
        assertEquals("<", seek.getStringExtra("symbol"));
        assertEquals("26", seek.getStringExtra("value"));

        AutoSeekBarActivity seekScreen = Robolectric.buildActivity(AutoSeekBarActivity.class, seek).setup().get();
        // The seek bar starts at the value passed in, 26.
        assertEquals(26, ((SeekBar) seekScreen.findViewById(R.id.sb_auto_value)).getProgress());
        ((RadioButton) seekScreen.findViewById(R.id.rb_greater)).setChecked(true);
        ((SeekBar) seekScreen.findViewById(R.id.sb_auto_value)).setProgress(30);
        tapTitleFunction(seekScreen);
        shadowOf(screen).receiveResult(seek, Activity.RESULT_OK, shadowOf(seekScreen).getResultIntent());
        // Greater-than with 30 comes back as the row's text, and the save below sends only the
        // number 30 as oper.
        assertEquals(List.of("高于30℃"), rows(screen, R.id.tv_function_value));

        tapTitleFunction(screen);
        assertTrue(TestScreens.awaitToast("保存成功"));
        assertEquals("30", cloud.lastRequest("subset/scene/setScene").param("oper"));
    }

    @Test
    public void nothingIsSentBeforeAStateIsChosen() {
        TriggerDeviceFunctionActivity screen = open("D1", "012", "门磁");
        tapTitleFunction(screen);
        // With no state chosen, the title button stops at the prompt before any request is sent.
        assertTrue(TestScreens.awaitToast("请选择功能"));
        assertNull(cloud.lastRequest("subset/scene/setScene"));
    }

    @Test
    public void whenTheFunctionsFailToLoadSaveOnlyAsksForOne() throws Exception {
        // Starting while the cloud is down leaves the function list empty.
        TriggerDeviceFunctionActivity screen = TestCloud.startWhileDown(TriggerDeviceFunctionActivity.class, intent("D1", "012", "门磁"));
        assertTrue(rows(screen, R.id.tv_function_name).isEmpty());
        tapTitleFunction(screen);
        // Saving with an empty list is treated like saving with no choice made.
        assertTrue(TestScreens.awaitToast("请选择功能"));
        assertNull(cloud.lastRequest("subset/scene/setScene"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aRefusedSaveShowsTheCloudsMessageAndTheScreenStays() {
        TriggerDeviceFunctionActivity screen = open("D1", "012", "门磁");
        tapRow(screen);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        views(popup.getContentView(), View.NO_ID).stream()
                .filter(v -> v instanceof TextView && "关闭".equals(((TextView) v).getText().toString()))
                .findFirst().get().performClick();
        // Dropping P1 makes the cloud refuse the save. After two seconds the screen is still open,
        // since only a success schedules the close.
        cloud.reset(); // the panel was deleted meanwhile
        tapTitleFunction(screen);
        assertTrue(TestScreens.awaitToast("设备不存在"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen.isFinishing());
    }
}
