package com.mivoria.z1.utils;

/**
 * Commands for a gateway reached on the local network.
 */
public class ToolsUtil {

    /**
     * Wraps a command in the frame that the gateway reads, as hex text: two bytes giving the
     * length of what follows, the channel byte, the command's bytes, and the two-byte checksum
     * of the channel and command (EncodingConversionTools.makeChecksum). "0301" on channel "01"
     * gives "0005" "010301" "0005", i.e. "00050103010005". Spaces are dropped and a null command
     * counts as empty.
     */
    public static String completeAiInfo(String info, String channel) {
        String body = (channel == null ? "" : channel.replace(" ", ""))
                + (info == null ? "" : info.replace(" ", ""));
        String checksum = EncodingConversionTools.makeChecksum(body);
        int length = (body.length() + checksum.length()) / 2;
        return String.format("%04x", length & 0xffff) + body + checksum;
    }

    /**
     * The command framed for the infrared channel "01", the channel of the remote-control keys
     * that the device screens send in local control: "0503" gives the frame of "010503".
     */
    public static String completeAiInfo(String info) {
        return completeAiInfo(info, "01");
    }
}
