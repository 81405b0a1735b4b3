package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * A safety device's settings as the server sends them, with its scene-mode linkage.
 */
public class SafeVoiceEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private ModeTriggerBean modeTrigger;
        private SettingBean setting;
        private TargetBean target;
        private String deviceAlias;
        private String positionAlias;

        public ModeTriggerBean getModeTrigger() {
            return modeTrigger;
        }

        public void setModeTrigger(ModeTriggerBean modeTrigger) {
            this.modeTrigger = modeTrigger;
        }

        /**
         * The scene mode a device runs when triggered ("unlock" or "lock" for a lock): after
         * validTimeAfter minutes (-1 not set), and whether it closes itself ("true"/"false").
         */
        public static class ModeTriggerBean {
            private String type;
            private String modeId;
            private String modeName;
            private int validTimeAfter;
            private String autoCloseAfterTrigger;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getModeId() {
                return modeId;
            }

            public void setModeId(String modeId) {
                this.modeId = modeId;
            }

            public String getModeName() {
                return modeName;
            }

            public void setModeName(String modeName) {
                this.modeName = modeName;
            }

            public int getValidTimeAfter() {
                return validTimeAfter;
            }

            public void setValidTimeAfter(int validTimeAfter) {
                this.validTimeAfter = validTimeAfter;
            }

            public String getAutoCloseAfterTrigger() {
                return autoCloseAfterTrigger;
            }

            public void setAutoCloseAfterTrigger(String autoCloseAfterTrigger) {
                this.autoCloseAfterTrigger = autoCloseAfterTrigger;
            }
        }

        public SettingBean getSetting() {
            return setting;
        }

        public void setSetting(SettingBean setting) {
            this.setting = setting;
        }

        public TargetBean getTarget() {
            return target;
        }

        public void setTarget(TargetBean target) {
            this.target = target;
        }

        public String getDeviceAlias() {
            return deviceAlias;
        }

        public void setDeviceAlias(String deviceAlias) {
            this.deviceAlias = deviceAlias;
        }

        public String getPositionAlias() {
            return positionAlias;
        }

        public void setPositionAlias(String positionAlias) {
            this.positionAlias = positionAlias;
        }

        /**
         * A sensor light's response settings, as decimal text: motion and lightSensation "0"
         * when off, motionSensitivity in percent, lightSource (the light threshold), the two
         * delays in minutes and the brightness in percent after the first delay.
         */
        public static class SettingBean {
            private String motion;
            private String lightSensation;
            private String motionSensitivity;
            private String lightSource;
            private String delayFirst;
            private String delaySecond;
            private String delayBrightness;

            public String getMotion() {
                return motion;
            }

            public void setMotion(String motion) {
                this.motion = motion;
            }

            public String getLightSensation() {
                return lightSensation;
            }

            public void setLightSensation(String lightSensation) {
                this.lightSensation = lightSensation;
            }

            public String getMotionSensitivity() {
                return motionSensitivity;
            }

            public void setMotionSensitivity(String motionSensitivity) {
                this.motionSensitivity = motionSensitivity;
            }

            public String getLightSource() {
                return lightSource;
            }

            public void setLightSource(String lightSource) {
                this.lightSource = lightSource;
            }

            public String getDelayFirst() {
                return delayFirst;
            }

            public void setDelayFirst(String delayFirst) {
                this.delayFirst = delayFirst;
            }

            public String getDelaySecond() {
                return delaySecond;
            }

            public void setDelaySecond(String delaySecond) {
                this.delaySecond = delaySecond;
            }

            public String getDelayBrightness() {
                return delayBrightness;
            }

            public void setDelayBrightness(String delayBrightness) {
                this.delayBrightness = delayBrightness;
            }
        }

        /**
         * The device the aliases belong to.
         */
        public static class TargetBean {
            private String deviceName;

            public String getDeviceName() {
                return deviceName;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }
        }
    }
}
