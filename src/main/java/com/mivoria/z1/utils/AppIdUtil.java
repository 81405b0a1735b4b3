/*
 * Tells which edition of the app this build is, from the app entry (DifferConstans.APPID_S_VOICE)
 * that the build's DifferConstans sets, compared with the app types of CommonConstant. The
 * smart-control editions are the ansunxan, skyworth (ChuangWei) and yagene apps; the business
 * edition (ansunxanwork) is built on them; every other app is a standard edition. Screens use it
 * to choose their pages, rows and icons.
 */
package com.mivoria.z1.utils;

import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.difference.DifferConstans;

public class AppIdUtil {

    private AppIdUtil() {
    }

    /**
     * 标准版: neither a smart-control nor the business edition.
     */
    public static boolean isStandard() {
        return !isBaseZhiKong();
    }

    /**
     * 智控版
     */
    public static boolean isZhiKong() {
        String appType = DifferConstans.APPID_S_VOICE;
        return CommonConstant.APPTYPE_ANSUNXAN.equals(appType)
                || CommonConstant.APPTYPE_SKYWORTH.equals(appType)
                || CommonConstant.APPTYPE_YAGENE.equals(appType);
    }

    /**
     * 商业版
     */
    public static boolean isWork() {
        return CommonConstant.APPTYPE_ANSUNXANWORK.equals(DifferConstans.APPID_S_VOICE);
    }

    /**
     * 创维版, one of the smart-control editions.
     */
    public static boolean isChuangWei() {
        return CommonConstant.APPTYPE_SKYWORTH.equals(DifferConstans.APPID_S_VOICE);
    }

    /**
     * Any edition built on the smart-control one: the smart-control editions and the business
     * edition.
     */
    public static boolean isBaseZhiKong() {
        return isZhiKong() || isWork();
    }
}
