package com.mivoria.z1.tcpudp;

/**
 * Marks who takes the data a gateway sends during a firmware upgrade.
 */
public interface INettyReadDataListener {
}
