// Stand-in for the Wi-Fi module vendor's smart-link SDK: a linker that sends the phone's Wi-Fi
// name and password to modules nearby and reports, through its listener, each module that joins
// the network, then the end of the search or its time-out.
package com.hiflying.smartlink;

import android.content.Context;

public interface ISmartLinker {

    void setOnSmartLinkListener(OnSmartLinkListener listener);

    /**
     * Starts a search that gives modules the network's name (ssid) and password.
     */
    void start(Context context, String password, String ssid) throws Exception;

    /** Ends a running search; the listener hears nothing more of it. */
    void stop();
}
