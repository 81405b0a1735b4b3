/*
 * Shows a tree as a flat list: the top-level items given to setDatas, each open group followed
 * by its children (every row, open or not, where a subclass shows all rows). Each row uses its
 * item's layout and binding; a tap goes to the item's onClick with the listener, and a group that
 * opened or closed there gets its children shown or hidden. A long press on a row that is not an
 * expandable group reports the same row data as a tap, to the long-click listener. A leaf row can
 * be dragged among the rows of its own group (onItemMove, from an ItemTouchHelper); when the drag
 * ends, the drag-complete listener gets the span of rows whose order changed and all rows. In a
 * GridLayoutManager each row takes its item's span size.
 */
package com.mivoria.z1.fragment.scene.treerecyclerview.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItem;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItemGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * Told of a tap on a row by the row's item: position is the tree level tapped, the strings
     * describe the device, parentBean and childBean are the device and the sub-device (empty
     * where the level has none).
     */
    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position, String ziId, int isOwner, String deviceVersion,
                         String deviceName, String addressId, String devicePosition, String id, String rid,
                         String deviceType, DeviceEntityV4.DataBean parentBean,
                         DeviceEntityV4.DataBean.DevicesBean childBean);
    }

    /**
     * Told of a long press on a row, with the same data as a tap; true if it used the press.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(ViewHolder holder, int position, String ziId, int isOwner, String deviceVersion,
                                String deviceName, String addressId, String devicePosition, String id, String rid,
                                String deviceType, DeviceEntityV4.DataBean parentBean,
                                DeviceEntityV4.DataBean.DevicesBean childBean);
    }

    /**
     * Told when a drag of a row ends having moved it: lastFromPosition to lastToPosition (from
     * the smaller) are the rows whose order changed, in their new order in totalList, which holds
     * every row shown.
     */
    public interface OnItemDragCompleteListener {
        void OnItemDragComplete(int lastFromPosition, int lastToPosition, List<TreeItem> totalList);
    }

    private static final OnItemClickListener NO_LISTENER = (holder, position, ziId, isOwner, deviceVersion,
            deviceName, addressId, devicePosition, id, rid, deviceType, parentBean, childBean) -> {
    };

    private final List<TreeItem> shown = new ArrayList<>();
    private OnItemClickListener onItemClickListener = NO_LISTENER;
    private OnItemLongClickListener onItemLongClickListener;
    private OnItemDragCompleteListener onItemDragCompleteListener;
    /** Where the row being dragged started and where it is now, or -1 when no drag moved one. */
    private int dragFrom = -1;
    private int dragTo = -1;

    public void setDatas(List<TreeItem> items) {
        shown.clear();
        if (items != null) {
            for (TreeItem item : items) {
                shown.add(item);
                shown.addAll(shownChildren(item));
            }
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener == null ? NO_LISTENER : onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemDragCompleteListener(OnItemDragCompleteListener onItemDragCompleteListener) {
        this.onItemDragCompleteListener = onItemDragCompleteListener;
    }

    /**
     * Whether every row is shown whatever its groups' state; then a tap on a group changes its
     * state but no rows come or go.
     */
    protected boolean showsAllRows() {
        return false;
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public int getItemViewType(int position) {
        return shown.get(position).getLayoutId();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(v -> onRowClick(holder));
        view.setOnLongClickListener(v -> onRowLongClick(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        shown.get(position).onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int span = shown.get(position).getSpanSize(grid.getSpanCount());
                    return Math.max(1, Math.min(span, grid.getSpanCount()));
                }
            });
        }
    }

    private void onRowClick(ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        TreeItem item = shown.get(position);
        boolean wasOpen = item instanceof TreeItemGroup && ((TreeItemGroup) item).isExpand();
        item.onClick(holder, onItemClickListener, holder.getLayoutPosition());
        if (!(item instanceof TreeItemGroup)) {
            return;
        }
        TreeItemGroup group = (TreeItemGroup) item;
        position = shown.indexOf(group);
        if (position < 0 || group.isExpand() == wasOpen || showsAllRows()) {
            return;
        }
        if (group.isExpand()) {
            List<TreeItem> children = shownChildren(group);
            shown.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
        } else {
            int count = 0;
            while (position + 1 + count < shown.size() && isUnder(shown.get(position + 1 + count), group)) {
                count++;
            }
            shown.subList(position + 1, position + 1 + count).clear();
            notifyItemRangeRemoved(position + 1, count);
        }
    }

    /**
     * A long press reports like a tap: the row's item fills in the listener's arguments. An
     * expandable group (a room) reports nothing, since its tap opens or closes it.
     */
    private boolean onRowLongClick(ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (onItemLongClickListener == null || position == RecyclerView.NO_POSITION) {
            return false;
        }
        TreeItem item = shown.get(position);
        if (item instanceof TreeItemGroup && ((TreeItemGroup) item).isCanExpand()) {
            return false;
        }
        final boolean[] used = new boolean[1];
        item.onClick(holder, (h, level, ziId, isOwner, deviceVersion, deviceName, addressId, devicePosition, id, rid,
                deviceType, parentBean, childBean) -> used[0] = onItemLongClickListener.onItemLongClick(h, level, ziId,
                isOwner, deviceVersion, deviceName, addressId, devicePosition, id, rid, deviceType, parentBean,
                childBean), holder.getLayoutPosition());
        return used[0];
    }

    /** Whether the row can be dragged: a leaf row, not a group. */
    public boolean canDrag(int position) {
        return position >= 0 && position < shown.size() && !(shown.get(position) instanceof TreeItemGroup);
    }

    /**
     * Moves the dragged row from one place to another among the rows of its own group (in the
     * list and in the group's children); false, and nothing moves, for any other target.
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (!canDrag(fromPosition) || !canDrag(toPosition) || fromPosition == toPosition) {
            return false;
        }
        TreeItem moving = shown.get(fromPosition);
        TreeItem target = shown.get(toPosition);
        TreeItemGroup group = moving.getParentItem();
        if (group != target.getParentItem()) {
            return false;
        }
        if (group != null) {
            List<TreeItem> children = group.getChildList();
            int to = children.indexOf(target);
            children.remove(moving);
            children.add(to, moving);
        }
        shown.remove(fromPosition);
        shown.add(toPosition, moving);
        if (dragFrom == -1) {
            dragFrom = fromPosition;
        }
        dragTo = toPosition;
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /** Ends a drag: tells the listener of the rows it reordered, if it moved any. */
    public void onItemDragComplete() {
        int from = dragFrom;
        int to = dragTo;
        dragFrom = -1;
        dragTo = -1;
        if (from == -1 || from == to || onItemDragCompleteListener == null) {
            return;
        }
        onItemDragCompleteListener.OnItemDragComplete(Math.min(from, to), Math.max(from, to), shown);
    }

    /**
     * The rows shown under an item: the children of an open group, and theirs if open; all of
     * them, open or not, when every row is shown.
     */
    private List<TreeItem> shownChildren(TreeItem item) {
        List<TreeItem> rows = new ArrayList<>();
        if (item instanceof TreeItemGroup && (showsAllRows() || ((TreeItemGroup) item).isExpand())) {
            for (Object child : ((TreeItemGroup) item).getChildList()) {
                rows.add((TreeItem) child);
                rows.addAll(shownChildren((TreeItem) child));
            }
        }
        return rows;
    }

    private static boolean isUnder(TreeItem item, TreeItemGroup group) {
        for (TreeItemGroup parent = item.getParentItem(); parent != null; parent = parent.getParentItem()) {
            if (parent == group) {
                return true;
            }
        }
        return false;
    }
}
