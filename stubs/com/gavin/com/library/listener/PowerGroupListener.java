// Stand-in for the sticky-header library's PowerGroupListener: tells a sticky-header decoration
// which group an adapter position belongs to and which view to draw as that group's header.
package com.gavin.com.library.listener;

import android.view.View;

public interface PowerGroupListener {
    /**
     * The name of the group at an adapter position; neighbouring positions with the same name
     * share one header, and null means no group (no header).
     */
    String getGroupName(int position);

    /**
     * The view drawn as the header of the group that starts at a position, or null for none.
     */
    View getGroupView(int position);
}
