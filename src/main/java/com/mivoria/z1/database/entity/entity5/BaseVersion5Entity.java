package com.mivoria.z1.database.entity.entity5;

/**
 * The common part of every server reply: flag 1 means success, msg says why not.
 */
public class BaseVersion5Entity {
    private int flag;
    private String msg;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
