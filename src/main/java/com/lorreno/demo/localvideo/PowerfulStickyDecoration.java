/*
 * Group headers for a RecyclerView list or grid. The PowerGroupListener names the group of each
 * adapter position (neighbours with the same name form one group, null is no group) and gives
 * the view drawn as a group's header. Each group gets a band of the group height above its first
 * row, filled with the group background and the header view; the header of the group at the top
 * of the list stays pinned at the top while its items scroll under it, and is pushed up by the
 * next group when that group's header arrives. Rows inside a group are set apart by the divide
 * height. A tap on a header goes to the OnGroupClickListener with the position of the group's
 * first item and the id of the header view that was hit. With a GridLayoutManager, resetSpan
 * makes the last item of each group fill its row, so that every group starts on a row of its
 * own. With the cache on, each group's header view is asked for once and kept.
 */
package com.lorreno.demo.localvideo;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.listener.OnGroupClickListener;
import com.gavin.com.library.listener.PowerGroupListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerfulStickyDecoration extends RecyclerView.ItemDecoration {
    private final PowerGroupListener groupListener;
    private int groupHeight = 120;
    private int divideHeight = 1;
    private int divideColor = 0xffe3e3e3;
    private int groupBackground = 0xffffffff;
    private boolean cacheEnable;
    private OnGroupClickListener onGroupClickListener;

    private final Paint paint = new Paint();
    /** Header views by the position of their group's first item, when the cache is on. */
    private final Map<Integer, View> headerCache = new HashMap<>();
    /** The headers drawn last, for telling which one a tap hits. */
    private final List<DrawnHeader> drawnHeaders = new ArrayList<>();
    private RecyclerView touchTarget;

    private static class DrawnHeader {
        final Rect rect;
        final int position;
        final View view;

        DrawnHeader(Rect rect, int position, View view) {
            this.rect = rect;
            this.position = position;
            this.view = view;
        }
    }

    private PowerfulStickyDecoration(PowerGroupListener groupListener) {
        this.groupListener = groupListener;
    }

    public static class Builder {
        private final PowerfulStickyDecoration decoration;

        private Builder(PowerGroupListener listener) {
            decoration = new PowerfulStickyDecoration(listener);
        }

        public static Builder init(PowerGroupListener listener) {
            return new Builder(listener);
        }

        public Builder setCacheEnable(boolean cacheEnable) {
            decoration.cacheEnable = cacheEnable;
            return this;
        }

        /**
         * Makes the last item of each group fill the rest of its row, so the next group starts
         * on a new row under its own header.
         */
        public Builder resetSpan(RecyclerView recyclerView, GridLayoutManager layoutManager) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int spanCount = layoutManager.getSpanCount();
                    if (decoration.isLastInGroup(position)) {
                        return spanCount - decoration.indexInGroup(position) % spanCount;
                    }
                    return 1;
                }
            });
            decoration.listenForTaps(recyclerView);
            return this;
        }

        /** The height of a header, in pixels. */
        public Builder setGroupHeight(int groupHeight) {
            decoration.groupHeight = groupHeight;
            return this;
        }

        /** The space between two rows of a group, in pixels. */
        public Builder setDivideHeight(int divideHeight) {
            decoration.divideHeight = divideHeight;
            return this;
        }

        public Builder setGroupBackground(int color) {
            decoration.groupBackground = color;
            return this;
        }

        public Builder setOnClickListener(OnGroupClickListener listener) {
            decoration.onGroupClickListener = listener;
            return this;
        }

        public PowerfulStickyDecoration build() {
            return decoration;
        }
    }

    private String groupName(int position) {
        return position < 0 ? null : groupListener.getGroupName(position);
    }

    private boolean isFirstInGroup(int position) {
        String name = groupName(position);
        return name != null && (position == 0 || !name.equals(groupName(position - 1)));
    }

    private boolean isLastInGroup(int position) {
        String name = groupName(position);
        return name == null || !name.equals(groupName(position + 1));
    }

    /** The position of the first item of the group that a position is in. */
    private int groupStart(int position) {
        String name = groupName(position);
        int start = position;
        while (name != null && start > 0 && name.equals(groupName(start - 1))) {
            start--;
        }
        return start;
    }

    private int indexInGroup(int position) {
        return position - groupStart(position);
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || groupName(position) == null) {
            return;
        }
        if (indexInGroup(position) < spanCount(parent)) {
            outRect.top = groupHeight;
        } else {
            outRect.top = divideHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divideHeight <= 0) {
            return;
        }
        int spanCount = spanCount(parent);
        paint.setColor(divideColor);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || groupName(position) == null
                    || indexInGroup(position) < spanCount) {
                continue;
            }
            c.drawRect(child.getLeft(), child.getTop() - divideHeight, child.getRight(), child.getTop(), paint);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        listenForTaps(parent);
        drawnHeaders.clear();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int listTop = parent.getPaddingTop();

        // The visible groups in order, each with the top of its first visible item and the
        // bottom of its last.
        List<int[]> groups = new ArrayList<>();
        String current = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            String name = groupName(position);
            if (name == null) {
                current = null;
                continue;
            }
            if (!name.equals(current) || isFirstInGroup(position)) {
                current = name;
                groups.add(new int[]{groupStart(position), child.getTop(), child.getBottom()});
            } else {
                int[] group = groups.get(groups.size() - 1);
                group[1] = Math.min(group[1], child.getTop());
                group[2] = Math.max(group[2], child.getBottom());
            }
        }

        c.save();
        c.clipRect(left, listTop, right, parent.getHeight() - parent.getPaddingBottom());
        for (int g = 0; g < groups.size(); g++) {
            int[] group = groups.get(g);
            int top = group[1] - groupHeight;
            if (g == 0) {
                // Pinned at the top, and pushed up by the end of its group.
                top = Math.max(top, listTop);
                top = Math.min(top, group[2] - groupHeight);
            }
            drawHeader(c, group[0], left, top, right);
        }
        c.restore();
    }

    private void drawHeader(Canvas c, int position, int left, int top, int right) {
        int bottom = top + groupHeight;
        paint.setColor(groupBackground);
        c.drawRect(left, top, right, bottom, paint);
        View header = headerView(position);
        if (header != null) {
            int width = right - left;
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, groupHeight));
            }
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(groupHeight, View.MeasureSpec.EXACTLY));
            header.layout(0, 0, width, groupHeight);
            c.save();
            c.translate(left, top);
            header.draw(c);
            c.restore();
        }
        drawnHeaders.add(new DrawnHeader(new Rect(left, top, right, bottom), position, header));
    }

    private View headerView(int position) {
        if (!cacheEnable) {
            return groupListener.getGroupView(position);
        }
        View view = headerCache.get(position);
        if (view == null) {
            view = groupListener.getGroupView(position);
            if (view != null) {
                headerCache.put(position, view);
            }
        }
        return view;
    }

    /**
     * Watches the list for taps on the drawn headers: a press and release on the same header,
     * without a drag, reports that header and is kept from the item under it; drags scroll the
     * list as usual.
     */
    private void listenForTaps(RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView == touchTarget) {
            return;
        }
        touchTarget = recyclerView;
        int slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private DrawnHeader pressed;
            private float downX;
            private float downY;

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = headerAt((int) e.getX(), (int) e.getY());
                        downX = e.getX();
                        downY = e.getY();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(e.getX() - downX) > slop || Math.abs(e.getY() - downY) > slop) {
                            pressed = null;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        DrawnHeader released = headerAt((int) e.getX(), (int) e.getY());
                        DrawnHeader hit = pressed;
                        pressed = null;
                        if (hit != null && released != null && hit.position == released.position) {
                            if (onGroupClickListener != null) {
                                onGroupClickListener.onClick(hit.position, viewIdAt(hit,
                                        (int) e.getX() - hit.rect.left, (int) e.getY() - hit.rect.top));
                            }
                            return true;
                        }
                        return false;
                    default:
                        pressed = null;
                        return false;
                }
            }
        });
    }

    private DrawnHeader headerAt(int x, int y) {
        // Later headers are drawn over earlier ones.
        for (int i = drawnHeaders.size() - 1; i >= 0; i--) {
            if (drawnHeaders.get(i).rect.contains(x, y)) {
                return drawnHeaders.get(i);
            }
        }
        return null;
    }

    private static int viewIdAt(DrawnHeader header, int x, int y) {
        if (header.view == null) {
            return View.NO_ID;
        }
        View hit = deepestWithId(header.view, x, y);
        return hit != null ? hit.getId() : header.view.getId();
    }

    /** The innermost visible view with an id under a point given in the view's own coordinates. */
    private static View deepestWithId(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    View hit = deepestWithId(child, x - child.getLeft(), y - child.getTop());
                    if (hit != null) {
                        return hit;
                    }
                }
            }
        }
        return view.getId() != View.NO_ID ? view : null;
    }
}
