package com.mivoria.z1.database.entity;

/**
 * EventBus event carrying one text message.
 */
public class ChangeVolumeEvent {
    private String msg;

    public ChangeVolumeEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
