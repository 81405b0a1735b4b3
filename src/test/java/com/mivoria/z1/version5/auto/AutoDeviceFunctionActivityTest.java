/*
 * Tests the screen that lists one device's functions for an automation part and hands the chosen
 * ones on through EventBus. Each test registers Events in setUp and unregisters it in tearDown, so
 * events.got holds whatever the screen posts. open starts the screen the way the picker would and
 * waits for its automation/subset/opers request. rows and tapRow lay the screen out before reading
 * or tapping its RecyclerView, and chooseOption taps an entry in the latest PopupWindow. An action
 * keeps several functions and finishes the picker too, while a trigger condition keeps one
 * function whose value comes from AutoSeekBarActivity.
 */
package com.mivoria.z1.version5.auto;

import static com.mivoria.z1.version5.TestScreens.layOut;
import static com.mivoria.z1.version5.TestScreens.tapTitleFunction;
import static com.mivoria.z1.version5.TestScreens.texts;
import static com.mivoria.z1.version5.TestScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity5.ActionEvent;
import com.mivoria.z1.database.entity.entity5.AutomationEntity;
import com.mivoria.z1.database.entity.entity5.TriggerConditionEvent;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.TestScreens;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoDeviceFunctionActivityTest {
    /**
     * Filled in setUp; the static helpers can't read this field and use TestCloud.CLOUD instead.
     */
    private CloudStandIn cloud;
    private final Events events = new Events();

    /** Stands for the automation screen: takes what the picker hands on. */
    public static class Events {
        /**
         * Both event kinds in arrival order; tests check its size to count handoffs.
         */
        public final List<Object> got = new ArrayList<>();

        /**
         * EventBus picks a handler by the onEvent name and its parameter type, so each overload
         * catches one event class on the posting thread.
         */
        public void onEvent(ActionEvent event) {
            got.add(event);
        }

        public void onEvent(TriggerConditionEvent event) {
            got.add(event);
        }
    }

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("houseId", "h1");
        // L1 in room 1 of house h1 is the device the tests open; open("gone") uses an id the cloud
        // lacks.
        TestScreens.device(cloud, "L1", "008", "客厅灯", "1", "h1");
        // The default EventBus keeps registrations across tests, hence the unregister in tearDown.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    /** As AutoDeviceFragment opens it for a tapped device. */
    private static AutoDeviceFunctionActivity open(String deviceId, String supportType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoDeviceFunctionActivity.class);
        intent.putExtra("gatewayId", "z1");
        intent.putExtra("deviceType", "008");
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceModel", "0");
        intent.putExtra("deviceName", "客厅灯");
        intent.putExtra("subType", "0");
        intent.putExtra("supportType", supportType);
        intent.putExtra("isAdd", true);
        AutoDeviceFunctionActivity screen = Robolectric.buildActivity(AutoDeviceFunctionActivity.class, intent).setup().get();
        // Waits for the function-list request, with the result unchecked, so the test for an
        // unknown device still goes on.
        TestCloud.waitOnMain(() -> cloud().lastRequest("automation/subset/opers") != null);
        return screen;
    }

    private static CloudStandIn cloud() {
        return TestCloud.CLOUD;
    }

    private static List<String> rows(Activity screen, int id) {
        // Laid out before each read so the recycler has rows for texts to collect.
        layOut(screen);
        return texts(screen.findViewById(R.id.recyclerView), id);
    }

    private static void tapRow(Activity screen, int index) {
        layOut(screen);
        // The index counts visible rl_function rows in layout order: 0 is the switch, 1 the
        // brightness.
        views(screen.findViewById(R.id.recyclerView), R.id.rl_function).get(index).performClick();
    }

    private static void chooseOption(String name) {
        // The switch row offers its choices in a PopupWindow, not a dialog.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Options carry no id, so every visible view without one is scanned for a TextView with
        // exactly that text.
        for (View option : views(popup.getContentView(), View.NO_ID)) {
            if (option instanceof android.widget.TextView && name.equals(((android.widget.TextView) option).getText().toString())) {
                option.performClick();
                return;
            }
        }
        // Fails the test rather than tapping nothing when the option is missing.
        throw new AssertionError("no option " + name);
    }

    @Test
    public void anActionsChosenFunctionsReachTheAutomationAndThePickersClose() {
        // A picker opened first, so the test can check that saving the action finishes it too.
        AutoDeviceActivity picker = AutoDeviceActivityTest.open("action");
        AutoDeviceFunctionActivity screen = open("L1", "action");
        assertTrue(TestCloud.waitOnMain(() -> rows(screen, R.id.tv_function_name).size() == 2));
        CloudStandIn.Request asked = cloud.lastRequest("automation/subset/opers");
        assertEquals("L1", asked.param("deviceId"));
        assertEquals("z1", asked.param("gatewayId"));
        assertEquals("action", asked.param("supportType"));
        assertEquals(Arrays.asList("开关", "亮度"), rows(screen, R.id.tv_function_name));
        assertEquals(Arrays.asList("请选择", "请选择"), rows(screen, R.id.tv_function_value));

        tapRow(screen, 0);
        chooseOption("开");
        tapRow(screen, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sb_value)).setProgress(59);
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();
        assertEquals(Arrays.asList("开", "60%"), rows(screen, R.id.tv_function_value));

        // Saving posts one ActionEvent holding both functions in row order, with the switch's "开"
        // sent as poweron, and finishes both screens.
        tapTitleFunction(screen);
        assertEquals(1, events.got.size());
        AutomationEntity.DataBean.ActionsBean.ActionBean action = ((ActionEvent) events.got.get(0)).getMsg().getAction();
        assertEquals("L1", action.getDeviceId());
        assertEquals("客厅灯", action.getDeviceName());
        assertEquals("z1", action.getZiId());
        assertEquals(2, action.getOpers().size());
        assertEquals("switch", action.getOpers().get(0).getName());
        assertEquals("poweron", action.getOpers().get(0).getValue());
        assertEquals("brightness", action.getOpers().get(1).getName());
        assertEquals("60", action.getOpers().get(1).getValue());
        assertTrue(screen.isFinishing());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aConditionHoldsOneFunctionWhoseNumberIsSetOnTheSeekScreen() {
        AutoDeviceFunctionActivity screen = open("L1", "triggerCondition");
        assertTrue(TestCloud.waitOnMain(() -> rows(screen, R.id.tv_function_name).size() == 2));
        // Saving with nothing chosen only shows "请选择功能" and posts nothing.
        tapTitleFunction(screen);
        assertTrue(TestScreens.awaitToast("请选择功能"));
        assertTrue(events.got.isEmpty());

        tapRow(screen, 0);
        chooseOption("开");
        // For a condition the brightness row starts AutoSeekBarActivity for a result rather than a
        // dialog, passing position 1, symbol "<" and value 20.
        tapRow(screen, 1);
        Intent seek = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AutoSeekBarActivity.class.getName(), seek.getComponent().getClassName());
        assertEquals("1", seek.getStringExtra("position"));
        assertEquals("<", seek.getStringExtra("symbol"));
        assertEquals("20", seek.getStringExtra("value"));

        // Robolectric doesn't run the started activity, so the test builds it from the captured
        // intent and hands its result back with receiveResult.
        AutoSeekBarActivity seekScreen = Robolectric.buildActivity(AutoSeekBarActivity.class, seek).setup().get();
        ((android.widget.RadioButton) seekScreen.findViewById(R.id.rb_greater)).setChecked(true);
        ((SeekBar) seekScreen.findViewById(R.id.sb_auto_value)).setProgress(69);
        tapTitleFunction(seekScreen);
        assertTrue(seekScreen.isFinishing());
        shadowOf(screen).receiveResult(seek, Activity.RESULT_OK, shadowOf(seekScreen).getResultIntent());
        // the switch's choice gave way to the brightness
        assertEquals(Arrays.asList("请选择", "高于70%"), rows(screen, R.id.tv_function_value));

        // The earlier empty save counts as a tap, so the wait lets this save through.
        try {
            Thread.sleep(1000); // the title ignores a second tap within a second
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        tapTitleFunction(screen);
        // Exactly one TriggerConditionEvent, carrying only the brightness; the empty save earlier
        // posted nothing.
        assertEquals(1, events.got.size());
        AutomationEntity.DataBean.TriggerConditionsBean condition = ((TriggerConditionEvent) events.got.get(0)).getMsg();
        assertEquals("device", condition.getType());
        assertEquals("L1", condition.getDeviceId());
        assertEquals("brightness", condition.getName());
        assertEquals(">", condition.getSymbol());
        assertEquals("70", condition.getValue());
    }

    @Test
    public void aDeviceTheCloudDoesNotKnowShowsTheRefusalAndNoFunctions() {
        // The cloud holds no device with id gone, so the refusal toast shows, no rows appear and
        // the screen stays open.
        AutoDeviceFunctionActivity screen = open("gone", "action");
        assertTrue(TestScreens.awaitToast("设备不存在"));
        assertEquals(List.of(), rows(screen, R.id.tv_function_name));
        assertFalse(screen.isFinishing());
    }
}
