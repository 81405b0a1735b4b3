// Stand-in for the hub's infrared library's receive buffer: the bytes of one infrared frame as
// they come in (RxBuf), how many have come (wRxPos), how long the frame is (wRxLen, 0 while not
// known) and whether it is complete (RxDone 1).
package com.ds.remote;

public class tagSerialPortRx {
    public byte[] RxBuf = new byte[512];
    public int wRxLen;
    public int wRxPos;
    public int RxDone;
}
