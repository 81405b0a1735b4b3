package com.mivoria.z1.database.entity;

/**
 * EventBus event carrying one text message.
 */
public class VoiceEvent {
    private String msg;

    public VoiceEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
