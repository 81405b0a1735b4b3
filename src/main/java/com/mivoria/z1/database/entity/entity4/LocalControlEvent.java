package com.mivoria.z1.database.entity.entity4;

/**
 * EventBus event carrying one text message.
 */
public class LocalControlEvent {
    private String msg;

    public LocalControlEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
