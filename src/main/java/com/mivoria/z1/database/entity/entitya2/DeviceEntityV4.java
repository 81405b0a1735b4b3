package com.mivoria.z1.database.entity.entitya2;

import java.io.Serializable;
import java.util.List;

/**
 * A home's device list as the server sends it.
 */
public class DeviceEntityV4 {
    /**
     * A gateway or device of the home, with its room, who owns or shares it (isOwner "1" for the
     * owner), its state (online, loadStatus, minOtaFlag, isNewOtaFlag 1 when an update is
     * available) and the sub-devices under it (children).
     */
    public static class DataBean {
        private String ziId;
        private String deviceModel;
        private String name;
        private String addressId;
        private String addressName;
        private String isOwner;
        private String partner;
        private String partnerName;
        private int isNewOtaFlag;
        private String online;
        private String loadStatus;
        private String minOtaFlag;
        private List<DevicesBean> children;

        public String getZiId() {
            return ziId;
        }

        public void setZiId(String ziId) {
            this.ziId = ziId;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddressId() {
            return addressId;
        }

        public void setAddressId(String addressId) {
            this.addressId = addressId;
        }

        public String getAddressName() {
            return addressName;
        }

        public void setAddressName(String addressName) {
            this.addressName = addressName;
        }

        public String getIsOwner() {
            return isOwner;
        }

        public void setIsOwner(String isOwner) {
            this.isOwner = isOwner;
        }

        public String getPartner() {
            return partner;
        }

        public void setPartner(String partner) {
            this.partner = partner;
        }

        public String getPartnerName() {
            return partnerName;
        }

        public void setPartnerName(String partnerName) {
            this.partnerName = partnerName;
        }

        public int getIsNewOtaFlag() {
            return isNewOtaFlag;
        }

        public void setIsNewOtaFlag(int isNewOtaFlag) {
            this.isNewOtaFlag = isNewOtaFlag;
        }

        public String getOnline() {
            return online;
        }

        public void setOnline(String online) {
            this.online = online;
        }

        public String getLoadStatus() {
            return loadStatus;
        }

        public void setLoadStatus(String loadStatus) {
            this.loadStatus = loadStatus;
        }

        public String getMinOtaFlag() {
            return minOtaFlag;
        }

        public void setMinOtaFlag(String minOtaFlag) {
            this.minOtaFlag = minOtaFlag;
        }

        public List<DevicesBean> getChildren() {
            return children;
        }

        public void setChildren(List<DevicesBean> children) {
            this.children = children;
        }

        public static class DevicesBean implements Serializable {
            private String id;
            private String deviceModel;
            private String deviceType;
            private String ziId;
            private boolean collect;
            private String addressId;
            private String addressName;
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

            public String getAddressId() {
                return addressId;
            }

            public void setAddressId(String addressId) {
                this.addressId = addressId;
            }

            public String getAddressName() {
                return addressName;
            }

            public void setAddressName(String addressName) {
                this.addressName = addressName;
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
