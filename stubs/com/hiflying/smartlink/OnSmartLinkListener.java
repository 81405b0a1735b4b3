// Stand-in for the Wi-Fi module vendor's smart-link SDK: hears how a search goes.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {

    /** A module joined the network. */
    void onLinked(SmartLinkedModule module);

    /** The search ended with every module that was asked for linked. */
    void onCompleted();

    /** The search ran out of time. */
    void onTimeOut();
}
