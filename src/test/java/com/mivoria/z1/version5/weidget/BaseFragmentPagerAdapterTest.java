package com.mivoria.z1.version5.weidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mivoria.z1.version4.fragment.ScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentPagerAdapterTest {

    @Test
    public void showsTheListsFragmentsAndANewListReplacesThem() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScrollViewPager pager = new ScrollViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);

        List<Fragment> first = new ArrayList<>(Arrays.asList(new Fragment(), new Fragment()));
        pager.setScanScroll(true);
        pager.setAdapter(new BaseFragmentPagerAdapter(activity.getSupportFragmentManager(), first));
        pager.setOffscreenPageLimit(first.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.get(0).isResumed());
        assertTrue(first.get(1).isResumed());

        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());

        // A new adapter over the same manager shows the new fragments, not the old ones.
        List<Fragment> second = new ArrayList<>(Arrays.asList(new Fragment(), new Fragment()));
        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(activity.getSupportFragmentManager(), second);
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.get(0).isAdded());
        assertSame(second.get(0), adapter.getItem(0));

        // A fragment taken out of the list leaves the pager at notifyDataSetChanged.
        Fragment gone = second.remove(1);
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());
        assertTrue(gone.isDetached() || !gone.isAdded());
    }

    @Test
    public void swipingCanBeSwitchedOff() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScrollViewPager pager = new ScrollViewPager(activity);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        pager.setScanScroll(false);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        down.recycle();
    }
}
