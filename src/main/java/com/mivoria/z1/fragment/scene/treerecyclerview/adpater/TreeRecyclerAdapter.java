/*
 * The tree list of the home page (rooms, their devices, the devices' sub-devices) as a flat list,
 * with the rows chosen by its type: SHOW_EXPAND shows the children of open groups only; SHOW_ALL
 * (set before setDatas) opens every group that can open, and also shows the rows under groups
 * that cannot (a device's sub-devices), so a room's tap hides or shows all that is in it.
 */
package com.mivoria.z1.fragment.scene.treerecyclerview.adpater;

import com.mivoria.z1.fragment.scene.treerecyclerview.base.BaseRecyclerAdapter;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItem;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItemGroup;

import java.util.List;

public class TreeRecyclerAdapter extends BaseRecyclerAdapter {
    private TreeRecyclerType type = TreeRecyclerType.SHOW_EXPAND;

    public void setType(TreeRecyclerType type) {
        this.type = type == null ? TreeRecyclerType.SHOW_EXPAND : type;
    }

    @Override
    public void setDatas(List<TreeItem> items) {
        if (type == TreeRecyclerType.SHOW_ALL && items != null) {
            for (TreeItem item : items) {
                open(item);
            }
        }
        super.setDatas(items);
    }

    @Override
    protected boolean showsChildren(TreeItemGroup group) {
        if (type == TreeRecyclerType.SHOW_ALL && !group.isCanExpand()) {
            return true;
        }
        return super.showsChildren(group);
    }

    private static void open(TreeItem item) {
        if (!(item instanceof TreeItemGroup)) {
            return;
        }
        TreeItemGroup group = (TreeItemGroup) item;
        if (group.isCanExpand()) {
            group.setExpand(true);
        }
        for (Object child : group.getChildList()) {
            open((TreeItem) child);
        }
    }
}
