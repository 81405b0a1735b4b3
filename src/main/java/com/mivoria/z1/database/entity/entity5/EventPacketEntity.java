package com.mivoria.z1.database.entity.entity5;

import java.net.DatagramPacket;
import java.util.List;

/**
 * EventBus event: the replies that gateways on the LAN sent to a UDP scan, as received.
 */
public class EventPacketEntity {
    private List<DatagramPacket> packets;

    public EventPacketEntity(List<DatagramPacket> packets) {
        this.packets = packets;
    }

    public List<DatagramPacket> getPackets() {
        return packets;
    }
}
