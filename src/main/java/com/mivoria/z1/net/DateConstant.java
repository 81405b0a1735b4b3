package com.mivoria.z1.net;

/**
 * 日期时间常量
 *
 */
public class DateConstant {

    /**
     * 标准日期格式：精确到分
     */
    public static final String NORM_DATETIME_MINUTE_PATTERN = "yyyy-MM-dd HH:mm";

}
