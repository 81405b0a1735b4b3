/*
 * Describes one sub-device in the list of DeviceEntity.ObjEntity. The reply fills its ids, its
 * type codes and its room name, and the app uses the boolean check to record whether the user has
 * picked the device.
 */
package com.mivoria.z1.database.entity;

/**
 * One device under a gateway in the lists of DeviceAllEntity.ObjEntity: its ids, its type
 * codes and room name. check is local only: whether the user has ticked the device.
 */
public class DeviceDetailEntity {
    private String id;
    /**
     * A second id beside id; both are kept, because they are separate keys in the reply.
     */
    private String ziId;
    private String deviceType;
    /**
     * lightType, plugType and blindType are kept as text like deviceType, so compare them with
     * equals; any key missing from the JSON leaves its field null.
     */
    private String lightType;
    private String plugType;
    private String blindType;
    private String relatedStatus;
    private String addressName;
    /**
     * A new object starts with check false unless the JSON happens to carry a check key, so a
     * reloaded list loses any earlier ticks, and nothing in this class sends the value to the
     * server.
     */
    private boolean check;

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

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getLightType() {
        return lightType;
    }

    public void setLightType(String lightType) {
        this.lightType = lightType;
    }

    public String getPlugType() {
        return plugType;
    }

    public void setPlugType(String plugType) {
        this.plugType = plugType;
    }

    public String getBlindType() {
        return blindType;
    }

    public void setBlindType(String blindType) {
        this.blindType = blindType;
    }

    public String getRelatedStatus() {
        return relatedStatus;
    }

    public void setRelatedStatus(String relatedStatus) {
        this.relatedStatus = relatedStatus;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
