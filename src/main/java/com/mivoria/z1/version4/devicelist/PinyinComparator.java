/*
 * Orders the brand list by index letter, "A" to "Z", with the "#" rows last; rows under one
 * letter go by their spelling, then by name.
 */
package com.mivoria.z1.version4.devicelist;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
        String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
        if (!l1.equals(l2)) {
            if (l1.equals("#")) {
                return 1;
            }
            if (l2.equals("#")) {
                return -1;
            }
            return l1.compareTo(l2);
        }
        CharacterParser parser = CharacterParser.getInstance();
        int bySpelling = parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
        if (bySpelling != 0) {
            return bySpelling;
        }
        String n1 = o1.getName() == null ? "" : o1.getName();
        String n2 = o2.getName() == null ? "" : o2.getName();
        return n1.compareTo(n2);
    }
}
