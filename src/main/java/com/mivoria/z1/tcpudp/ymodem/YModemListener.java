package com.mivoria.z1.tcpudp.ymodem;

/**
 * What a YModem transfer reports: a packet to send, progress, and the end.
 */
public interface YModemListener {
    void onDataReady(byte[] data);

    void onProgress(int currentSent, int total);

    void onSuccess();

    void onFailed(String reason);
}
