package com.mivoria.z1.database.entity;

/**
 * EventBus event carrying one text message.
 */
public class SecondEvent {
    private String msg;

    public SecondEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
