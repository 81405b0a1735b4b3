package com.mivoria.z1.database.entity.entity5;

import java.io.Serializable;

/**
 * A server reply about one device (flag and msg as in every reply): data holds the device's
 * details, e.g. the id of a device just made or where a device sits.
 */
public class BaseVersion5Entity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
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
