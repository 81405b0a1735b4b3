/*
 * The page of an infrared air conditioner behind a second-generation hub, opened from its home
 * page tile ("ziId", "rid" its code set, "airName", "airStateTag" "1", "cancelFlag"): the air
 * conditioner's remote-control fragment (AirA2Fragment) for the hub's air conditioner, found as
 * A2DeviceActivity says. The fragment gets the hub's load state, and "loadErrorType" "1", as the
 * hub's device pager gives it for a hub it loaded itself.
 */
package com.mivoria.z1.devicea2.aira2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.devicea2.A2DeviceActivity;
import com.mivoria.z1.version4.fragment.AirA2Fragment;

public class AirA2Activity extends A2DeviceActivity {

    @Override
    protected String deviceType() {
        return "001";
    }

    @Override
    protected Fragment createFragment(DeviceEntityV4.DataBean hub, DeviceEntityV4.DataBean.DevicesBean device, int pos) {
        AirA2Fragment fragment = AirA2Fragment.getInstance(device, pos);
        Bundle bundle = new Bundle();
        bundle.putString("loadStatus", hub.getLoadStatus());
        bundle.putString("loadErrorType", "1");
        fragment.setArguments(bundle);
        return fragment;
    }
}
