package com.mivoria.z1.database.entity;

/**
 * EventBus event carrying one text message.
 */
public class PlugEvent {
    private String msg;

    public PlugEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
