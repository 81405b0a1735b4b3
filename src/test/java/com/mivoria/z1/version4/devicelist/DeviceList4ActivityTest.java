/*
 * Opens DeviceList4Activity with a hub id and a device type and checks the brand list it loads
 * from the test cloud, its letter index and search box, and the screen each pick leads to. setUp
 * places hub2 in house h1 and sets the static Constans.localAddAddressId, which the
 * background-music test finds in the add request. open waits on the main looper until the list has
 * an adapter, since the brands come from the cloud. The panel test reads its list straight after
 * setup with no brand request made, and the type without brands never gets an adapter.
 */
package com.mivoria.z1.version4.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudInfrared;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.devicea2.fana2.FanMatchA2Activity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.version5.ChooseA1AddDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Brands of a remote, by letter and by search, as the hub chooser opens it (ziId, nameTag, deviceType). */
@RunWith(RobolectricTestRunner.class)
public class DeviceList4ActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("houseId", "h1");
        cloud.deviceOrNew("hub2").fields.putAll(Map.of("houseId", "h1", "name", "卧室管家", "deviceType", "000"));
        // The background-music test expects this 3 as addressId both in subset/add and on the
        // saved device.
        Constans.localAddAddressId = "3";
    }

    /**
     * Each screen is built without keeping its controller, so the test never destroys these
     * activities.
     */
    private DeviceList4Activity open(String deviceType) {
        Intent intent = new Intent().putExtra("ziId", "hub2").putExtra("nameTag", "").putExtra("deviceType", deviceType);
        DeviceList4Activity screen = Robolectric.buildActivity(DeviceList4Activity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.country_lvcountry);
        assertTrue(TestCloud.waitOnMain(() -> list.getAdapter() != null));
        return screen;
    }

    /**
     * Items are SortModel rows; position counts rows of the current, possibly filtered, list.
     */
    private static String name(ListView list, int position) {
        return ((SortModel) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void brandsByLetterAndBySearchLeadToMatchingTheRemote() {
        DeviceList4Activity screen = open("004");
        ListView list = screen.findViewById(R.id.country_lvcountry);
        // Type 004 yields six brands; the name at row 2 pins the sort order.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("海信", name(list, 2));

        SideBar bar = screen.findViewById(R.id.sidrbar);
        // The bar gets a hand-made 30 by 2700 layout so the touch at y 1050 falls on the letter K.
        bar.layout(0, 0, 30, 2700);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 1050, 0)); // "K"
        // The dialog view echoes the touched letter and the list moves its selection to row 3.
        assertEquals("K", ((TextView) screen.findViewById(R.id.dialog)).getText().toString());
        assertEquals(3, list.getSelectedItemPosition());

        ((EditText) screen.findViewById(R.id.et_search)).setText("康");
        // Typing filters the adapter to the one matching brand, so row 0 is it.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // The pick starts FanMatchA2Activity with the brand's name, its id and the hub.
        Intent match = shadowOf(screen).getNextStartedActivity();
        assertEquals(FanMatchA2Activity.class.getName(), match.getComponent().getClassName());
        assertEquals("康佳", match.getStringExtra("brandName"));
        assertEquals("004-5", match.getStringExtra("brandId"));
        assertEquals("hub2", match.getStringExtra("ziId"));
    }

    @Test
    public void backgroundMusicIsAddedWithItsCodesInTheHubsRoom() throws Exception {
        // Type 017 goes through a confirm dialog and adds a device instead of opening a match
        // screen.
        DeviceList4Activity screen = open("017");
        shadowOf((ListView) screen.findViewById(R.id.country_lvcountry)).performItemClick(0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_confirm_sure).performClick();

        // Blocks up to 5000 ms for the add; it carries the hub and the address from
        // Constans.localAddAddressId.
        CloudStandIn.Request add = cloud.awaitRequest("subset/add", 5000);
        assertEquals("hub2", add.param("ziId"));
        assertEquals("3", add.param("addressId"));
        // The next screen starts only after the add reply, so the test waits for it before reading
        // the new id from its extras.
        assertTrue(TestCloud.waitOnMain(() -> shadowOf(screen).peekNextStartedActivity() != null));
        String id = shadowOf(screen).getNextStartedActivity().getStringExtra("id");
        // The cloud saved the new device in the hub's house h1 with address 3.
        assertEquals("h1", cloud.device(id).fields.get("houseId"));
        assertEquals("3", cloud.device(id).fields.get("addressId"));
        // The cloud records which infrared code set hub2 took for type 017.
        assertEquals("aosidi_rid", CloudInfrared.of(cloud).downloaded("hub2", "017"));
    }

    @Test
    public void aPanelsSpecificationIsPickedFromItsTwoSizes() {
        // Type 047 with standardCodes and an empty dataBeanList takes a local two-row
        // specification list, without side bar or brand request.
        Intent intent = new Intent().putExtra("ziId", "").putExtra("nameTag", "").putExtra("deviceType", "047")
                .putExtra("deviceModel", "0").putExtra("subType", "").putExtra("standardCodes", "S47")
                .putExtra("dataBeanList", new java.util.ArrayList<String>());
        DeviceList4Activity screen = Robolectric.buildActivity(DeviceList4Activity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.country_lvcountry);
        assertEquals(View.GONE, screen.findViewById(R.id.sidrbar).getVisibility());
        // Picking row 1 sends deviceModel 1 and the codes S47 on to ChooseA1AddDeviceActivity.
        assertEquals("44键（低亮）", name(list, 1));

        shadowOf(list).performItemClick(1);
        Intent hubs = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChooseA1AddDeviceActivity.class.getName(), hubs.getComponent().getClassName());
        assertEquals("1", hubs.getStringExtra("deviceModel"));
        assertEquals("S47", hubs.getStringExtra("standardCodes"));
        // The list came from the extras alone; the cloud was never asked for brands.
        assertTrue(cloud.requests("infrared/yky/brand/list").isEmpty());
    }

    @Test
    public void aTypeTheCloudHasNoBrandsForCanStillBeSearchedAndIndexed() throws Exception {
        // "099": a type the cloud's catalogue lacks, so it answers "暂无该类设备的品牌" and no list comes.
        Intent intent = new Intent().putExtra("ziId", "hub2").putExtra("nameTag", "").putExtra("deviceType", "099");
        DeviceList4Activity screen = Robolectric.buildActivity(DeviceList4Activity.class, intent).setup().get();
        assertEquals("099", cloud.awaitRequest("infrared/yky/brand/list", 5000).param("deviceType"));
        // The request is seen leaving with deviceType 099, then idling lets its reply, which
        // carries no list, be handled before search and touch.
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) screen.findViewById(R.id.et_search)).setText("格");
        // Search and the letter index must work without a list: the bar still shows K, the adapter
        // stays null and the screen stays open.
        SideBar bar = screen.findViewById(R.id.sidrbar);
        bar.layout(0, 0, 30, 2700);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 1050, 0)); // "K"
        // Idles again so any work the touch posted has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("K", ((TextView) screen.findViewById(R.id.dialog)).getText().toString());
        assertNull(((ListView) screen.findViewById(R.id.country_lvcountry)).getAdapter());
        assertFalse(screen.isFinishing());
    }
}
