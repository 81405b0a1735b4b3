package com.mivoria.z1.chat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What the chat pages share: the label of the device whose chat is shown ("全部" for all the
 * house's devices, else "room的device"), and the time stamp put on a line as it arrives, in the
 * form the history's lines carry (year-month-day hours:minutes:seconds).
 */
public final class MainChatFragment {
    /** The label of the device whose chat the page shows. */
    public static String deviceNumListRightNow = "全部";

    private MainChatFragment() {
    }

    /** Now, as "yyyy-MM-dd HH:mm:ss". */
    public static String returnTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
