/*
 * Models the token device-list reply and reuses its inner item as a request body. The reply's
 * DataBean wraps a list of SuccessDevicesBean, and one such entry, holding deviceId and floor, can
 * be sent on by itself to register that device. Every field is a String or a list held by
 * reference behind a plain getter and setter.
 */
package com.mivoria.z1.database.entity.entity5;

import java.util.List;

/**
 * Reply of thirdDevice/tuya/deviceListOfToken: the Wi-Fi devices that have paired with a token.
 * A SuccessDevicesBean is also the JSON body that registers one of them (deviceId, floor) with
 * subset/add.
 */
public class TuyaDeviceEntity extends BaseReplyEntity {
    /**
     * Null until set, so it has to be checked before getSuccessDevices() is reached through it.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The list passed to setSuccessDevices is stored as is, so later changes to it show here;
         * it is null until set.
         */
        private List<SuccessDevicesBean> successDevices;

        public List<SuccessDevicesBean> getSuccessDevices() {
            return successDevices;
        }

        public void setSuccessDevices(List<SuccessDevicesBean> successDevices) {
            this.successDevices = successDevices;
        }

        public static class SuccessDevicesBean {
            private String id;
            private String deviceId;
            /**
             * Floor is text, so whatever value is set is carried unchanged, with no range check or
             * parsing.
             */
            private String floor;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public String getFloor() {
                return floor;
            }

            public void setFloor(String floor) {
                this.floor = floor;
            }
        }
    }
}
