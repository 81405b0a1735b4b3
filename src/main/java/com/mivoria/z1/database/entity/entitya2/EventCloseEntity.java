package com.mivoria.z1.database.entity.entitya2;

/**
 * EventBus event a device page posts (with the text "关闭") just before it closes its screen,
 * e.g. while a code library is still downloading.
 */
public class EventCloseEntity {
    private String msg;

    public EventCloseEntity(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
