package com.mivoria.z1.database.entity.entitya2;

/**
 * A home's device list as the server sends it.
 */
public class DeviceEntityV4 {
    public static class DataBean {
        public static class DevicesBean {
            private String id;
            private String deviceModel;
            private String deviceType;
            private String ziId;
            private boolean collect;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getDeviceModel() {
                return deviceModel;
            }

            public void setDeviceModel(String deviceModel) {
                this.deviceModel = deviceModel;
            }

            public String getDeviceType() {
                return deviceType;
            }

            public void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }

            public String getZiId() {
                return ziId;
            }

            public void setZiId(String ziId) {
                this.ziId = ziId;
            }

            public boolean isCollect() {
                return collect;
            }

            public void setCollect(boolean collect) {
                this.collect = collect;
            }
        }
    }
}
