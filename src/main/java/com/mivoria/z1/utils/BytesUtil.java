package com.mivoria.z1.utils;

import cn.hutool.core.util.HexUtil;

/**
 * Conversions between bytes and hex text for the commands sent to gateways.
 */
public class BytesUtil {

    public static String bytesToHexString(byte[] bytes) {
        return HexUtil.encodeHexStr(bytes);
    }

    /**
     * "0a 1B" gives {0x0a, 0x1b}.
     */
    public static byte[] hexStringToBytes(String hex) {
        return HexUtil.decodeHex(hex);
    }

    public static int hexToInt(String hex) {
        return HexUtil.hexToInt(hex);
    }
}
