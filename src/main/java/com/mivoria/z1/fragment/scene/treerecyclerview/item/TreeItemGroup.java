/*
 * A row of the tree list that holds child rows, made from its data by initChildList when the
 * data is set. A tap opens or closes it when it can expand (isCanExpand), and the adapter then
 * shows or hides the children. An expandable group takes a whole grid row.
 */
package com.mivoria.z1.fragment.scene.treerecyclerview.item;

import com.mivoria.z1.fragment.scene.treerecyclerview.base.BaseRecyclerAdapter;
import com.mivoria.z1.fragment.scene.treerecyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeItemGroup<D> extends TreeItem<D> {

    private boolean expand;
    private List<TreeItem> childList = new ArrayList<>();

    @Override
    public void setData(D data) {
        super.setData(data);
        List<TreeItem> children = initChildList(data);
        childList = children == null ? new ArrayList<>() : children;
    }

    /** Makes the child rows of the data, usually through ItemHelperFactory. */
    public abstract List<TreeItem> initChildList(D data);

    public List<TreeItem> getChildList() {
        return childList;
    }

    public boolean isCanExpand() {
        return true;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    @Override
    public int getSpanSize(int spanCount) {
        return isCanExpand() ? spanCount : 1;
    }

    /** Opens a closed group and closes an open one, if it can expand. */
    @Override
    public void onClick(ViewHolder viewHolder, BaseRecyclerAdapter.OnItemClickListener onItemClickListener, int layoutPosition) {
        if (isCanExpand()) {
            expand = !expand;
        }
    }
}
