package com.mivoria.z1.mine.feedback.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of photos on the phone that the photo picker can show: its media-store bucket id,
 * its name and the paths of its photos, newest first. The first photo is the folder's cover.
 */
public class PhotoDirectory {
    private String id;
    private String name;
    private final List<String> photoPaths = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhotoPaths() {
        return photoPaths;
    }

    public void addPhotoPath(String path) {
        photoPaths.add(path);
    }

    /** The newest photo's path, or null for an empty folder. */
    public String getCoverPath() {
        return photoPaths.isEmpty() ? null : photoPaths.get(0);
    }
}
