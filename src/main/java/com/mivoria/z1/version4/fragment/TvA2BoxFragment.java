/*
 * The remote-control page of a set-top box behind an A2 hub (a hub with code sets), in a room's or
 * gateway's device pager; TvRemoteFragment does the work (keys, learning, the "more" sheet).
 */
package com.mivoria.z1.version4.fragment;

import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;

public class TvA2BoxFragment extends TvRemoteFragment {

    /** The page of the device at index pos of the pager's list; the pager adds its arguments. */
    public static TvA2BoxFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int pos) {
        return with(new TvA2BoxFragment(), devicesBean, pos);
    }

    @Override
    protected boolean isTv() {
        return false;
    }

    @Override
    protected boolean isA1() {
        return false;
    }
}
