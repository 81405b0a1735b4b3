// Old-package face of the SwipeRecyclerView library: told of a tap on a row.
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

public interface SwipeItemClickListener {

    void onItemClick(View itemView, int position);
}
