package com.mivoria.z1.database.entity;

/**
 * EventBus event carrying one text message.
 */
public class AirControlEvent {
    private String msg;

    public AirControlEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
