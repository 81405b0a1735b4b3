package com.mivoria.z1.version4.devicelist;

/**
 * One brand of the brand list sorted by pinyin: its name, its id and the letter it is filed under
 * ("A" to "Z", or "#").
 */
public class SortModel {
    private String name;
    private String id;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
