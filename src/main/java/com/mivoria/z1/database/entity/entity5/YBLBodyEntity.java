/*
 * Collects the fields one add call needs: the controller and its gateway, the panel's code, its
 * output count and 485 address, the parent device and the list of items. Each setter only stores
 * its argument and each getter returns it, so the caller fills every needed field before the body
 * is sent, and any field left unset stays null. Every ItemsBean repeats yblId, yblType and code,
 * so each device entry names its own controller and panel even when it is read apart from the
 * outer body.
 */
package com.mivoria.z1.database.entity.entity5;

import java.util.List;

/**
 * JSON body that adds YBL or 485 sub-devices (subset/addMulti, subset/add): the controller (yblId,
 * yblType, its gateway ziId and version), the panel's code and number of outputs (deviceCount),
 * its 485 address (addressNo, sendSetAddress) and parent device, and one item per device made.
 */
public class YBLBodyEntity {
    private String yblId;
    private String yblType;
    private String ziId;
    private String version;
    private String code;
    /**
     * A count held as a String, so a value such as "4" goes out as text. Nothing here checks it
     * against the size of items.
     */
    private String deviceCount;
    /**
     * Kept as text, so a value set with leading zeros keeps them.
     */
    private String addressNo;
    private String sendSetAddress;
    private String parentId;
    /**
     * Held by reference: items added to the list after setItems still end up in this body. The
     * field is null until set.
     */
    private List<ItemsBean> items;

    public String getYblId() {
        return yblId;
    }

    public void setYblId(String yblId) {
        this.yblId = yblId;
    }

    public String getYblType() {
        return yblType;
    }

    public void setYblType(String yblType) {
        this.yblType = yblType;
    }

    public String getZiId() {
        return ziId;
    }

    public void setZiId(String ziId) {
        this.ziId = ziId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(String deviceCount) {
        this.deviceCount = deviceCount;
    }

    public String getAddressNo() {
        return addressNo;
    }

    public void setAddressNo(String addressNo) {
        this.addressNo = addressNo;
    }

    public String getSendSetAddress() {
        return sendSetAddress;
    }

    public void setSendSetAddress(String sendSetAddress) {
        this.sendSetAddress = sendSetAddress;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * One device to make: its room (addressId), name, subtype (e.g. "36" a socket, "254"), the
     * controller it sits on and the panel's code.
     */
    public static class ItemsBean {
        private String addressId;
        private String deviceName;
        /**
         * Text, so subtypes such as "36" or "254" pass through as given, with no conversion or
         * check.
         */
        private String subtype;
        /**
         * Separate from the outer body's yblId and yblType: setting one pair leaves the other
         * unchanged, so both have to be filled.
         */
        private String yblId;
        private String yblType;
        /**
         * Also separate from the outer code field; nothing copies one into the other.
         */
        private String code;

        public String getAddressId() {
            return addressId;
        }

        public void setAddressId(String addressId) {
            this.addressId = addressId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getSubtype() {
            return subtype;
        }

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public String getYblId() {
            return yblId;
        }

        public void setYblId(String yblId) {
            this.yblId = yblId;
        }

        public String getYblType() {
            return yblType;
        }

        public void setYblType(String yblType) {
            this.yblType = yblType;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
