package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply about a curtain (or another sub-device) just added or changed: obj is the device as
 * saved, e.g. after a room change {"flag":1,"obj":{"id":"12","addressId":"3","addressName":
 * "卧室"}}, after adding a curtain also its voice flag and key codes.
 */
public class BlindTestEntity extends BaseReplyEntity {
    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    /**
     * The device: its id (relatedId, the id of the device it was paired with), its room
     * (addressId, addressName), its voice control ("1" on) and the codes of its open, stop and
     * close keys.
     */
    public static class ObjBean {
        private String id;
        private String relatedId;
        private String addressId;
        private String addressName;
        private String voiceFlag;
        private String openCode;
        private String stopCode;
        private String closeCode;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRelatedId() {
            return relatedId;
        }

        public void setRelatedId(String relatedId) {
            this.relatedId = relatedId;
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

        public String getVoiceFlag() {
            return voiceFlag;
        }

        public void setVoiceFlag(String voiceFlag) {
            this.voiceFlag = voiceFlag;
        }

        public String getOpenCode() {
            return openCode;
        }

        public void setOpenCode(String openCode) {
            this.openCode = openCode;
        }

        public String getStopCode() {
            return stopCode;
        }

        public void setStopCode(String stopCode) {
            this.stopCode = stopCode;
        }

        public String getCloseCode() {
            return closeCode;
        }

        public void setCloseCode(String closeCode) {
            this.closeCode = closeCode;
        }
    }
}
