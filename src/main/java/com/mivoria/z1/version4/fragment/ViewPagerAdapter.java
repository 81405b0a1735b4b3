/*
 * Pages of the device control pager: one control fragment per device of the hub, in list order.
 * A new adapter over the same FragmentManager shows the new list's fragments, and
 * notifyDataSetChanged follows changes to the list.
 */
package com.mivoria.z1.version4.fragment;

import androidx.fragment.app.FragmentManager;

import com.mivoria.z1.fragment.BaseFragment;
import com.mivoria.z1.version5.weidget.BaseFragmentPagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends BaseFragmentPagerAdapter {

    public ViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
        super(fm, fragmentList);
    }
}
