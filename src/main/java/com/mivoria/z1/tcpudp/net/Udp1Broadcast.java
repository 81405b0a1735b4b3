/*
 * Finds the modules that answer on the second scan port (the scene page scans 38899 with this
 * beside UdpBroadcast on 48899), bound on all local addresses. It works as UdpBroadcast does:
 * open() binds and starts receiving, each send(cmd) broadcasts the command (to the "broadcast"
 * setting, 255.255.255.255 by default) and opens a three-second window whose replies reach
 * onReceived as one batch on the receiver thread, and close() ends it.
 */
package com.mivoria.z1.tcpudp.net;

public abstract class Udp1Broadcast extends UdpBroadcast {

    public Udp1Broadcast(int port) {
        super(port, "");
    }
}
