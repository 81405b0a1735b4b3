// Old-package face of the SwipeRecyclerView library: a RecyclerView whose rows slide open on
// side menus, all done by com.yanzhenjie.recyclerview.SwipeRecyclerView. The old API let the
// menu creator and the listeners be set before or after setAdapter, where the new one takes
// them only before: this class gives the new one, at each setAdapter, hooks that call whatever
// creator and listeners are set at that time. LEFT_DIRECTION and RIGHT_DIRECTION come from it.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class SwipeMenuRecyclerView extends SwipeRecyclerView {

    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuItemClickListener;
    private SwipeItemClickListener itemClickListener;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    public void setSwipeItemClickListener(SwipeItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // drops the wrapper of the previous adapter, so that the hooks can be given again
        super.setAdapter(null);
        if (adapter != null) {
            super.setSwipeMenuCreator((leftMenu, rightMenu, viewType) -> {
                if (menuCreator != null) {
                    menuCreator.onCreateMenu(new SwipeMenu(leftMenu), new SwipeMenu(rightMenu), viewType);
                }
            });
            super.setOnItemMenuClickListener((menuBridge, adapterPosition) -> {
                if (menuItemClickListener != null) {
                    menuItemClickListener.onItemClick(new SwipeMenuBridge(menuBridge, adapterPosition));
                }
            });
            super.setOnItemClickListener((itemView, position) -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(itemView, position);
                }
            });
        }
        super.setAdapter(adapter);
    }
}
