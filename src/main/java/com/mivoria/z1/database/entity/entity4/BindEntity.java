package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * Reply of online/getOnlineDeviceList?houseId&autoBind: the devices of a home for binding, in
 * three lists: aloneDevices (devices that can be bound to an online device), onlineDevices (online
 * devices) and bindDevices (the pairs already bound), e.g. {"flag":1,"obj":{"aloneDevices":
 * [{"ziId":"A1"}],"onlineDevices":[{"ziId":"Z1","ziName":"...","connectFlag":"1"}],
 * "bindDevices":[{"onlineDevice":{"ziId":"Z2"},"aloneDevice":{"ziId":"A2"}}]}}.
 */
public class BindEntity extends BaseReplyEntity {
    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    /**
     * The devices of the home that take part in binding.
     */
    public static class ObjBean {
        private List<AloneDevicesBean> aloneDevices;
        private List<OnlineDevicesBean> onlineDevices;
        private List<BindDevicesBean> bindDevices;

        public List<AloneDevicesBean> getAloneDevices() {
            return aloneDevices;
        }

        public void setAloneDevices(List<AloneDevicesBean> aloneDevices) {
            this.aloneDevices = aloneDevices;
        }

        public List<OnlineDevicesBean> getOnlineDevices() {
            return onlineDevices;
        }

        public void setOnlineDevices(List<OnlineDevicesBean> onlineDevices) {
            this.onlineDevices = onlineDevices;
        }

        public List<BindDevicesBean> getBindDevices() {
            return bindDevices;
        }

        public void setBindDevices(List<BindDevicesBean> bindDevices) {
            this.bindDevices = bindDevices;
        }

        /**
         * A device that can be bound to an online device (ziId its number).
         */
        public static class AloneDevicesBean {
            private String ziId;

            public String getZiId() {
                return ziId;
            }

            public void setZiId(String ziId) {
                this.ziId = ziId;
            }
        }

        /**
         * An online device of the home: its number and name, its room, its firmware version, its
         * standard code and its connection state (connectFlag).
         */
        public static class OnlineDevicesBean {
            private String ziId;
            private String ziName;
            private String addressId;
            private String deviceVersion;
            private String standardCode;
            private String connectFlag;

            public String getZiId() {
                return ziId;
            }

            public void setZiId(String ziId) {
                this.ziId = ziId;
            }

            public String getZiName() {
                return ziName;
            }

            public void setZiName(String ziName) {
                this.ziName = ziName;
            }

            public String getAddressId() {
                return addressId;
            }

            public void setAddressId(String addressId) {
                this.addressId = addressId;
            }

            public String getDeviceVersion() {
                return deviceVersion;
            }

            public void setDeviceVersion(String deviceVersion) {
                this.deviceVersion = deviceVersion;
            }

            public String getStandardCode() {
                return standardCode;
            }

            public void setStandardCode(String standardCode) {
                this.standardCode = standardCode;
            }

            public String getConnectFlag() {
                return connectFlag;
            }

            public void setConnectFlag(String connectFlag) {
                this.connectFlag = connectFlag;
            }
        }

        /**
         * A bind record: an online device and the alone device bound to it (none for an online
         * device not bound yet).
         */
        public static class BindDevicesBean {
            private OnlineDeviceBean onlineDevice;
            private AloneDevicesBean aloneDevice;

            public OnlineDeviceBean getOnlineDevice() {
                return onlineDevice;
            }

            public void setOnlineDevice(OnlineDeviceBean onlineDevice) {
                this.onlineDevice = onlineDevice;
            }

            public AloneDevicesBean getAloneDevice() {
                return aloneDevice;
            }

            public void setAloneDevice(AloneDevicesBean aloneDevice) {
                this.aloneDevice = aloneDevice;
            }

            /**
             * The online device of a bind record, copied from an OnlineDevicesBean.
             */
            public static class OnlineDeviceBean {
                private String ziId;
                private String ziName;
                private String addressId;
                private String deviceVersion;
                private String standardCode;
                private String connectFlag;

                public String getZiId() {
                    return ziId;
                }

                public void setZiId(String ziId) {
                    this.ziId = ziId;
                }

                public String getZiName() {
                    return ziName;
                }

                public void setZiName(String ziName) {
                    this.ziName = ziName;
                }

                public String getAddressId() {
                    return addressId;
                }

                public void setAddressId(String addressId) {
                    this.addressId = addressId;
                }

                public String getDeviceVersion() {
                    return deviceVersion;
                }

                public void setDeviceVersion(String deviceVersion) {
                    this.deviceVersion = deviceVersion;
                }

                public String getStandardCode() {
                    return standardCode;
                }

                public void setStandardCode(String standardCode) {
                    this.standardCode = standardCode;
                }

                public String getConnectFlag() {
                    return connectFlag;
                }

                public void setConnectFlag(String connectFlag) {
                    this.connectFlag = connectFlag;
                }
            }
        }
    }
}
