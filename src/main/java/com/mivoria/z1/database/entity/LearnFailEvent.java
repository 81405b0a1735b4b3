package com.mivoria.z1.database.entity;

/**
 * EventBus event carrying one text message.
 */
public class LearnFailEvent {
    private String msg;

    public LearnFailEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
