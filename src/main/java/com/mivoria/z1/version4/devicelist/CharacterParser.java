/*
 * Spells Chinese names in Latin letters for the brand list, for filing each brand under a letter
 * and for matching what the user types: each common Chinese character becomes the first letter
 * of its pinyin, other characters stay as they are, in lower case ("格力" gives "gl", "TCL电器"
 * gives "tcldq"), as utils.PingYinUtil spells them.
 */
package com.mivoria.z1.version4.devicelist;

import com.mivoria.z1.utils.PingYinUtil;

public class CharacterParser {
    private static final CharacterParser INSTANCE = new CharacterParser();

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /**
     * The spelling of the text; "" for none.
     */
    public String getSelling(String chs) {
        return chs == null ? "" : PingYinUtil.getPingYin(chs);
    }
}
