/*
 * The page of an infrared sweeper behind a second-generation hub, opened from its home page tile
 * ("ziId", "id" the sweeper, "rid", "sweepName", "sweepStateTag" "1", "cancelFlag"): the
 * sweeper's remote-control fragment (SweepA2Fragment) for that sweeper, with the hub's load state,
 * as A2DeviceActivity says.
 */
package com.mivoria.z1.devicea2.sweepa2;

import androidx.fragment.app.Fragment;

import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.devicea2.A2DeviceActivity;
import com.mivoria.z1.version4.fragment.SweepA2Fragment;

public class SweepA2Activity extends A2DeviceActivity {

    @Override
    protected String deviceType() {
        return "005";
    }

    @Override
    protected Fragment createFragment(DeviceEntityV4.DataBean hub, DeviceEntityV4.DataBean.DevicesBean device, int pos) {
        SweepA2Fragment fragment = SweepA2Fragment.getInstance(device, pos);
        fragment.setArguments(hubArguments(hub));
        return fragment;
    }
}
