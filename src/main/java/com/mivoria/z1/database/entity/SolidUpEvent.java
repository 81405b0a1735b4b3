package com.mivoria.z1.database.entity;

/**
 * EventBus event carrying one text message.
 */
public class SolidUpEvent {
    private String msg;

    public SolidUpEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
