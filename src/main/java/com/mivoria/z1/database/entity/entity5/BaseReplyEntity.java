package com.mivoria.z1.database.entity.entity5;

/**
 * The common part of every server reply: flag 1 means success, msg says why not. Replies that
 * carry data of their own shape extend this; BaseVersion5Entity adds the data of a reply about
 * one device.
 */
public class BaseReplyEntity {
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
