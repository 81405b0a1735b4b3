package q.rorbin.verticaltablayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerticalTabLayoutTest {

    /** Pages of plain views titled as the floor screens title them. */
    static class FloorAdapter extends PagerAdapter {
        final List<String> floors = new ArrayList<>();

        @Override
        public int getCount() {
            return floors.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return floors.get(position) + "层";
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
    }

    private static TextView tab(VerticalTabLayout layout, int index) {
        return (TextView) ((ViewGroup) layout.getChildAt(0)).getChildAt(index);
    }

    private static int tabCount(VerticalTabLayout layout) {
        return ((ViewGroup) layout.getChildAt(0)).getChildCount();
    }

    @Test
    public void tabsFollowThePagerAndTurnIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        FloorAdapter adapter = new FloorAdapter();
        adapter.floors.addAll(Arrays.asList("1", "2", "3"));
        pager.setAdapter(adapter);
        VerticalTabLayout tabs = new VerticalTabLayout(activity);
        tabs.setupWithViewPager(pager);

        assertEquals(3, tabCount(tabs));
        assertEquals("2层", tab(tabs, 1).getText().toString());
        assertTrue(tab(tabs, 0).isSelected());

        tab(tabs, 2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tab(tabs, 2).isSelected());
        assertFalse(tab(tabs, 0).isSelected());

        pager.setCurrentItem(1);
        assertTrue(tab(tabs, 1).isSelected());
        assertFalse(tab(tabs, 2).isSelected());

        adapter.floors.add("4");
        adapter.notifyDataSetChanged();
        assertEquals(4, tabCount(tabs));
        assertEquals("4层", tab(tabs, 3).getText().toString());

        FloorAdapter other = new FloorAdapter();
        other.floors.add("-1");
        pager.setAdapter(other);
        tabs.setupWithViewPager(pager);
        assertEquals(1, tabCount(tabs));
        adapter.floors.add("5");
        adapter.notifyDataSetChanged();
        assertEquals("the old adapter no longer drives the tabs", 1, tabCount(tabs));
    }
}
