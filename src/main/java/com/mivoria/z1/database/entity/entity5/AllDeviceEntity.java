package com.mivoria.z1.database.entity.entity5;

/**
 * All rooms of a house with their devices.
 */
public class AllDeviceEntity extends BaseReplyEntity {
    /**
     * A room of the house.
     */
    public static class DataBean {
        /**
         * A device of the room: its id and type codes, and whether it belongs to the virtual
         * (demo) home (isVirtual).
         */
        public static class DeviceBean {
            private String id;
            private String deviceModel;
            private String deviceType;
            private boolean virtual;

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

            public boolean isVirtual() {
                return virtual;
            }

            public void setVirtual(boolean virtual) {
                this.virtual = virtual;
            }
        }
    }
}
