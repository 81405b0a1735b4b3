/*
 * Which rows a TreeRecyclerAdapter shows: SHOW_EXPAND the children of the groups that are open,
 * as BaseRecyclerAdapter does; SHOW_ALL every row of the tree, the groups that can open starting
 * open.
 */
package com.mivoria.z1.fragment.scene.treerecyclerview.adpater;

public enum TreeRecyclerType {
    SHOW_EXPAND,
    SHOW_ALL
}
