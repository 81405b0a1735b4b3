// Old-package face of the SwipeRecyclerView library: what a tap on a swipe menu button tells
// its listener (side, row, button), and a way to close the open menu.
package com.yanzhenjie.recyclerview.swipe;

public class SwipeMenuBridge {

    private final com.yanzhenjie.recyclerview.SwipeMenuBridge bridge;
    private final int adapterPosition;

    SwipeMenuBridge(com.yanzhenjie.recyclerview.SwipeMenuBridge bridge, int adapterPosition) {
        this.bridge = bridge;
        this.adapterPosition = adapterPosition;
    }

    /** SwipeMenuRecyclerView.LEFT_DIRECTION (1) or RIGHT_DIRECTION (-1). */
    public int getDirection() {
        return bridge.getDirection();
    }

    /** The row's position in the caller's adapter. */
    public int getAdapterPosition() {
        return adapterPosition;
    }

    /** The button's position within its menu. */
    public int getPosition() {
        return bridge.getPosition();
    }

    public void closeMenu() {
        bridge.closeMenu();
    }
}
