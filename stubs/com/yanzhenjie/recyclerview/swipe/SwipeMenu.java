// Old-package face of the SwipeRecyclerView library: one side's menu of a row, handing the
// items added to it on to com.yanzhenjie.recyclerview.SwipeMenu, which shows them.
package com.yanzhenjie.recyclerview.swipe;

public class SwipeMenu {

    private final com.yanzhenjie.recyclerview.SwipeMenu menu;

    SwipeMenu(com.yanzhenjie.recyclerview.SwipeMenu menu) {
        this.menu = menu;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menu.addMenuItem(item);
    }
}
