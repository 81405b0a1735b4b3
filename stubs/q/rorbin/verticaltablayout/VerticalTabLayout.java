// Stand-in for the VerticalTabLayout library: a scrolling column of tabs, one per page of a
// ViewPager, titled with the adapter's page titles. Tapping a tab turns the pager to its page,
// turning the pager marks its tab, and the tabs are made again when the adapter's data changes
// or when setupWithViewPager is called again (e.g. after a new adapter).
package q.rorbin.verticaltablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Builds plain TextView tabs, each 50dp tall, and marks the selected one only by fixed text and
 * background colours; it reads none of the custom attributes given in the layout XML, unlike the
 * VerticalTabLayout library, which takes styling such as the indicator colour and tab height from
 * those attributes.
 */
public class VerticalTabLayout extends ScrollView {

    private static final int SELECTED_TEXT = 0xFF398DEE;
    private static final int NORMAL_TEXT = 0xFF333333;
    private static final int SELECTED_BACKGROUND = 0xFFFFFFFF;
    private static final int NORMAL_BACKGROUND = 0xFFF5F5F5;

    private final LinearLayout tabs;
    private ViewPager viewPager;
    private PagerAdapter adapter;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            makeTabs();
        }

        @Override
        public void onInvalidated() {
            makeTabs();
        }
    };

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setVerticalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.VERTICAL);
        addView(tabs, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Makes one tab per page of the pager's current adapter and keeps tabs and pages in step. */
    public void setupWithViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        this.viewPager = viewPager;
        adapter = viewPager == null ? null : viewPager.getAdapter();
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
        }
        makeTabs();
    }

    private void makeTabs() {
        tabs.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setOnClickListener(v -> {
                select(position);
                if (viewPager != null && viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        if (count > 0) {
            select(viewPager == null ? 0 : Math.min(viewPager.getCurrentItem(), count - 1));
        }
    }

    private void select(int position) {
        if (position < 0 || position >= tabs.getChildCount()) {
            return;
        }
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            boolean on = i == position;
            tab.setSelected(on);
            tab.setTextColor(on ? SELECTED_TEXT : NORMAL_TEXT);
            tab.setBackgroundColor(on ? SELECTED_BACKGROUND : NORMAL_BACKGROUND);
        }
        final View tab = tabs.getChildAt(position);
        post(() -> {
            if (tab.getTop() < getScrollY() || tab.getBottom() > getScrollY() + getHeight()) {
                smoothScrollTo(0, tab.getTop());
            }
        });
    }
}
