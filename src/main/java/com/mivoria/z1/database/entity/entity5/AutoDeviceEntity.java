/*
 * Holds a reply whose data is a flat list of devices, one DataBean per device, with no logic
 * beyond getters and setters. Callers read getData() and then each bean's getters, and nothing
 * here checks or derives a value. Every field is a String, so ids and type codes are compared as
 * text, and any field the reply leaves out stays null.
 */
package com.mivoria.z1.database.entity.entity5;

import java.util.List;

/**
 * Reply listing the devices that can serve an automation or a trigger, with their room.
 */
public class AutoDeviceEntity extends BaseReplyEntity {
    /**
     * Stays null until setData is called, so an absent list and an empty list are two different
     * cases for callers.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One device. Its fields have the same names as the device fields of AutomationEntity's
     * condition and action beans, but they are separate types and nothing here converts one to the
     * other.
     */
    public static class DataBean {
        private String id;
        private String ziId;
        private String name;
        private String deviceType;
        private String deviceModel;
        private String subType;
        private String addressId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getZiId() {
            return ziId;
        }

        public void setZiId(String ziId) {
            this.ziId = ziId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public String getSubType() {
            return subType;
        }

        public void setSubType(String subType) {
            this.subType = subType;
        }

        public String getAddressId() {
            return addressId;
        }

        public void setAddressId(String addressId) {
            this.addressId = addressId;
        }
    }
}
