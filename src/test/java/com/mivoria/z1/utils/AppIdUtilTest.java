package com.mivoria.z1.utils;

import static org.junit.Assert.assertEquals;

import com.mivoria.z1.difference.DifferConstans;

import org.junit.After;
import org.junit.Test;

public class AppIdUtilTest {
    private final String savedAppType = DifferConstans.APPID_S_VOICE;

    @After
    public void tearDown() {
        DifferConstans.APPID_S_VOICE = savedAppType;
    }

    /**
     * The editions as standard, zhiKong, work, chuangWei, baseZhiKong.
     */
    private static String editions(String appType) {
        DifferConstans.APPID_S_VOICE = appType;
        return "" + flag(AppIdUtil.isStandard()) + flag(AppIdUtil.isZhiKong()) + flag(AppIdUtil.isWork())
                + flag(AppIdUtil.isChuangWei()) + flag(AppIdUtil.isBaseZhiKong());
    }

    private static char flag(boolean b) {
        return b ? '1' : '0';
    }

    @Test
    public void eachAppTypeBelongsToItsEdition() {
        assertEquals("10000", editions("110101"));
        assertEquals("10000", editions("110401"));
        assertEquals("10000", editions("120201"));
        assertEquals("01001", editions("110301"));
        assertEquals("01011", editions("110302"));
        assertEquals("01001", editions("110303"));
        assertEquals("00101", editions("110601"));
    }
}
