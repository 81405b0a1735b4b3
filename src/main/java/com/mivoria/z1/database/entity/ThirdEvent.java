package com.mivoria.z1.database.entity;

/**
 * EventBus event carrying one text message.
 */
public class ThirdEvent {
    private String msg;

    public ThirdEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
