package com.mivoria.z1.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreRecyclerViewTest {
    private int count = 30;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    };

    @Test
    public void reachingTheEndAsksOnceForTheNextPage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LoadMoreRecyclerView list = new LoadMoreRecyclerView(activity);
        list.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(activity));
        list.setAdapter(adapter);
        int[] loads = {0};
        list.setOnLoadDataListener(() -> loads[0]++);
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        layout(list);

        list.scrollBy(0, 1000);
        assertEquals(0, loads[0]);
        list.scrollBy(0, 100000);
        assertEquals(1, loads[0]);
        list.scrollBy(0, 100);
        assertEquals(1, loads[0]);

        // A page comes in: the list can scroll on, and the next end asks again.
        count = 60;
        adapter.notifyDataSetChanged();
        layout(list);
        list.scrollBy(0, 100000);
        assertEquals(2, loads[0]);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
