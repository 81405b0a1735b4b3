package com.mivoria.z1.utils;

/**
 * Checks on the hex text that device codes are written in.
 */
public class EncodingConversionTools {

    /**
     * The checksum of a hex text: the sum of its bytes, as four lower-case hex digits (the sum
     * is kept to its last 16 bits). "0102ff" gives "0102". A trailing odd digit counts as a byte
     * of its own; text that is not hex gives "0000".
     */
    public static String makeChecksum(String hex) {
        if (hex == null) {
            return "0000";
        }
        String digits = hex.replace(" ", "");
        int sum = 0;
        for (int i = 0; i < digits.length(); i += 2) {
            String pair = digits.substring(i, Math.min(i + 2, digits.length()));
            try {
                sum += Integer.parseInt(pair, 16);
            } catch (NumberFormatException e) {
                return "0000";
            }
        }
        return String.format("%04x", sum & 0xffff);
    }
}
