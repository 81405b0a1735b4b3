/*
 * Tests open the pairing-mode screen with Robolectric and check which screen its start button
 * opens and which extras go with it. config() builds the intent as the Wi-Fi form passes it, with
 * network name, password and house id. The start button stays disabled until the confirm checkbox
 * is ticked. Without any extras, the screen sends the user back to the Wi-Fi form.
 */
package com.mivoria.z1.device.deviceadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.mivoria.z1.R;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.wifi.switcher.TuyaEzConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pairing-mode step between the Wi-Fi form and the search for the device. */
@RunWith(RobolectricTestRunner.class)
public class ConfigWifiActicityTest {

    @Test
    public void onceTheLightIsConfirmedTheSearchGetsTheNetwork() {
        // In smartType the AP button is hidden. The search screen receives the network, the house
        // and the room's addressTypeCode, and this screen finishes.
        Intent intent = config("smartType");
        intent.putExtra("addressTypeCode", "5");
        intent.putExtra("floor", "");
        ConfigWifiActicity config = Robolectric.buildActivity(ConfigWifiActicity.class, intent).setup().get();
        assertEquals(View.GONE, config.findViewById(R.id.bt_config_ap).getVisibility());
        assertFalse(config.findViewById(R.id.bt_config_start).isEnabled());

        ((CheckBox) config.findViewById(R.id.cb_config_confirm)).setChecked(true);
        config.findViewById(R.id.bt_config_start).performClick();

        Intent next = shadowOf(config).getNextStartedActivity();
        assertEquals(SearchDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Home", next.getStringExtra("ssid"));
        assertEquals("secret12", next.getStringExtra("password"));
        assertEquals("h1", next.getStringExtra("houseId"));
        assertEquals("5", next.getStringExtra("addressTypeCode"));
        assertTrue(config.isFinishing());
    }

    @Test
    public void aSocketGoesToItsPairingAndAnAPDeviceFirstJoinsItsHotspot() {
        // Type 010 goes to the socket pairing screen, which receives plugType and deviceAddress.
        Intent socket = config("010");
        socket.putExtra("deviceAddress", "2");
        socket.putExtra("plugType", "1");
        ConfigWifiActicity config = Robolectric.buildActivity(ConfigWifiActicity.class, socket).setup().get();
        ((CheckBox) config.findViewById(R.id.cb_config_confirm)).setChecked(true);
        config.findViewById(R.id.bt_config_start).performClick();
        Intent next = shadowOf(config).getNextStartedActivity();
        assertEquals(TuyaEzConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("plugType"));
        assertEquals("2", next.getStringExtra("deviceAddress"));

        // Only the apType screen shows the AP button.
        ConfigWifiActicity ap = Robolectric.buildActivity(ConfigWifiActicity.class, config("apType")).setup().get();
        assertEquals(View.VISIBLE, ap.findViewById(R.id.bt_config_ap).getVisibility());
    }

    @Test
    public void withoutANetworkItAsksForOneFirst() {
        SharedpreferencesUtil.save("houseId", "h1");
        // Built with no intent at all, the screen starts the Wi-Fi form with the saved houseId and
        // finishes.
        ConfigWifiActicity config = Robolectric.buildActivity(ConfigWifiActicity.class).setup().get();

        Intent next = shadowOf(config).getNextStartedActivity();
        assertEquals(ConnectWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("h1", next.getStringExtra("houseId"));
        assertTrue(config.isFinishing());
    }

    /** As the Wi-Fi form passes the network it was given. */
    private static Intent config(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigWifiActicity.class);
        intent.putExtra("configWifiType", type);
        // apNet is false on every intent this helper builds.
        intent.putExtra("apNet", false);
        intent.putExtra("ssid", "Home");
        intent.putExtra("password", "secret12");
        intent.putExtra("houseId", "h1");
        return intent;
    }
}
