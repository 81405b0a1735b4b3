/*
 * Lets the rows of a tree list be dragged in any direction (the list is a grid) among the rows of
 * their own group, once the screen starts the drag itself (ItemTouchHelper.startDrag on a long
 * press); rows are not swiped away. Each step of the drag moves the row in the adapter, and the
 * drag's end tells the adapter so, which reports the reordered rows.
 */
package com.mivoria.z1.fragment.scene.treerecyclerview.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.fragment.scene.treerecyclerview.base.BaseRecyclerAdapter;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final BaseRecyclerAdapter adapter;

    public ItemTouchHelperCallback(BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        adapter.onItemDragEnd();
    }
}
