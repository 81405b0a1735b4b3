/*
 * Pages of a ViewPager made from a ready list of fragments, one page per fragment in list order.
 * Each fragment is known by its own identity rather than its position, so a new list (or a new
 * adapter over the same FragmentManager) shows the new fragments instead of reusing the ones
 * that were at those positions before, and notifyDataSetChanged drops pages whose fragment has
 * left the list.
 */
package com.mivoria.z1.version5.weidget;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> mFragmentList;

    /**
     * Every page kept by the ViewPager is resumed, as pages that refresh in onResume expect.
     */
    @SuppressWarnings("deprecation")
    public BaseFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragmentList) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mFragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(mFragmentList.get(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = mFragmentList.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
