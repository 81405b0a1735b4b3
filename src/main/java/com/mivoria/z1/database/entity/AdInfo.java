package com.mivoria.z1.database.entity;

/**
 * One page of a banner: the picture it shows (adUrl, a drawable resource) and the phone number
 * of the account it belongs to (shareNumber), which a share from that page sends as userId.
 */
public class AdInfo {
    private int adUrl;
    private String shareNumber;

    public int getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(int adUrl) {
        this.adUrl = adUrl;
    }

    public String getShareNumber() {
        return shareNumber;
    }

    public void setShareNumber(String shareNumber) {
        this.shareNumber = shareNumber;
    }
}
