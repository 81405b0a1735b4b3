package com.mivoria.z1.database.entity.entitya2;

/**
 * EventBus event carrying the code that WeChat's sign-in answered with, to sign in or bind with.
 */
public class WxLoginEvent {
    private String msg;

    public WxLoginEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
