/*
 * The remote-control page of a set-top box behind an A1 hub (a hub that only learns keys), in a
 * room's or gateway's device pager; TvRemoteFragment does the work (keys, learning, the "more"
 * sheet).
 */
package com.mivoria.z1.version4.fragment;

import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;

public class TvA1BoxFragment extends TvRemoteFragment {

    /** The page of the device at index pos of the pager's list; the pager adds its arguments. */
    public static TvA1BoxFragment getInstance(DeviceEntityV4.DataBean.DevicesBean devicesBean, int pos) {
        return with(new TvA1BoxFragment(), devicesBean, pos);
    }

    @Override
    protected boolean isTv() {
        return false;
    }

    @Override
    protected boolean isA1() {
        return true;
    }
}
