/*
 * Pages of a main screen's ViewPager (the main tabs, the home page's top pager, the scene and
 * automation pages): one page per fragment of the list, in list order. A new adapter over the
 * same FragmentManager shows the new list's fragments, and notifyDataSetChanged follows changes
 * to the list.
 */
package com.mivoria.z1.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mivoria.z1.version5.weidget.BaseFragmentPagerAdapter;

import java.util.List;

public class MainActivityAdapter extends BaseFragmentPagerAdapter {

    public MainActivityAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
