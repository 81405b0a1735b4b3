/*
 * Models one safety device's settings reply as a tree of plain beans: SafeVoiceEntity adds data to
 * the common reply fields of BaseReplyEntity, and DataBean gathers the device record (target), its
 * light settings, key lists, abilities, lock notice switches, bound gateway, third-party lock data
 * and two ModeTriggerBean links. Every class here only stores and returns values through getter
 * and setter pairs, with no checks, defaults or conversions, so no call order matters. On/off
 * states come in three shapes, booleans, "1" text and "true" text, and each reader has to compare
 * them the way that field is written.
 */
package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * A safety device's settings as the server sends them, with its scene-mode linkage.
 */
public class SafeVoiceEntity extends BaseReplyEntity {
    /**
     * Stays null until setData is called, and no nested bean or list below it has an initialiser
     * either, so a chain such as getData().getTarget().getZiId() needs a null check at every step.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Every field here is a nested bean, a list, text or a boolean; the object fields start as
     * null and the booleans as false, so unless a setter runs they read as missing or off.
     */
    public static class DataBean {
        /**
         * One of two ModeTriggerBean links; lockModeTrigger below holds the other, with the same
         * fields, so both are filled and read the same way.
         */
        private ModeTriggerBean modeTrigger;
        /**
         * Nested light settings whose values are all decimal text, parsed by the reader when a
         * number is needed.
         */
        private SettingBean setting;
        /**
         * The device record the rest of DataBean describes; the ids used to address the device,
         * such as id and ziId, live in it and not at DataBean level.
         */
        private TargetBean target;
        /**
         * The aliases are kept beside target rather than inside it, so target.getDeviceName() and
         * deviceAlias are separate values and a screen must pick which one it shows.
         */
        private String deviceAlias;
        private String positionAlias;
        /**
         * sn, apModel, interval and backLight are stored as plain text with no parsing here; a
         * reader needing a number parses it itself and must allow for null or non-numeric text.
         */
        private String sn;
        private String apModel;
        private String interval;
        private String backLight;
        /**
         * power, reverse, longHeartbeat and showInfraredStudy are primitives, so they read false
         * until their setters run with true.
         */
        private boolean power;
        private boolean reverse;
        /**
         * Kept as text exactly as set; nothing here turns it into a time value.
         */
        private String lastHeartbeat;
        private boolean longHeartbeat;
        private boolean showInfraredStudy;
        /**
         * The list is null, not empty, until setReminds runs, so loops over it need a null check.
         */
        private java.util.List<String> reminds;
        /**
         * keys and openInit share KeysBean, so one list adapter can render either; this openInit
         * list is a separate field from the openInit boolean inside abilities, despite the shared
         * name.
         */
        private java.util.List<KeysBean> keys;
        private java.util.List<KeysBean> openInit;
        /**
         * Holds the openInit capability in its own bean, so reading it takes getAbilities() first
         * and a null check on that result.
         */
        private AbilitiesBean abilities;
        private ModeTriggerBean lockModeTrigger;
        /**
         * notifySwitch, aiDevice and thirdInfo are nested beans that stay null until set, so each
         * reader checks for null before reaching into them.
         */
        private NotifySwitchBean notifySwitch;
        private AiDeviceBean aiDevice;
        private ThirdInfoBean thirdInfo;
        /**
         * Each entry holds one 485 address as text; the list can be null, empty or repeat an
         * address, since nothing here filters it.
         */
        private java.util.List<AddressNoInfoListBean> addressNoInfoList;

        /**
         * Returns the stored reference itself, so changes made through the returned bean alter
         * this DataBean.
         */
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
            /**
             * Compared as text with equals, so a null type matches neither lock event.
             */
            private String type;
            /**
             * modeId identifies the linked scene mode and modeName is its name; the two setters
             * are independent, so setting one leaves the other as it was.
             */
            private String modeId;
            private String modeName;
            /**
             * Until setValidTimeAfter runs it reads 0, not the -1 that marks unset, so a bean
             * built by hand must set -1 explicitly to mean no delay.
             */
            private int validTimeAfter;
            /**
             * Text rather than boolean: Boolean.parseBoolean turns "true" into true and null or
             * any other text into false, and it ignores case, so "TRUE" also gives true.
             */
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
            /**
             * Each value is a decimal string: Integer.parseInt("80") on motionSensitivity gives 80
             * percent, and parseInt throws NumberFormatException on null or empty text, so readers
             * guard before parsing.
             */
            private String motion;
            private String lightSensation;
            private String motionSensitivity;
            /**
             * Stored as text like the others; nothing here checks its range.
             */
            private String lightSource;
            /**
             * Example of the delays: delayFirst "5" with delayBrightness "30" means 30 percent
             * brightness once 5 minutes have passed; delaySecond is a separate minute value, set
             * on its own.
             */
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
         * The device itself, which the aliases belong to: its id, gateway (ziId), room, code,
         * type details, voiceFlag and powerFlag ("1" on), whether its scene-mode linkage is on
         * (modeTriggerFlag) and whether it runs a scene mode rather than an alarm
         * (modeTriggerBound).
         */
        public static class TargetBean {
            private String deviceName;
            /**
             * id is this device's own id, ziId its gateway's and addressId its room's;
             * AiDeviceBean holds its own ziId and addressId, separate fields that can be set to
             * different values.
             */
            private String id;
            private String ziId;
            private String addressId;
            /**
             * code, deviceModel, subType and deviceInfrared are opaque text here; nothing in this
             * class reads or checks them.
             */
            private String code;
            private String deviceModel;
            private String subType;
            private String deviceInfrared;
            /**
             * voiceFlag and powerFlag are text, so "1".equals(voiceFlag) tests for on and gives
             * false for null, "0" or any other text.
             */
            private String voiceFlag;
            private String powerFlag;
            /**
             * Example: modeTriggerFlag true with modeTriggerBound false means the linkage is on
             * and the device raises an alarm rather than running a scene mode; both start false
             * until set.
             */
            private boolean modeTriggerFlag;
            private boolean modeTriggerBound;

            public String getDeviceName() {
                return deviceName;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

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

            public String getAddressId() {
                return addressId;
            }

            public void setAddressId(String addressId) {
                this.addressId = addressId;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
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

            public String getDeviceInfrared() {
                return deviceInfrared;
            }

            public void setDeviceInfrared(String deviceInfrared) {
                this.deviceInfrared = deviceInfrared;
            }

            public String getVoiceFlag() {
                return voiceFlag;
            }

            public void setVoiceFlag(String voiceFlag) {
                this.voiceFlag = voiceFlag;
            }

            public String getPowerFlag() {
                return powerFlag;
            }

            public void setPowerFlag(String powerFlag) {
                this.powerFlag = powerFlag;
            }

            public boolean isModeTriggerFlag() {
                return modeTriggerFlag;
            }

            public void setModeTriggerFlag(boolean modeTriggerFlag) {
                this.modeTriggerFlag = modeTriggerFlag;
            }

            public boolean isModeTriggerBound() {
                return modeTriggerBound;
            }

            public void setModeTriggerBound(boolean modeTriggerBound) {
                this.modeTriggerBound = modeTriggerBound;
            }
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getApModel() {
            return apModel;
        }

        public void setApModel(String apModel) {
            this.apModel = apModel;
        }

        public String getInterval() {
            return interval;
        }

        public void setInterval(String interval) {
            this.interval = interval;
        }

        public String getBackLight() {
            return backLight;
        }

        public void setBackLight(String backLight) {
            this.backLight = backLight;
        }

        public boolean isPower() {
            return power;
        }

        public void setPower(boolean power) {
            this.power = power;
        }

        public boolean isReverse() {
            return reverse;
        }

        public void setReverse(boolean reverse) {
            this.reverse = reverse;
        }

        public String getLastHeartbeat() {
            return lastHeartbeat;
        }

        public void setLastHeartbeat(String lastHeartbeat) {
            this.lastHeartbeat = lastHeartbeat;
        }

        public boolean isLongHeartbeat() {
            return longHeartbeat;
        }

        public void setLongHeartbeat(boolean longHeartbeat) {
            this.longHeartbeat = longHeartbeat;
        }

        public boolean isShowInfraredStudy() {
            return showInfraredStudy;
        }

        public void setShowInfraredStudy(boolean showInfraredStudy) {
            this.showInfraredStudy = showInfraredStudy;
        }

        public java.util.List<String> getReminds() {
            return reminds;
        }

        public void setReminds(java.util.List<String> reminds) {
            this.reminds = reminds;
        }

        public java.util.List<KeysBean> getKeys() {
            return keys;
        }

        public void setKeys(java.util.List<KeysBean> keys) {
            this.keys = keys;
        }

        public java.util.List<KeysBean> getOpenInit() {
            return openInit;
        }

        public void setOpenInit(java.util.List<KeysBean> openInit) {
            this.openInit = openInit;
        }

        public AbilitiesBean getAbilities() {
            return abilities;
        }

        public void setAbilities(AbilitiesBean abilities) {
            this.abilities = abilities;
        }

        public ModeTriggerBean getLockModeTrigger() {
            return lockModeTrigger;
        }

        public void setLockModeTrigger(ModeTriggerBean lockModeTrigger) {
            this.lockModeTrigger = lockModeTrigger;
        }

        public NotifySwitchBean getNotifySwitch() {
            return notifySwitch;
        }

        public void setNotifySwitch(NotifySwitchBean notifySwitch) {
            this.notifySwitch = notifySwitch;
        }

        public AiDeviceBean getAiDevice() {
            return aiDevice;
        }

        public void setAiDevice(AiDeviceBean aiDevice) {
            this.aiDevice = aiDevice;
        }

        public ThirdInfoBean getThirdInfo() {
            return thirdInfo;
        }

        public void setThirdInfo(ThirdInfoBean thirdInfo) {
            this.thirdInfo = thirdInfo;
        }

        public java.util.List<AddressNoInfoListBean> getAddressNoInfoList() {
            return addressNoInfoList;
        }

        public void setAddressNoInfoList(java.util.List<AddressNoInfoListBean> addressNoInfoList) {
            this.addressNoInfoList = addressNoInfoList;
        }

        /**
         * One key of the device, or one setting it starts with (openInit): its name ("key1",
         * "mode"), the label shown for it and its value.
         */
        public static class KeysBean {
            /**
             * Match entries by name rather than by position in the list; label is display text,
             * and value is a String whatever the key, so numeric settings need parsing.
             */
            private String name;
            private String label;
            private String value;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        /**
         * What the device can do: openInit, whether it can be given settings to start with.
         */
        public static class AbilitiesBean {
            /**
             * Primitive, so it reads false until setOpenInit(true) runs; the openInit list in
             * DataBean is a separate field.
             */
            private boolean openInit;

            public boolean isOpenInit() {
                return openInit;
            }

            public void setOpenInit(boolean openInit) {
                this.openInit = openInit;
            }
        }

        /**
         * A lock's notices, each "1" on: when it is unlocked, when someone calls at it, when it
         * alarms.
         */
        public static class NotifySwitchBean {
            /**
             * Each switch is text tested with "1".equals(...), which treats null the same as off;
             * the three switches are set independently of one another.
             */
            private String unlockNotifySwitch;
            private String callNotifySwitch;
            private String alarmNotifySwitch;

            public String getUnlockNotifySwitch() {
                return unlockNotifySwitch;
            }

            public void setUnlockNotifySwitch(String unlockNotifySwitch) {
                this.unlockNotifySwitch = unlockNotifySwitch;
            }

            public String getCallNotifySwitch() {
                return callNotifySwitch;
            }

            public void setCallNotifySwitch(String callNotifySwitch) {
                this.callNotifySwitch = callNotifySwitch;
            }

            public String getAlarmNotifySwitch() {
                return alarmNotifySwitch;
            }

            public void setAlarmNotifySwitch(String alarmNotifySwitch) {
                this.alarmNotifySwitch = alarmNotifySwitch;
            }
        }

        /**
         * The gateway the device is bound to: its name, room (addressId) and ziId.
         */
        public static class AiDeviceBean {
            /**
             * These describe the gateway and are separate from the device's own fields of the same
             * names in TargetBean.
             */
            private String name;
            private String addressId;
            private String ziId;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAddressId() {
                return addressId;
            }

            public void setAddressId(String addressId) {
                this.addressId = addressId;
            }

            public String getZiId() {
                return ziId;
            }

            public void setZiId(String ziId) {
                this.ziId = ziId;
            }
        }

        /**
         * A third-party lock's own data: its id there, the gateway it is bound to, its batteries
         * (in percent) and its temporary key (addition).
         */
        public static class ThirdInfoBean {
            /**
             * deviceId is the lock's id in the third-party system, held apart from target.getId();
             * gatewayName is held as text.
             */
            private String deviceId;
            private String gatewayName;
            /**
             * A list of readings rather than a single one; readers check for null and empty before
             * taking an entry, since get on an empty list throws IndexOutOfBoundsException.
             */
            private java.util.List<ElectricitysBean> electricitys;
            private AdditionBean addition;

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public String getGatewayName() {
                return gatewayName;
            }

            public void setGatewayName(String gatewayName) {
                this.gatewayName = gatewayName;
            }

            public java.util.List<ElectricitysBean> getElectricitys() {
                return electricitys;
            }

            public void setElectricitys(java.util.List<ElectricitysBean> electricitys) {
                this.electricitys = electricitys;
            }

            public AdditionBean getAddition() {
                return addition;
            }

            public void setAddition(AdditionBean addition) {
                this.addition = addition;
            }

            /**
             * The charge of the alkaline and of the lithium battery, in percent.
             */
            public static class ElectricitysBean {
                /**
                 * Both are percent text, e.g. "85" parses to 85, and each is set on its own, so
                 * one can be filled while the other stays null.
                 */
                private String alkElec;
                private String litElec;

                public String getAlkElec() {
                    return alkElec;
                }

                public void setAlkElec(String alkElec) {
                    this.alkElec = alkElec;
                }

                public String getLitElec() {
                    return litElec;
                }

                public void setLitElec(String litElec) {
                    this.litElec = litElec;
                }
            }

            /**
             * The lock's temporary key: the key, when it expires, isExpire "true" once lapsed, and
             * how many uses are left (residueNum).
             */
            public static class AdditionBean {
                /**
                 * snapKey is the key itself; expireData and isExpire are text, so
                 * "true".equals(isExpire) tests for lapse and a null reads as not lapsed.
                 */
                private String snapKey;
                private String expireData;
                private String isExpire;
                /**
                 * The count of uses left, as text: "3" parses to 3; nothing here decrements it or
                 * ties it to isExpire.
                 */
                private String residueNum;

                public String getSnapKey() {
                    return snapKey;
                }

                public void setSnapKey(String snapKey) {
                    this.snapKey = snapKey;
                }

                public String getExpireData() {
                    return expireData;
                }

                public void setExpireData(String expireData) {
                    this.expireData = expireData;
                }

                public String getIsExpire() {
                    return isExpire;
                }

                public void setIsExpire(String isExpire) {
                    this.isExpire = isExpire;
                }

                public String getResidueNum() {
                    return residueNum;
                }

                public void setResidueNum(String residueNum) {
                    this.residueNum = residueNum;
                }
            }
        }

        /**
         * One 485 address in use on a panel.
         */
        public static class AddressNoInfoListBean {
            /**
             * Text address as set; nothing here checks its format or range.
             */
            private String addressNo;

            public String getAddressNo() {
                return addressNo;
            }

            public void setAddressNo(String addressNo) {
                this.addressNo = addressNo;
            }
        }
    }
}
