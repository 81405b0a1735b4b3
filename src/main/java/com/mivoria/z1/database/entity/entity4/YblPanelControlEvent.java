package com.mivoria.z1.database.entity.entity4;

/**
 * EventBus event carrying one text message.
 */
public class YblPanelControlEvent {
    private String msg;

    public YblPanelControlEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
