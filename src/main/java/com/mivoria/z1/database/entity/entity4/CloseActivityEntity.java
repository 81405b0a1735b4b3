package com.mivoria.z1.database.entity.entity4;

/**
 * EventBus event carrying one text message that names what should open or close.
 */
public class CloseActivityEntity {
    private String msg;

    public CloseActivityEntity(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
