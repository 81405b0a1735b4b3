/*
 * One row of the tree list: the data it shows, the group it belongs to, its depth (1 for the top
 * level), its layout and how it binds and answers a tap. BaseRecyclerAdapter shows it.
 */
package com.mivoria.z1.fragment.scene.treerecyclerview.item;

import com.mivoria.z1.fragment.scene.treerecyclerview.base.BaseRecyclerAdapter;
import com.mivoria.z1.fragment.scene.treerecyclerview.base.ViewHolder;

public abstract class TreeItem<D> {

    private D data;
    private TreeItemGroup parentItem;
    private int level;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    /** The group this item is a child of, or null at the top level. */
    public TreeItemGroup getParentItem() {
        return parentItem;
    }

    public void setParentItem(TreeItemGroup parentItem) {
        this.parentItem = parentItem;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** The layout the adapter inflates for this row. */
    public abstract int getLayoutId();

    /** Columns the row takes in a grid of spanCount columns: one by default. */
    public int getSpanSize(int spanCount) {
        return 1;
    }

    public abstract void onBindViewHolder(ViewHolder viewHolder, int position);

    /** A tap on the row; a plain item does nothing, subclasses report it to the listener. */
    public void onClick(ViewHolder viewHolder, BaseRecyclerAdapter.OnItemClickListener onItemClickListener, int layoutPosition) {
    }
}
