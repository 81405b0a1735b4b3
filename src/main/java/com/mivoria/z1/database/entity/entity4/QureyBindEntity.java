package com.mivoria.z1.database.entity.entity4;

/**
 * EventBus event asking the main screen to check for a newly bound device; msg names the screen
 * that asks, "SearchWaitActivity" when a device search has ended.
 */
public class QureyBindEntity {
    private String msg;

    public QureyBindEntity(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
