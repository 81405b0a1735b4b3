/*
 * Models a reply whose data is a list of short device records, each a flat set of text fields plus
 * an optional nested AdditionBean. The reply, its DataBean and AdditionBean carry no logic:
 * getters return the stored references and setters replace them, with no checks or copies. A list
 * taken from getData is the same list the reply holds, so editing it edits the reply. Every field
 * is an object type and stays null until set, so readers must check each one before use.
 */
package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply listing a house's devices in short form: ids, names, type, floor, room, icon, firmware
 * kind (deviceVersion) and extra facts of a hub (addition). The list is handed to the next
 * screen as an intent extra, so it is an ArrayList of serializable beans.
 */
public class DeviceSimpleEntity extends BaseReplyEntity {
    /**
     * Typed as ArrayList rather than List, so the value is known to be Serializable wherever a
     * serializable extra is needed; it is null until set.
     */
    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    /**
     * Serialization works only because every field is a String or the Serializable AdditionBean; a
     * new field of a non-serializable type would make writing this bean throw
     * NotSerializableException.
     */
    public static class DataBean implements Serializable {
        private String ziId;
        private String name;
        private String deviceName;
        private String deviceType;
        private String floor;
        private String floorCode;
        private String addressId;
        private String icon;
        private String id;
        private String deviceModel;
        private String online;
        private String ziName;
        /**
         * Null when the reply leaves it out, so check it before reading gateway250k.
         */
        private AdditionBean addition;
        private String deviceVersion;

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

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getFloor() {
            return floor;
        }

        public void setFloor(String floor) {
            this.floor = floor;
        }

        public String getFloorCode() {
            return floorCode;
        }

        public void setFloorCode(String floorCode) {
            this.floorCode = floorCode;
        }

        public String getAddressId() {
            return addressId;
        }

        public void setAddressId(String addressId) {
            this.addressId = addressId;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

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

        public String getOnline() {
            return online;
        }

        public void setOnline(String online) {
            this.online = online;
        }

        public String getZiName() {
            return ziName;
        }

        public void setZiName(String ziName) {
            this.ziName = ziName;
        }

        public AdditionBean getAddition() {
            return addition;
        }

        public void setAddition(AdditionBean addition) {
            this.addition = addition;
        }

        public String getDeviceVersion() {
            return deviceVersion;
        }

        public void setDeviceVersion(String deviceVersion) {
            this.deviceVersion = deviceVersion;
        }


        /**
         * Extra facts of a hub: gateway250k true when lights are added to it by a search rather
         * than by hand, null when the hub does not say.
         */
        public static class AdditionBean implements Serializable {
            /**
             * Boxed so three states survive: null, true and false. Unboxing it directly in a
             * boolean condition throws NullPointerException when it is null, so test for null
             * first.
             */
            private Boolean gateway250k;

            public Boolean getGateway250k() {
                return gateway250k;
            }

            public void setGateway250k(Boolean gateway250k) {
                this.gateway250k = gateway250k;
            }
        }
    }
}
