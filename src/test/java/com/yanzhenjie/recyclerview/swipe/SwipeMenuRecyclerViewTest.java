package com.yanzhenjie.recyclerview.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuRecyclerViewTest {

    /** The library puts each row inside its menu layout, and itemView then names that layout. */
    static class Row extends RecyclerView.ViewHolder {
        final TextView name;

        Row(TextView name) {
            super(name);
            this.name = name;
        }
    }

    static class Rows extends RecyclerView.Adapter<Row> {
        final List<String> names;

        Rows(List<String> names) {
            this.names = names;
        }

        @NonNull
        @Override
        public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new Row(row);
        }

        @Override
        public void onBindViewHolder(@NonNull Row holder, int position) {
            holder.name.setText(names.get(position));
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** Wired as the member and timer lists wire it, and wired again on every reload. */
    @Test
    public void menuAndRowTapsReachTheOldStyleListenersWhenSetAroundSetAdapter() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SwipeMenuRecyclerView list = new SwipeMenuRecyclerView(activity);
        activity.setContentView(list);
        List<String> tapped = new ArrayList<>();
        for (int load = 0; load < 2; load++) {
            list.setLayoutManager(new LinearLayoutManager(activity));
            SwipeMenuCreator creator = (leftMenu, rightMenu, viewType) -> rightMenu.addMenuItem(
                    new SwipeMenuItem(activity).setBackground(android.R.color.holo_red_light)
                            .setText(android.R.string.cancel).setTextColor(Color.WHITE)
                            .setWidth(120).setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
            list.setSwipeMenuCreator(creator);
            list.setSwipeMenuItemClickListener(menuBridge -> {
                menuBridge.closeMenu();
                tapped.add("menu " + menuBridge.getDirection() + " " + menuBridge.getAdapterPosition()
                        + " " + menuBridge.getPosition());
            });
            list.setAdapter(new Rows(Arrays.asList("a", "b", "c")));
            SwipeItemClickListener rowListener = (itemView, position) -> tapped.add("row " + position);
            list.setSwipeItemClickListener(rowListener);
        }
        layOut(list);

        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertNotNull(second);
        ((Row) second).name.performClick();
        ViewGroup rightMenu = second.itemView.findViewById(R.id.swipe_right);
        assertEquals(1, rightMenu.getChildCount());
        rightMenu.getChildAt(0).performClick();

        assertEquals(Arrays.asList("row 1", "menu " + SwipeMenuRecyclerView.RIGHT_DIRECTION + " 1 0"), tapped);
        assertEquals(-1, SwipeMenuRecyclerView.RIGHT_DIRECTION);
    }
}
