/*
 * Tests run the Wi-Fi step of adding a device against a shadowed Wi-Fi manager that reports
 * network Home, with coarse location granted. start() builds each screen and idles the main looper
 * so work posted during setup has run. Intents from scanned() describe a camera with its code and
 * serial number. Intents from fromDeviceList() describe a voice hub with its ways of joining the
 * network. The start button forwards name and password to the camera reset step, or to the
 * pairing-mode step with a type taken from the first method.
 */
package com.mivoria.z1.device.deviceadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.lorreno.demo.mivoria.ResetLechengActivity;
import com.mivoria.z1.R;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;

/** The Wi-Fi step of adding a device: the network's name and password handed to the next step. */
@RunWith(RobolectricTestRunner.class)
public class ConnectWifiActivityTest {

    @Before
    public void setUp() {
        // Clearing the saved name and password makes any prefill come from this test's own earlier
        // launch.
        SharedpreferencesUtil.save("ssid", "");
        SharedpreferencesUtil.save("pswd", "");
        Application app = RuntimeEnvironment.getApplication();
        // Coarse location is granted before any screen is built, and Wi-Fi is on with Home as the
        // connected network.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test
    public void theNetworkAndPasswordGoToTheCamerasResetStepAndArePrefilledNextTime() {
        ConnectWifiActivity connect = start(scanned());
        EditText ssid = connect.findViewById(R.id.editText_hiflying_smartlinker_ssid);
        EditText password = connect.findViewById(R.id.editText_hiflying_smartlinker_password);
        assertEquals("Home", ssid.getText().toString());
        // For a scanned camera the location block and the AP hint are hidden.
        assertEquals(View.GONE, connect.findViewById(R.id.cl_location_layout).getVisibility());
        assertEquals(View.GONE, connect.findViewById(R.id.tv_ap_top).getVisibility());

        // The padded password reaches the reset step as secret12, with its spaces trimmed. The
        // camera's serial number and code go along unchanged, with type lecheng.
        password.setText(" secret12 ");
        connect.findViewById(R.id.button_hiflying_smartlinker_start).performClick();

        Intent next = shadowOf(connect).getNextStartedActivity();
        assertEquals(ResetLechengActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Home", next.getStringExtra("ssid"));
        assertEquals("secret12", next.getStringExtra("password"));
        assertEquals("lecheng", next.getStringExtra("configWifiType"));
        assertEquals("7G0ABCD1234EF56", next.getStringExtra("deviceSN"));
        assertEquals("L2B3C4", next.getStringExtra("deviceCode"));
        assertEquals("h1", next.getStringExtra("houseId"));
        assertTrue(connect.isFinishing());

        // A second launch shows the password saved by the first.
        ConnectWifiActivity again = start(scanned());
        assertEquals("secret12", ((EditText) again.findViewById(R.id.editText_hiflying_smartlinker_password)).getText().toString());
    }

    @Test
    public void aWifiDeviceGoesToTheConfigurationStepByAPOnlyWhenItsFirstMethodIsAP() {
        // The password is left empty here, yet start still moves on. The first method AP gives
        // apType; SMART first gives smartType.
        Intent ap = fromDeviceList(new ArrayList<>(Arrays.asList("AP", "SMART")));
        ConnectWifiActivity connect = start(ap);
        connect.findViewById(R.id.button_hiflying_smartlinker_start).performClick();
        Intent next = shadowOf(connect).getNextStartedActivity();
        assertEquals(ConfigWifiActicity.class.getName(), next.getComponent().getClassName());
        // The room's addressTypeCode, an empty floor and the network name are forwarded along with
        // the type.
        assertEquals("apType", next.getStringExtra("configWifiType"));
        assertEquals("5", next.getStringExtra("addressTypeCode"));
        assertEquals("", next.getStringExtra("floor"));
        assertEquals("Home", next.getStringExtra("ssid"));

        ConnectWifiActivity smart = start(fromDeviceList(new ArrayList<>(Arrays.asList("SMART", "AP"))));
        smart.findViewById(R.id.button_hiflying_smartlinker_start).performClick();
        assertEquals("smartType", shadowOf(smart).getNextStartedActivity().getStringExtra("configWifiType"));
    }

    @Test
    public void losingTheWifiStopsTheStepAndTheEyeShowsThePassword() {
        ConnectWifiActivity connect = start(scanned());
        EditText password = connect.findViewById(R.id.editText_hiflying_smartlinker_password);
        // The first tap on the eye shows the password; the second restores class text with the
        // password variation.
        connect.findViewById(R.id.iv_show_pwd).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        connect.findViewById(R.id.iv_show_pwd).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        ConnectivityManager cm = (ConnectivityManager) connect.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported disconnected, and a connectivity broadcast tells the screen. The
        // looper is idled so its receiver runs, which must replace the name with a prompt and
        // disable start.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        connect.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请先连接Wi-Fi网络", ((EditText) connect.findViewById(R.id.editText_hiflying_smartlinker_ssid)).getText().toString());
        assertFalse(connect.findViewById(R.id.button_hiflying_smartlinker_start).isEnabled());
    }

    /** As the scanner passes a camera that may be added. */
    private static Intent scanned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectWifiActivity.class);
        intent.putExtra("houseId", "h1");
        intent.putExtra("from", "ScanCodeActivity");
        intent.putExtra("deviceCode", "L2B3C4");
        intent.putExtra("deviceSN", "7G0ABCD1234EF56");
        return intent;
    }

    /** As the room screen passes a Wi-Fi voice hub with its ways of joining the network. */
    private static Intent fromDeviceList(ArrayList<String> methods) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectWifiActivity.class);
        intent.putStringArrayListExtra("netSetMethod", methods);
        intent.putExtra("houseId", "h1");
        intent.putExtra("from", "AsxAddDeviceListActivity");
        intent.putExtra("addressTypeCode", "5");
        intent.putExtra("deviceAddress", "5");
        intent.putExtra("icon", "");
        intent.putExtra("titleRemark", "A3");
        intent.putExtra("deviceType", "000");
        intent.putExtra("apNet", false);
        return intent;
    }

    private static ConnectWifiActivity start(Intent intent) {
        ConnectWifiActivity connect = Robolectric.buildActivity(ConnectWifiActivity.class, intent).setup().get();
        // Idling here lets work posted during setup, such as filling the name field, finish before
        // the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return connect;
    }
}
