// Stand-in for the sticky-header library's OnGroupClickListener: hears taps on a group header.
package com.gavin.com.library.listener;

public interface OnGroupClickListener {
    /**
     * A header was tapped: position is the adapter position of the group's first item, id the id
     * of the header's view that was hit (the header's own id, View.NO_ID when it has none).
     */
    void onClick(int position, int id);
}
