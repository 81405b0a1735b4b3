package com.mivoria.z1.database.entity.entity4;

/**
 * EventBus event carrying one text message about the hubs (Z1) of the house; the home pages
 * hand it to their message handler (code 227), where the first home page reloads the houses.
 */
public class GetZ1Event {
    private String msg;

    public GetZ1Event(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
