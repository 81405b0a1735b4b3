// Old-package face of the SwipeRecyclerView library: told of a tap on a swipe menu button.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {

    void onItemClick(SwipeMenuBridge menuBridge);
}
