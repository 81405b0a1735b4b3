package com.mivoria.z1.database.entity;

/**
 * EventBus event carrying one text message, e.g. "关闭" to close the screens of a flow, or an
 * uploaded file's address.
 */
public class EventBusEntity {
    private String msg;

    public EventBusEntity(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
