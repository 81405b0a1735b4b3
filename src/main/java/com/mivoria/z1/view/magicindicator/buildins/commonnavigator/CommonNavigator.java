/*
 * The tab strip's content: a horizontally scrolling row of the titles that its
 * CommonNavigatorAdapter makes, with the adapter's indicator drawn over them. It tells the
 * titles which one is selected, tells the indicator where the titles are, and keeps the
 * selected title in view. A MagicIndicator passes the pager's events to it.
 */
package com.mivoria.z1.view.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.mivoria.z1.view.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Views nest as scrollView, then content, a FrameLayout, then titleContainer with the indicator
 * laid over it, so the indicator scrolls with the titles and shares their coordinates.
 */
public class CommonNavigator extends FrameLayout {

    private final HorizontalScrollView scrollView;
    private final FrameLayout content;
    private final LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    /**
     * -1 means no title is selected yet; it makes the first onPageSelected after setAdapter count
     * as a change.
     */
    private int selected = -1;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the content to at least the strip's width, so the indicator
        // layer covers the whole strip even when the titles are narrower.
        scrollView.setFillViewport(true);
        content = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Makes the titles and the indicator; the first title starts selected. */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        // Old titles and indicator are removed first so that a second call does not stack views,
        // and selected is reset so onPageSelected(0) below selects anew.
        titleContainer.removeAllViews();
        titles.clear();
        if (indicator instanceof View) {
            content.removeView((View) indicator);
        }
        indicator = null;
        selected = -1;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            titles.add(title);
            // A title that is not a View still gets the callbacks through the titles list but
            // takes no place in the row.
            if (title instanceof View) {
                titleContainer.addView((View) title, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            // Added after titleContainer in the same FrameLayout, so it is drawn over the titles.
            content.addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Every title starts in its unselected look before the first one is selected; with no
        // titles, onPageSelected(0) returns at once.
        for (int i = 0; i < count; i++) {
            titles.get(i).onDeselected(i, count);
        }
        onPageSelected(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator != null) {
            // Title bounds exist only after layout, so they are handed to the indicator here,
            // again on every layout pass.
            indicator.onPositionDataProvide(positions());
        }
        scrollToSelected();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titles.size();
        // The pager reports the page on the left of the drag, with offset 0 to 1: that title
        // leaves and the next one enters by the same fraction; the last page has no next.
        // leftToRight is always passed as true.
        if (position >= 0 && position < count) {
            titles.get(position).onLeave(position, count, positionOffset, true);
            if (position + 1 < count) {
                titles.get(position + 1).onEnter(position + 1, count, positionOffset, true);
            }
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        int count = titles.size();
        if (position < 0 || position >= count) {
            return;
        }
        // Selecting the current page again does not notify the titles, but the indicator and the
        // scroll are still updated.
        if (position != selected) {
            if (selected >= 0 && selected < count) {
                titles.get(selected).onDeselected(selected, count);
            }
            selected = position;
            titles.get(position).onSelected(position, count);
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        scrollToSelected();
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    private List<PositionData> positions() {
        List<PositionData> list = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.left = title.getLeft();
            data.right = title.getRight();
            data.contentLeft = data.left;
            data.contentRight = data.right;
            // The title's first child gives the content bounds, moved by the title's left into the
            // row's coordinates; e.g. title left 100 and child 20 to 80 give content 120 to 180.
            if (title instanceof ViewGroup && ((ViewGroup) title).getChildCount() > 0) {
                View inner = ((ViewGroup) title).getChildAt(0);
                data.contentLeft = data.left + inner.getLeft();
                data.contentRight = data.left + inner.getRight();
            }
            list.add(data);
        }
        return list;
    }

    private void scrollToSelected() {
        if (selected < 0 || selected >= titleContainer.getChildCount()) {
            return;
        }
        View title = titleContainer.getChildAt(selected);
        // Scrolls so the selected title's centre meets the strip's centre; e.g. left 300, width
        // 100, strip 400 gives 350 - 200 = 150. A negative target, near the start of the row,
        // becomes 0.
        int target = title.getLeft() + title.getWidth() / 2 - scrollView.getWidth() / 2;
        scrollView.smoothScrollTo(Math.max(0, target), 0);
    }
}
