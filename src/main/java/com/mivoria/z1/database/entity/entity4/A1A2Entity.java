package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of zidevice/getZiVer: what a Wi-Fi module found by its MAC is, by its standard code (which
 * picks the device's picture).
 */
public class A1A2Entity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String standardCode;

        public String getStandardCode() {
            return standardCode;
        }

        public void setStandardCode(String standardCode) {
            this.standardCode = standardCode;
        }
    }
}
