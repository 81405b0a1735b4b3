// Stand-in for the ConvenientBanner library's page click listener: hears the position of the page
// tapped.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
