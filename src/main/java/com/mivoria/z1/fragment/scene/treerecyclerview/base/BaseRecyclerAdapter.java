/*
 * Shows a tree as a flat list: the top-level items given to setDatas, each open group followed
 * by its children. Each row uses its item's layout and binding; a tap goes to the item's
 * onClick with the listener, and a group that opened or closed there gets its children shown
 * or hidden. In a GridLayoutManager each row takes its item's span size. A long press on a row
 * that belongs to a device (the device's own row or one of its sub-devices) is reported to the
 * long-click listener with the same values a tap on it reports. While a row is dragged
 * (ItemTouchHelperCallback), onItemMove moves it among the rows of its own group, and
 * onItemDragEnd tells the drag-complete listener which rows the drag reordered.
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
     * Told of a long press on a row with the values a tap reports (position is the tree level);
     * true if it used the press.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(ViewHolder holder, int position, String ziId, int isOwner, String deviceVersion,
                                String deviceName, String addressId, String devicePosition, String id, String rid,
                                String deviceType, DeviceEntityV4.DataBean parentBean,
                                DeviceEntityV4.DataBean.DevicesBean childBean);
    }

    /**
     * Told when a drag that moved rows ends: the first and the last adapter position of the rows
     * it reordered (lower first, whichever way the row went) and all the rows now shown.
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
    /** Where the row being dragged started and where it is now, -1 while nothing is dragged. */
    private int dragFrom = -1;
    private int dragTo = -1;

    public void setDatas(List<TreeItem> items) {
        shown.clear();
        if (items != null) {
            for (TreeItem item : items) {
                shown.add(item);
                shown.addAll(openChildren(item));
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
     * Whether the rows under a group are shown: those of an open group. Subclasses may show
     * more.
     */
    protected boolean showsChildren(TreeItemGroup group) {
        return group.isExpand();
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
        if (position < 0 || group.isExpand() == wasOpen) {
            return;
        }
        if (group.isExpand()) {
            List<TreeItem> children = openChildren(group);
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

    private boolean onRowLongClick(ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (onItemLongClickListener == null || position == RecyclerView.NO_POSITION) {
            return false;
        }
        TreeItem item = shown.get(position);
        DeviceEntityV4.DataBean device = null;
        for (TreeItem at = item; at != null && device == null; at = at.getParentItem()) {
            if (at.getData() instanceof DeviceEntityV4.DataBean) {
                device = (DeviceEntityV4.DataBean) at.getData();
            }
        }
        if (device == null) {
            return false;
        }
        DeviceEntityV4.DataBean.DevicesBean child = item.getData() instanceof DeviceEntityV4.DataBean.DevicesBean
                ? (DeviceEntityV4.DataBean.DevicesBean) item.getData() : new DeviceEntityV4.DataBean.DevicesBean();
        return onItemLongClickListener.onItemLongClick(holder, item.getLevel(), device.getZiId(), 1, device.getDeviceModel(),
                device.getName(), device.getAddressId(), device.getAddressName(), child.getId() == null ? "" : child.getId(), "",
                child.getDeviceType() == null ? "" : child.getDeviceType(), device, child);
    }

    /**
     * Moves the dragged row from one adapter position to another if both rows are plain rows of
     * the same group; whether it moved.
     */
    public boolean onItemMove(int from, int to) {
        if (from < 0 || to < 0 || from >= shown.size() || to >= shown.size() || from == to) {
            return false;
        }
        TreeItem moving = shown.get(from);
        TreeItem target = shown.get(to);
        TreeItemGroup parent = moving.getParentItem();
        if (moving instanceof TreeItemGroup || target instanceof TreeItemGroup || parent == null
                || target.getParentItem() != parent) {
            return false;
        }
        shown.remove(from);
        shown.add(to, moving);
        List<TreeItem> siblings = parent.getChildList();
        int targetIndex = siblings.indexOf(target);
        siblings.remove(moving);
        siblings.add(targetIndex, moving);
        notifyItemMoved(from, to);
        if (dragFrom < 0) {
            dragFrom = from;
        }
        dragTo = to;
        return true;
    }

    /** The drag has ended: the listener hears of the rows it reordered, if any. */
    public void onItemDragEnd() {
        int from = dragFrom;
        int to = dragTo;
        dragFrom = -1;
        dragTo = -1;
        if (from < 0 || from == to || onItemDragCompleteListener == null) {
            return;
        }
        onItemDragCompleteListener.OnItemDragComplete(Math.min(from, to), Math.max(from, to), shown);
    }

    /** The rows shown under an item: the children of a group that shows them, and theirs. */
    private List<TreeItem> openChildren(TreeItem item) {
        List<TreeItem> rows = new ArrayList<>();
        if (item instanceof TreeItemGroup && showsChildren((TreeItemGroup) item)) {
            for (Object child : ((TreeItemGroup) item).getChildList()) {
                rows.add((TreeItem) child);
                rows.addAll(openChildren((TreeItem) child));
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
