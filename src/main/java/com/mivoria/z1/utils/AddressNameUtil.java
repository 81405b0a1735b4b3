package com.mivoria.z1.utils;

/**
 * Names shown for the codes that devices report.
 */
public class AddressNameUtil {
    private static final String[] COLOR_CODES = {"red", "green", "darkBlue", "white", "vermilion", "grassGreen", "blue",
            "amber", "jump", "orange", "skyBlue", "bluishViolet", "pink", "strobe", "orangeYellow", "acidBlue", "purple",
            "azure", "gradient", "lemonYellow", "blackishgreen", "redPurple", "vividBlue", "smoothGradient", "diy1", "diy2",
            "diy3", "modelCycle", "diy4", "diy5", "diy6", "flash", "jump3", "jump7", "gradient3", "gradient7"};
    private static final String[] COLOR_NAMES = {"红", "绿", "深蓝", "白", "朱砂红", "草绿", "蓝",
            "琥珀", "跳变", "橙", "天蓝", "蓝紫", "粉色", "频闪", "橙黄", "湖蓝", "紫",
            "蔚蓝", "渐变", "柠檬黄", "墨绿", "红紫", "碧蓝", "平滑渐变", "DIY1", "DIY2",
            "DIY3", "模式循环", "DIY4", "DIY5", "DIY6", "白光屏闪", "跳变3", "跳变7", "渐变3", "渐变7"};

    /**
     * The name of a light strip's colour mode, e.g. "red" gives "红"; an unknown code is shown
     * as it is.
     */
    public static String getModelColorName(String code) {
        for (int i = 0; i < COLOR_CODES.length; i++) {
            if (COLOR_CODES[i].equals(code)) {
                return COLOR_NAMES[i];
            }
        }
        return code;
    }
}
