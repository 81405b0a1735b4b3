/*
 * Tests for the channel detail screen. It shows the channel's name, model and serial, copies the
 * serial to the clipboard, and renames through a dialog. setUp binds the camera under TOKEN on
 * CameraCloud and seeds the house cloud record in "h1". It also registers a listener on the
 * default EventBus, and tearDown unregisters it. A successful rename updates the cloud, the
 * screen, Business's channel, and posts a ChooseHomeEvent carrying the new name. A blank name or a
 * refused request changes none of these.
 */
package com.lorreno.demo.mivoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.common.openapi.CameraCloud;
import com.lorreno.demo.business.Business;
import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The details of a camera's channel: its name, model and serial; copying the serial, renaming. */
@RunWith(RobolectricTestRunner.class)
public class CameraNameDetailActivityTest {
    private static final String SN = "7G0ABCD1234EF56";
    private static final String TOKEN = "lc-13800000002";

    /** Hears the names the screen posts for the camera's other screens. */
    public static class NameListener {
        /**
         * Names are stored in arrival order, so get(0) is the first event posted.
         */
        final List<String> names = new ArrayList<>();

        /**
         * The greenrobot EventBus calls this method by its name, on the main thread, for each
         * posted ChooseHomeEvent.
         */
        public void onEventMainThread(ChooseHomeEvent event) {
            names.add(event.getMsg());
        }
    }

    private CloudStandIn cloud;
    /**
     * JUnit makes a new test instance for each test, so each test registers its own listener.
     */
    private final NameListener listener = new NameListener();

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("houseId", "h1");
        // Setting the house to "h1" matches the preference, so the rename is accepted. The refusal
        // test changes this to "h2".
        cloud.deviceOrNew(SN).fields.put("houseId", "h1");
        // The camera is bound to the signed-in camera account on the camera platform.
        CameraCloud.get().reset();
        CameraCloud.get().connectWifi(SN, "Home", "secret12");
        CameraCloud.get().bindDevice(TOKEN, SN, "L2B3C4", "TC1");
        Business.getInstance().setToken(TOKEN);
        EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        // Without this, the default bus would keep delivering to listeners from earlier tests.
        EventBus.getDefault().unregister(listener);
    }

    @Test
    public void showsTheChannelCopiesItsSerialAndRenamesIt() throws Exception {
        CameraNameDetailActivity detail = start();
        assertEquals(SN, text(detail, R.id.tv_device_name));
        // "TC1" is the model passed to bindDevice in setUp.
        assertEquals("TC1", text(detail, R.id.tv_device_type));
        assertEquals(SN, text(detail, R.id.tv_device_code));

        detail.findViewById(R.id.tv_device_code_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SN, clipboard.getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());

        rename(detail, "门口摄像头");

        CloudStandIn.Request modify = cloud.awaitRequest("thirdDevice/modifyDevice", 5000);
        assertEquals(SN, modify.param("deviceId"));
        assertEquals("h1", modify.param("houseId"));
        assertEquals("门口摄像头", modify.param("deviceName"));
        assertTrue(TestCloud.waitOnMain(() -> "门口摄像头".equals(text(detail, R.id.tv_device_name))));
        // Business also caches the channel under the UUID, and its name is updated too.
        assertEquals("门口摄像头", Business.getInstance().getChannel(SN + "-0").getDeviceName());
        assertEquals("门口摄像头", cloud.device(SN).fields.get("name"));
        assertEquals("门口摄像头", listener.names.get(0));
    }

    @Test
    public void aBlankNameIsNotSent() {
        CameraNameDetailActivity detail = start();

        // A name of only spaces counts as blank. A second later, no request has been made and the
        // shown name is unchanged.
        rename(detail, "   ");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(cloud.requests("thirdDevice/modifyDevice").isEmpty());
        assertEquals(SN, text(detail, R.id.tv_device_name));
    }

    @Test
    public void aNameTheCloudRefusesIsNotShown() throws Exception {
        // The house is changed before the screen opens, so the request made for "h1" is refused.
        cloud.device(SN).fields.put("houseId", "h2");
        CameraNameDetailActivity detail = start();

        rename(detail, "门口摄像头");

        // Waiting for the request first means the refusal has arrived before the looper is idled
        // and the screen is checked.
        cloud.awaitRequest("thirdDevice/modifyDevice", 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SN, text(detail, R.id.tv_device_name));
        assertEquals(SN, Business.getInstance().getChannel(SN + "-0").getDeviceName());
        assertTrue(listener.names.isEmpty());
    }

    /** As the camera's settings screen opens it, with the channel's UUID. */
    private static CameraNameDetailActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraNameDetailActivity.class);
        intent.putExtra("UUID", SN + "-0");
        return Robolectric.buildActivity(CameraNameDetailActivity.class, intent).setup().get();
    }

    /** Taps the pencil, types the name into the dialog and saves. */
    private static void rename(CameraNameDetailActivity detail, String name) {
        // The dialog opens filled with the current name, which is the serial here.
        detail.findViewById(R.id.ImageView01_name_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(SN, ((EditText) dialog.findViewById(R.id.et_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        dialog.findViewById(R.id.dialog_confirm_sure).performClick();
    }

    private static String text(CameraNameDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
