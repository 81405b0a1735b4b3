package com.mivoria.z1.database.entity;

/**
 * EventBus event carrying one text message.
 */
public class BlindEvent {
    private String msg;

    public BlindEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
