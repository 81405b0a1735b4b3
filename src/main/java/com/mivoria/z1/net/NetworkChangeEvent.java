package com.mivoria.z1.net;

/**
 * EventBus event: the network came up or went down.
 */
public class NetworkChangeEvent {
    private boolean connected;

    public NetworkChangeEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
