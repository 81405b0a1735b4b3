package com.mivoria.z1.database.entity.entitya2;

/**
 * EventBus event carrying one text message about which key a remote is learning.
 */
public class LearnWhatEvent {
    private String msg;

    public LearnWhatEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
