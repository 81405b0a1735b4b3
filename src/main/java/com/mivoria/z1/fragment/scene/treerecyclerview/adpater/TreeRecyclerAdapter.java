/*
 * The tree list of the home page (rooms, their devices, the devices' sub-devices) on the base
 * adapter, shown as its type says (setType before setDatas). Taps, long presses and drags of its
 * rows go to the listeners as BaseRecyclerAdapter describes; ItemTouchHelperCallback drives the
 * drags.
 */
package com.mivoria.z1.fragment.scene.treerecyclerview.adpater;

import com.mivoria.z1.fragment.scene.treerecyclerview.base.BaseRecyclerAdapter;

public class TreeRecyclerAdapter extends BaseRecyclerAdapter {
    private TreeRecyclerType type = TreeRecyclerType.SHOW_DEFAULT;

    public void setType(TreeRecyclerType type) {
        this.type = type == null ? TreeRecyclerType.SHOW_DEFAULT : type;
    }

    @Override
    protected boolean showsAllRows() {
        return type == TreeRecyclerType.SHOW_ALL;
    }
}
