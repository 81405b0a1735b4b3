package com.mivoria.z1.database.entity.entity5;

import java.io.Serializable;

/**
 * A server reply about one device (flag and msg as in every reply): data holds the device's
 * details, e.g. the id of a device just made or where a device sits.
 */
public class BaseVersion5Entity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The data of a reply about one device: the id of the device made or its details (its hub
     * ziId, names, number deviceId, room addressId, type code subType, firmware version, the
     * Wi-Fi, IP and gateway of a Wi-Fi device, the model and number a third-party device has
     * there, the access point's version and model and the parent device of a lock, whether it
     * is open (openFlag "1"), its battery level in percent (electric)). It is also the JSON body
     * of the calls that add a device, handed between the adding screens as an intent extra:
     * an infrared device (rid, the remote's code set, deviceBrand, brand), a learnt device
     * (code), a light panel (deviceCount channels, and addressIds and subtypes, comma-separated,
     * one per channel, order of a tested channel) or a device paired with another (relatedId).
     */
    public static class DataBean implements Serializable {
        private String id;
        private String rid;
        private String deviceBrand;
        private String ziId;
        private String name;
        private String deviceName;
        private String deviceId;
        private String addressId;
        private String addressIds;
        private String relatedId;
        private String code;
        private String subType;
        private String subtypes;
        private String brand;
        private String deviceCount;
        private String version;
        private String wifiName;
        private String ip;
        private String gatewayName;
        private String thirdDeviceId;
        private String thirdDeviceModel;
        private String apVersion;
        private String apModel;
        private String parentDeviceName;
        private String parentDeviceAddressId;
        private String openFlag;
        private String electric;
        private Integer order;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRid() {
            return rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        public String getDeviceBrand() {
            return deviceBrand;
        }

        public void setDeviceBrand(String deviceBrand) {
            this.deviceBrand = deviceBrand;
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

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getAddressId() {
            return addressId;
        }

        public void setAddressId(String addressId) {
            this.addressId = addressId;
        }

        public String getAddressIds() {
            return addressIds;
        }

        public void setAddressIds(String addressIds) {
            this.addressIds = addressIds;
        }

        public String getRelatedId() {
            return relatedId;
        }

        public void setRelatedId(String relatedId) {
            this.relatedId = relatedId;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getSubType() {
            return subType;
        }

        public void setSubType(String subType) {
            this.subType = subType;
        }

        public String getSubtypes() {
            return subtypes;
        }

        public void setSubtypes(String subtypes) {
            this.subtypes = subtypes;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getDeviceCount() {
            return deviceCount;
        }

        public void setDeviceCount(String deviceCount) {
            this.deviceCount = deviceCount;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getWifiName() {
            return wifiName;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getGatewayName() {
            return gatewayName;
        }

        public void setGatewayName(String gatewayName) {
            this.gatewayName = gatewayName;
        }

        public String getThirdDeviceId() {
            return thirdDeviceId;
        }

        public void setThirdDeviceId(String thirdDeviceId) {
            this.thirdDeviceId = thirdDeviceId;
        }

        public String getThirdDeviceModel() {
            return thirdDeviceModel;
        }

        public void setThirdDeviceModel(String thirdDeviceModel) {
            this.thirdDeviceModel = thirdDeviceModel;
        }

        public String getApVersion() {
            return apVersion;
        }

        public void setApVersion(String apVersion) {
            this.apVersion = apVersion;
        }

        public String getApModel() {
            return apModel;
        }

        public void setApModel(String apModel) {
            this.apModel = apModel;
        }

        public String getParentDeviceName() {
            return parentDeviceName;
        }

        public void setParentDeviceName(String parentDeviceName) {
            this.parentDeviceName = parentDeviceName;
        }

        public String getParentDeviceAddressId() {
            return parentDeviceAddressId;
        }

        public void setParentDeviceAddressId(String parentDeviceAddressId) {
            this.parentDeviceAddressId = parentDeviceAddressId;
        }

        public String getOpenFlag() {
            return openFlag;
        }

        public void setOpenFlag(String openFlag) {
            this.openFlag = openFlag;
        }

        public String getElectric() {
            return electric;
        }

        public void setElectric(String electric) {
            this.electric = electric;
        }

        public Integer getOrder() {
            return order;
        }

        public void setOrder(Integer order) {
            this.order = order;
        }

        /** The search's own id of the found sub-device that a test or add call is about. */
        private String tmpId;

        public String getTmpId() {
            return tmpId;
        }

        public void setTmpId(String tmpId) {
            this.tmpId = tmpId;
        }
    }
}
