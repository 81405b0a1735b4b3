// Old-package face of the SwipeRecyclerView library (com.yanzhenjie.recyclerview:x does the
// work): makes the left and right swipe menus of a row of the given view type.
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
