package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of adding an infrared sub-device under a hub: obj is the device made (its id), with
 * the brand it was named after.
 */
public class AddChildDeviceEntity extends BaseReplyEntity {
    private ObjEntity obj;

    public ObjEntity getObj() {
        return obj;
    }

    public void setObj(ObjEntity obj) {
        this.obj = obj;
    }

    public static class ObjEntity {
        private String deviceBrand;
        private String id;

        public String getDeviceBrand() {
            return deviceBrand;
        }

        public void setDeviceBrand(String deviceBrand) {
            this.deviceBrand = deviceBrand;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
