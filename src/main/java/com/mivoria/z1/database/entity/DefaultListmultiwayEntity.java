/*
 * Maps a subset/light/default/listMultiway reply: the outcome comes from BaseReplyEntity, and data
 * has one Data per listed device, holding only ids, type codes and a name, with no on/off state.
 */
package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * Reply of subset/light/default/listMultiway: the devices listed for one device, each with its
 * room (addressId), its type codes (deviceType, deviceModel, subType) and its own name.
 */
public class DefaultListmultiwayEntity extends BaseReplyEntity {
    /**
     * Left null when the JSON has no data array; Data is bound by field name, so renaming a field
     * drops its value.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        /**
         * An id rather than a display name, so it must be looked up before a room can be shown.
         */
        private String addressId;
        private String deviceType;
        private String deviceModel;
        /**
         * A third type code beside deviceType and deviceModel, kept as text like them, so compare
         * all three as strings.
         */
        private String subType;
        private String deviceName;

        public String getAddressId() {
            return addressId;
        }

        public void setAddressId(String addressId) {
            this.addressId = addressId;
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

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }
    }
}
