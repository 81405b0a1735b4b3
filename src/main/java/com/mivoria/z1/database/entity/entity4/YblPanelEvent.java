package com.mivoria.z1.database.entity.entity4;

/**
 * EventBus event carrying one text message.
 */
public class YblPanelEvent {
    private String msg;

    public YblPanelEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
