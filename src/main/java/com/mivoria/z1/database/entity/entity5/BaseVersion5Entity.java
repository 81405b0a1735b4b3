package com.mivoria.z1.database.entity.entity5;

import java.io.Serializable;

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

    /**
     * The data of a reply about one device (the id of the device made), also the JSON body
     * that adds an infrared device (rid, the remote's code set, and deviceBrand); it is handed
     * between screens as an intent extra.
     */
    public static class DataBean implements Serializable {
        private String id;
        private String rid;
        private String deviceBrand;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRid() {
            return rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public String getDeviceBrand() {
            return deviceBrand;
        }

        public void setDeviceBrand(String deviceBrand) {
            this.deviceBrand = deviceBrand;
        }
    }
}
