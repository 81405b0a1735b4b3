package com.mivoria.z1.database.entity;

/**
 * One smart-switch light under a gateway: the panel it sits on (panelId), its room (addressId),
 * the infrared codes that switch it on and off, and whether voice control is on (voiceFlag "1").
 */
public class LightDetaiEntity {
    private String id;
    private String panelId;
    private String addressId;
    private String onInfrared;
    private String offInfrared;
    private String voiceFlag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPanelId() {
        return panelId;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getOnInfrared() {
        return onInfrared;
    }

    public void setOnInfrared(String onInfrared) {
        this.onInfrared = onInfrared;
    }

    public String getOffInfrared() {
        return offInfrared;
    }

    public void setOffInfrared(String offInfrared) {
        this.offInfrared = offInfrared;
    }

    public String getVoiceFlag() {
        return voiceFlag;
    }

    public void setVoiceFlag(String voiceFlag) {
        this.voiceFlag = voiceFlag;
    }
}
