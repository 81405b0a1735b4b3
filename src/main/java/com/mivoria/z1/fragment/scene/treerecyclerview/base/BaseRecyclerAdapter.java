/*
 * Shows a tree as a flat list: the top-level items given to setDatas, each open group followed
 * by its children. Each row uses its item's layout and binding; a tap goes to the item's
 * onClick with the listener, and a group that opened or closed there gets its children shown
 * or hidden. In a GridLayoutManager each row takes its item's span size.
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

    private static final OnItemClickListener NO_LISTENER = (holder, position, ziId, isOwner, deviceVersion,
            deviceName, addressId, devicePosition, id, rid, deviceType, parentBean, childBean) -> {
    };

    private final List<TreeItem> shown = new ArrayList<>();
    private OnItemClickListener onItemClickListener = NO_LISTENER;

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

    /** The rows shown under an item: the children of an open group, and theirs if open. */
    private static List<TreeItem> openChildren(TreeItem item) {
        List<TreeItem> rows = new ArrayList<>();
        if (item instanceof TreeItemGroup && ((TreeItemGroup) item).isExpand()) {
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
