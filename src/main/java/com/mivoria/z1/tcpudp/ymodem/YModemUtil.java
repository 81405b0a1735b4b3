package com.mivoria.z1.tcpudp.ymodem;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Builds YModem packets: SOH (128 data bytes) or STX (1024), the block number and its
 * complement, the data padded with 0x1A (0x00 in block 0), and a CRC-16/XMODEM, high byte first.
 */
public class YModemUtil {
    static final byte SOH = 0x01;
    static final byte STX = 0x02;
    static final byte EOT = 0x04;
    static final byte CPMEOF = 0x1A;

    /**
     * Block 0: the file name, a NUL, then the length in decimal and the MD5 of the file.
     */
    public static byte[] getFileNamePackage(String fileName, int fileLength, String md5) throws IOException {
        byte[] name = fileName.getBytes(StandardCharsets.UTF_8);
        byte[] info = (fileLength + " " + md5).getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[128];
        if (name.length + 1 + info.length > data.length) {
            throw new IOException("file name too long: " + fileName);
        }
        System.arraycopy(name, 0, data, 0, name.length);
        System.arraycopy(info, 0, data, name.length + 1, info.length);
        return getPackage(SOH, 0, data);
    }

    /**
     * A data block numbered seq; data shorter than the block is padded with 0x1A.
     */
    public static byte[] getDataPackage(byte[] data, int length, int seq) {
        byte head = length > 128 ? STX : SOH;
        byte[] block = new byte[head == STX ? 1024 : 128];
        System.arraycopy(data, 0, block, 0, length);
        for (int i = length; i < block.length; i++) {
            block[i] = CPMEOF;
        }
        return getPackage(head, seq, block);
    }

    public static byte[] getEOT() {
        return new byte[]{EOT};
    }

    /**
     * The empty block 0 that ends the session.
     */
    public static byte[] getEnd() throws IOException {
        return getPackage(SOH, 0, new byte[128]);
    }

    private static byte[] getPackage(byte head, int seq, byte[] data) {
        byte[] pack = new byte[data.length + 5];
        pack[0] = head;
        pack[1] = (byte) seq;
        pack[2] = (byte) ~seq;
        System.arraycopy(data, 0, pack, 3, data.length);
        int crc = crc16(data);
        pack[pack.length - 2] = (byte) (crc >> 8);
        pack[pack.length - 1] = (byte) crc;
        return pack;
    }

    /**
     * CRC-16/XMODEM: polynomial 0x1021, initial value 0.
     */
    public static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xffff;
    }
}
