/*
 * How a TreeRecyclerAdapter shows its tree: SHOW_DEFAULT shows a group's children while the group
 * is open; SHOW_ALL shows every row of the tree, open or not (the home page's rooms with all
 * their devices and sub-devices).
 */
package com.mivoria.z1.fragment.scene.treerecyclerview.adpater;

public enum TreeRecyclerType {
    SHOW_DEFAULT,
    SHOW_ALL
}
