package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of subset/getLastStatus: a device's last known state.
 */
public class DeviceStateEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The state: openFlag "1" when on or open, brightness, the set temperature (temp), the mode
     * (model, e.g. "cold", "ventilate"), the fan speed (speed, e.g. "auto", "high"), a curtain's
     * position in percent (travelControl) and, for a device paired with another, the other's
     * state (relatedLastInfo).
     */
    public static class DataBean {
        private String openFlag;
        private String brightness;
        private String temp;
        private String model;
        private String speed;
        private String travelControl;
        private RelatedLastInfoBean relatedLastInfo;

        public String getOpenFlag() {
            return openFlag;
        }

        public void setOpenFlag(String openFlag) {
            this.openFlag = openFlag;
        }

        public String getBrightness() {
            return brightness;
        }

        public void setBrightness(String brightness) {
            this.brightness = brightness;
        }

        public String getTemp() {
            return temp;
        }

        public void setTemp(String temp) {
            this.temp = temp;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }

        public String getTravelControl() {
            return travelControl;
        }

        public void setTravelControl(String travelControl) {
            this.travelControl = travelControl;
        }

        public RelatedLastInfoBean getRelatedLastInfo() {
            return relatedLastInfo;
        }

        public void setRelatedLastInfo(RelatedLastInfoBean relatedLastInfo) {
            this.relatedLastInfo = relatedLastInfo;
        }

        /**
         * The last state of the device this one is paired with: whether it is open (openFlag "1")
         * and its brightness or position in percent.
         */
        public static class RelatedLastInfoBean {
            private String openFlag;
            private String brightness;

            public String getOpenFlag() {
                return openFlag;
            }

            public void setOpenFlag(String openFlag) {
                this.openFlag = openFlag;
            }

            public String getBrightness() {
                return brightness;
            }

            public void setBrightness(String brightness) {
                this.brightness = brightness;
            }
        }
    }
}
