/*
 * One row of the letter-indexed brand list: the brand's name and id and the index letter it is
 * filed under ("A" to "Z", or "#" for a name that does not start with a letter).
 */
package com.mivoria.z1.version4.devicelist;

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
