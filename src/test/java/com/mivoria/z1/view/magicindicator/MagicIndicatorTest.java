package com.mivoria.z1.view.magicindicator;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivoria.z1.view.magicindicator.buildins.UIUtil;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MagicIndicatorTest {

    private static final int SELECTED = 0xFF398DEE;
    private static final int NORMAL = 0xFF333333;

    /** Built as the device-state screens build their strip: a text title per page. */
    @Test
    public void titlesFollowThePagerAndATapTurnsIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> names = Arrays.asList("所有设备", "客厅", "主卧");
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return names.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        MagicIndicator magicIndicator = new MagicIndicator(activity);
        List<TextView> texts = new ArrayList<>();
        List<CommonPagerTitleView> titles = new ArrayList<>();
        CommonNavigator navigator = new CommonNavigator(activity);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return names.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView title = new CommonPagerTitleView(context);
                TextView text = new TextView(context);
                text.setText(names.get(index));
                title.setContentView(text);
                title.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int i, int totalCount) {
                        text.setTextColor(SELECTED);
                    }

                    @Override
                    public void onDeselected(int i, int totalCount) {
                        text.setTextColor(NORMAL);
                    }

                    @Override
                    public void onEnter(int i, int totalCount, float enterPercent, boolean leftToRight) {
                    }

                    @Override
                    public void onLeave(int i, int totalCount, float leavePercent, boolean leftToRight) {
                    }
                });
                title.setOnClickListener(v -> pager.setCurrentItem(index));
                texts.add(text);
                titles.add(title);
                return title;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(SELECTED);
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setXOffset(10);
                return indicator;
            }
        });
        magicIndicator.setNavigator(navigator);
        ViewPagerHelper.bind(magicIndicator, pager);
        activity.setContentView(magicIndicator);

        assertEquals(3, texts.size());
        assertEquals(SELECTED, texts.get(0).getCurrentTextColor());
        assertEquals(NORMAL, texts.get(1).getCurrentTextColor());

        titles.get(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(SELECTED, texts.get(2).getCurrentTextColor());
        assertEquals(NORMAL, texts.get(0).getCurrentTextColor());

        pager.setCurrentItem(1);
        assertEquals(SELECTED, texts.get(1).getCurrentTextColor());
        assertEquals(NORMAL, texts.get(2).getCurrentTextColor());
    }

    @Test
    public void dipToPxRoundsOnTheScreenDensity() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(2 * density), UIUtil.dip2px(activity, 2));
    }
}
