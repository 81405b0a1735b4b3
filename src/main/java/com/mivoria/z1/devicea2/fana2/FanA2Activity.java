/*
 * The page of an infrared fan behind a second-generation hub, opened from its home page tile
 * ("ziId", "id" the fan, "rid", "fanName", "fanStateTag" "1", "cancelFlag"): the fan's
 * remote-control fragment (FanA2Fragment) for that fan, with the hub's load state, as
 * A2DeviceActivity says.
 */
package com.mivoria.z1.devicea2.fana2;

import androidx.fragment.app.Fragment;

import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.devicea2.A2DeviceActivity;
import com.mivoria.z1.version4.fragment.FanA2Fragment;

public class FanA2Activity extends A2DeviceActivity {

    @Override
    protected String deviceType() {
        return "003";
    }

    @Override
    protected Fragment createFragment(DeviceEntityV4.DataBean hub, DeviceEntityV4.DataBean.DevicesBean device, int pos) {
        FanA2Fragment fragment = FanA2Fragment.getInstance(device, pos);
        fragment.setArguments(hubArguments(hub));
        return fragment;
    }
}
