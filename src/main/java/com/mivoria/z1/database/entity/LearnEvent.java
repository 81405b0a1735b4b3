package com.mivoria.z1.database.entity;

/**
 * EventBus event carrying one text message.
 */
public class LearnEvent {
    private String msg;

    public LearnEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
