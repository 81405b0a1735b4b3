package com.mivoria.z1.database.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * A YBL (or 433, 485, FSK) sub-device as its gateway reports it over the socket when a search
 * finds it (yblId, yblType e.g. "04" a curtain, "12", "1f", tmpId, lightCount outputs) or when one
 * of its keys is pressed (deviceId, key "1" to "6"); the screens that add it fill in the rest: its
 * label and subType, the version of the gateway, the dimming type and the light it follows
 * (relatedId), and one LightsBean per output. Screens hand lists of them on as an intent extra.
 * The label, the subType and an output's name are "" until known.
 */
public class YblEntity implements Serializable {
    private String yblId;
    private String yblType;
    private String tmpId;
    private int lightCount;
    private String yblLabel = "";
    private String subType = "";
    private String order;
    private String version;
    private String dimmingType;
    private String relatedId;
    private String deviceName;
    private String deviceId;
    private String key;
    private List<LightsBean> lights;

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

    public String getTmpId() {
        return tmpId;
    }

    public void setTmpId(String tmpId) {
        this.tmpId = tmpId;
    }

    public int getLightCount() {
        return lightCount;
    }

    public void setLightCount(int lightCount) {
        this.lightCount = lightCount;
    }

    public String getYblLabel() {
        return yblLabel;
    }

    public void setYblLabel(String yblLabel) {
        this.yblLabel = yblLabel;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDimmingType() {
        return dimmingType;
    }

    public void setDimmingType(String dimmingType) {
        this.dimmingType = dimmingType;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<LightsBean> getLights() {
        return lights;
    }

    public void setLights(List<LightsBean> lights) {
        this.lights = lights;
    }

    /**
     * One sub-device is one entity: a search that reports the same device twice keeps it once.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof YblEntity)) {
            return false;
        }
        YblEntity other = (YblEntity) o;
        return Objects.equals(yblId, other.yblId) && Objects.equals(yblType, other.yblType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(yblId, yblType);
    }

    /**
     * One output of the sub-device: its room (addressId), its place (order "1", "2"), its name, its
     * light type (0 plain) and subType, and whether it dims the light or the colour.
     */
    public static class LightsBean implements Serializable {
        private String addressId;
        private String order;
        private String deviceName = "";
        private int lightType;
        private String subType;
        private String dimmingType;

        public String getAddressId() {
            return addressId;
        }

        public void setAddressId(String addressId) {
            this.addressId = addressId;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public int getLightType() {
            return lightType;
        }

        public void setLightType(int lightType) {
            this.lightType = lightType;
        }

        public String getSubType() {
            return subType;
        }

        public void setSubType(String subType) {
            this.subType = subType;
        }

        public String getDimmingType() {
            return dimmingType;
        }

        public void setDimmingType(String dimmingType) {
            this.dimmingType = dimmingType;
        }
    }
}
