package com.mivoria.z1.database.entity.entitya2;

/**
 * EventBus event carrying one text message.
 */
public class LoadEvent {
    private String msg;

    public LoadEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
