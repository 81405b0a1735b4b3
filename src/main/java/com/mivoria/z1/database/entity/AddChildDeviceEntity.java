package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of adding an infrared sub-device under a hub: obj is the device made, with the brand it
 * was named after.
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

        public String getDeviceBrand() {
            return deviceBrand;
        }

        public void setDeviceBrand(String deviceBrand) {
            this.deviceBrand = deviceBrand;
        }
    }
}
