/*
 * Pages of the home page's room pager: one page per room group of the house, in the order of the
 * groups, each titled with its group's name (the room, or 常用设备), which the tab strip shows. The
 * two lists are the home page's own, refilled in place before notifyDataSetChanged.
 */
package com.mivoria.z1.version5.weidget;

import androidx.fragment.app.FragmentManager;

import com.mivoria.z1.database.entity.entity5.AllDeviceEntity;
import com.mivoria.z1.fragment.BaseFragment;

import java.util.List;

public class Main6FragmentPagerAdapter extends BaseFragmentPagerAdapter {
    private final List<AllDeviceEntity.DataBean> mGroups;

    public Main6FragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList, List<AllDeviceEntity.DataBean> groups) {
        super(fm, fragmentList);
        mGroups = groups;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (mGroups == null || position >= mGroups.size() || mGroups.get(position).getAddressType() == null) {
            return "";
        }
        return mGroups.get(position).getAddressType().getName();
    }
}
