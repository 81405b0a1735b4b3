/*
 * The page of an infrared TV behind a second-generation hub, opened from its home page tile
 * ("ziId", "id" the TV, "rid", "tvName", "tvStateTag" "1", "assistFlag" "0", "cancelFlag"): the
 * TV's remote-control fragment (TvA2Fragment) for that TV, with the hub's load state, as
 * A2DeviceActivity says.
 */
package com.mivoria.z1.devicea2.tva2;

import androidx.fragment.app.Fragment;

import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.devicea2.A2DeviceActivity;
import com.mivoria.z1.version4.fragment.TvA2Fragment;

public class TvA2Activity extends A2DeviceActivity {

    @Override
    protected String deviceType() {
        return "004";
    }

    @Override
    protected Fragment createFragment(DeviceEntityV4.DataBean hub, DeviceEntityV4.DataBean.DevicesBean device, int pos) {
        TvA2Fragment fragment = TvA2Fragment.getInstance(device, pos);
        fragment.setArguments(hubArguments(hub));
        return fragment;
    }
}
