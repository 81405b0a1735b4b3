package com.mivoria.z1.database.entity.entity4;

/**
 * EventBus event: the picture of a home was changed; msg is the new picture, the number of a
 * built-in wallpaper or the address of an uploaded image.
 */
public class ChangePicEntity {
    private String msg;

    public ChangePicEntity(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
