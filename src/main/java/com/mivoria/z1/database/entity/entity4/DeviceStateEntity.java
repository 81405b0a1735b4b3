package com.mivoria.z1.database.entity.entity4;

/**
 * Reply of subset/getLastStatus: a device's last known state.
 */
public class DeviceStateEntity {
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
