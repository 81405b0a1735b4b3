package com.mivoria.z1.database.entity;

/**
 * EventBus event carrying one text message.
 */
public class OnlineEvent {
    private String msg;

    public OnlineEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
