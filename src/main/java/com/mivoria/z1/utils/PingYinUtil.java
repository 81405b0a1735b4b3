package com.mivoria.z1.utils;

import java.nio.charset.Charset;

/**
 * Pinyin initials of Chinese text, for matching what a user types against Chinese names: each
 * common Chinese character becomes the lower-case first letter of its pinyin, e.g. "格力" gives
 * "gl" and "美的" gives "md"; other characters are kept, lower-cased ("TCL电器" gives "tcldq").
 * The letters come from the GB2312 code of the character, whose first level (the 3755 common
 * characters) is ordered by pinyin: the first character of each letter marks where it starts. A
 * character with two readings gets the letter it is filed under. Rare characters, which GB2312
 * orders by radical, are kept as they are.
 */
public class PingYinUtil {
    private static final Charset GB = Charset.forName("GBK");
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
    /** The first common character of each letter in LETTERS. */
    private static final String FIRSTS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    /** The GB2312 code just past the common characters. */
    private static final int COMMON_END = 0xD7FA;
    private static final int[] STARTS = new int[FIRSTS.length()];

    static {
        for (int i = 0; i < FIRSTS.length(); i++) {
            STARTS[i] = gbCode(FIRSTS.charAt(i));
        }
    }

    public static String getPingYin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int code = c < 0x80 ? -1 : gbCode(c);
            char letter = 0;
            if (code >= STARTS[0] && code < COMMON_END) {
                for (int j = STARTS.length - 1; j >= 0; j--) {
                    if (code >= STARTS[j]) {
                        letter = LETTERS.charAt(j);
                        break;
                    }
                }
            }
            sb.append(letter != 0 ? letter : Character.toLowerCase(c));
        }
        return sb.toString();
    }

    /** The two-byte GB2312 code of a character, or -1 when it has none. */
    private static int gbCode(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GB);
        if (bytes.length != 2) {
            return -1;
        }
        return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
    }
}
