// Stand-in for the ConvenientBanner library's page holder: a banner asks it for a page view
// once, then asks it to show the data for each position.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
