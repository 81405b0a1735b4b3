package com.mivoria.z1.database.entity;

/**
 * EventBus event carrying one text message.
 */
public class LockEvent {
    private String msg;

    public LockEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
