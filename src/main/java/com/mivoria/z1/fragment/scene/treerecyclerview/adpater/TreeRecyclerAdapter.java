/*
 * The tree list of the home page (rooms, their devices, the devices' sub-devices) on the base
 * adapter, shown as its type says (setType before or after setDatas). Taps, long presses and
 * drags of its rows go to the listeners as BaseRecyclerAdapter describes; ItemTouchHelperCallback
 * drives the drags.
 */
package com.mivoria.z1.fragment.scene.treerecyclerview.adpater;

import com.mivoria.z1.fragment.scene.treerecyclerview.base.BaseRecyclerAdapter;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItem;

import java.util.ArrayList;
import java.util.List;

public class TreeRecyclerAdapter extends BaseRecyclerAdapter {
    private TreeRecyclerType type = TreeRecyclerType.SHOW_DEFAULT;
    private final List<TreeItem> roots = new ArrayList<>();

    public void setType(TreeRecyclerType type) {
        TreeRecyclerType newType = type == null ? TreeRecyclerType.SHOW_DEFAULT : type;
        if (newType == this.type) {
            return;
        }
        this.type = newType;
        if (!roots.isEmpty()) {
            super.setDatas(new ArrayList<>(roots));
        }
    }

    @Override
    public void setDatas(List<TreeItem> items) {
        roots.clear();
        if (items != null) {
            roots.addAll(items);
        }
        super.setDatas(items);
    }

    @Override
    protected boolean showsAllRows() {
        return type == TreeRecyclerType.SHOW_ALL;
    }
}
