package com.mivoria.z1.database.entity;

/**
 * EventBus event carrying one text message.
 */
public class VolumeEvent {
    private String msg;

    public VolumeEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
