/*
 * Makes tree rows from data: one item of the given class (public, with a no-argument
 * constructor) per entry, under the given group (null at the top) at the given depth. A group's
 * own children are made when its data is set.
 */
package com.mivoria.z1.fragment.scene.treerecyclerview.factory;

import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItem;
import com.mivoria.z1.fragment.scene.treerecyclerview.item.TreeItemGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemHelperFactory {

    @SuppressWarnings("unchecked")
    public static List<TreeItem> createTreeItemList(List<?> list, Class<? extends TreeItem> itemClass, TreeItemGroup treeItemGroup, int level) {
        List<TreeItem> items = new ArrayList<>();
        if (list == null) {
            return items;
        }
        for (Object data : list) {
            TreeItem item;
            try {
                item = itemClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make a " + itemClass.getName(), e);
            }
            item.setParentItem(treeItemGroup);
            item.setLevel(level);
            item.setData(data);
            items.add(item);
        }
        return items;
    }
}
