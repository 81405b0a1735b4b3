/*
 * Parses the AI device list into a tree. The reply's data holds one DataBean per hub, each
 * DataBean's children hold the DevicesBean entries under it, and each DevicesBean carries its own
 * children, control keys, last state and paired blind. DataBean, DevicesBean, LastInfoBean and
 * RelatedBlindBean implement Serializable, so one entry can be serialized whole and passed on as a
 * single object. Every accessor stores or returns the reference as is. Only controlDeviceIdMap
 * starts with a value, and deviceCount is public besides having accessors.
 */
package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.AllDeviceEntity.DataBean.DeviceBean.ChildrenBean;
import com.mivoria.z1.database.entity.entity5.AllDeviceEntity.DataBean.DeviceBean.ControlKeyBean;
import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A home's device list as appliance/listByAi sends it: its hubs, each with the devices under
 * it, e.g. {"flag":1,"data":[{"ziId":"Z1","deviceVersion":"1","subVersion":"A2","safeNum":1,
 * "children":[{"id":"12","deviceType":"008","deviceName":"...",...}]}]}. A device page gets one
 * DevicesBean, which the room pages also build from an AllDeviceEntity device.
 */
public class DeviceEntityV4 extends BaseReplyEntity {
    /**
     * One DataBean per hub, in the order the list holds them; null until set.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * A gateway or device of the home, with its room, who owns or shares it (isOwner "1" for the
     * owner), its state (online, loadStatus, minOtaFlag, isNewOtaFlag 1 when an update is
     * available), its hardware and firmware kind (deviceVersion "1" an A1 hub, subVersion e.g.
     * "A2", "Y", "D"), the device type its code library failed to load for (loadErrorType),
     * whether it is connected (connectFlag "1"), how many safety devices it has (safeNum) and the
     * sub-devices under it (children).
     */
    public static class DataBean implements Serializable {
        /**
         * The hub's id. Each DevicesBean has its own ziId field, and setting this one does not
         * update the children.
         */
        private String ziId;
        private String deviceModel;
        private String name;
        private String addressId;
        private String addressName;
        /**
         * Kept as a String, so ownership is told by comparing text such as "1", not a number or a
         * boolean; null when unset.
         */
        private String isOwner;
        private String partner;
        private String partnerName;
        /**
         * An int, unlike the String flags beside it: it is 0 when never set, which is not the 1
         * that marks an available update.
         */
        private int isNewOtaFlag;
        /**
         * A String here, while DevicesBean.online is a boolean, so the two are read differently:
         * text such as "1" against true or false.
         */
        private String online;
        /**
         * Both loadStatus and minOtaFlag are plain text with no parsing; each is null when the key
         * was not sent.
         */
        private String loadStatus;
        private String minOtaFlag;
        /**
         * The hub's sub-devices, held by reference; a hub whose list was never set gives null, not
         * an empty list, so loops must check first.
         */
        private List<DevicesBean> children;
        /**
         * Text, "1" when connected; null when unset, which is not the same as any text value.
         */
        private String connectFlag;
        /**
         * Compared as text: "1" marks an A1 hub, so any other value, null included, does not.
         */
        private String deviceVersion;
        private String subVersion;
        private String loadErrorType;
        /**
         * An int, so 0 stands both for a hub with no safety devices and for a value that was never
         * set.
         */
        private int safeNum;

        public String getZiId() {
            return ziId;
        }

        public void setZiId(String ziId) {
            this.ziId = ziId;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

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

        public String getAddressName() {
            return addressName;
        }

        public void setAddressName(String addressName) {
            this.addressName = addressName;
        }

        public String getIsOwner() {
            return isOwner;
        }

        public void setIsOwner(String isOwner) {
            this.isOwner = isOwner;
        }

        public String getPartner() {
            return partner;
        }

        public void setPartner(String partner) {
            this.partner = partner;
        }

        public String getPartnerName() {
            return partnerName;
        }

        public void setPartnerName(String partnerName) {
            this.partnerName = partnerName;
        }

        public int getIsNewOtaFlag() {
            return isNewOtaFlag;
        }

        public void setIsNewOtaFlag(int isNewOtaFlag) {
            this.isNewOtaFlag = isNewOtaFlag;
        }

        public String getOnline() {
            return online;
        }

        public void setOnline(String online) {
            this.online = online;
        }

        public String getLoadStatus() {
            return loadStatus;
        }

        public void setLoadStatus(String loadStatus) {
            this.loadStatus = loadStatus;
        }

        public String getMinOtaFlag() {
            return minOtaFlag;
        }

        public void setMinOtaFlag(String minOtaFlag) {
            this.minOtaFlag = minOtaFlag;
        }

        public List<DevicesBean> getChildren() {
            return children;
        }

        public void setChildren(List<DevicesBean> children) {
            this.children = children;
        }

        public String getConnectFlag() {
            return connectFlag;
        }

        public void setConnectFlag(String connectFlag) {
            this.connectFlag = connectFlag;
        }

        public String getDeviceVersion() {
            return deviceVersion;
        }

        public void setDeviceVersion(String deviceVersion) {
            this.deviceVersion = deviceVersion;
        }

        public String getSubVersion() {
            return subVersion;
        }

        public void setSubVersion(String subVersion) {
            this.subVersion = subVersion;
        }

        public String getLoadErrorType() {
            return loadErrorType;
        }

        public void setLoadErrorType(String loadErrorType) {
            this.loadErrorType = loadErrorType;
        }

        public int getSafeNum() {
            return safeNum;
        }

        public void setSafeNum(int safeNum) {
            this.safeNum = safeNum;
        }

        /**
         * A device, handed to its page as an argument: its ids (id, deviceId its number in its
         * own system, ziId its hub), names (deviceName, name, modelName), type codes and kinds
         * (subType, lightType, plugType, blindType, largeClass, yblType and panelId of a YBL
         * light), the remote code set of an infrared device (deviceBrand, rid, deviceInfrared,
         * cancelFlag 1 while a code library download may be cancelled), its room, voice control
         * ("1" on), its firmware version, the channels or keys it has (deviceCount), a curtain's
         * or light's pairing (relatedId, relatedStatus "1" paired, relatedBlind, reverse) and
         * key codes (openCode, stopCode, closeCode, controlKeys), which device drives each
         * dimming of a multi-channel light (controlDeviceIdMap, e.g. "light" to an id), whether
         * a socket meters electricity and is online, whether a kinetic switch is being paired
         * or a scene-mode trigger bound, its last state and its sub-devices (children).
         */
        public static class DevicesBean implements Serializable {
            private String id;
            private String deviceModel;
            private String deviceType;
            /**
             * This device's own hub id, set on its own and not taken from the enclosing DataBean's
             * ziId.
             */
            private String ziId;
            /**
             * Like the other primitive booleans in this class, collect and virtual read false
             * until set; only reverse is boxed and can be null.
             */
            private boolean collect;
            private String addressId;
            private String addressName;
            private boolean virtual;
            private String deviceId;
            /**
             * deviceName, name and modelName are three separate fields, each set and read on its
             * own; none falls back to another when null.
             */
            private String deviceName;
            private String name;
            private String modelName;
            private String deviceBrand;
            private String rid;
            private String deviceInfrared;
            /**
             * The type and kind codes are all Strings, so checks against them compare text; a null
             * in any of them means it was never set.
             */
            private String subType;
            private String lightType;
            private String plugType;
            private String blindType;
            private String largeClass;
            /**
             * Text, "1" for on; null when unset, which is neither "1" nor any other value.
             */
            private String voiceFlag;
            private String yblType;
            private String panelId;
            /**
             * relatedId and relatedStatus are set independently: nothing here clears relatedId
             * when relatedStatus is not "1".
             */
            private String relatedId;
            private String relatedStatus;
            /**
             * Each key code is its own String and may be null on its own; a null means that key
             * has no code stored.
             */
            private String openCode;
            private String stopCode;
            private String closeCode;
            /**
             * Kept as text, so comparing two versions with compareTo orders "10" before "9"; such
             * versions need numeric parsing to compare them by value.
             */
            private String version;
            /**
             * An int: 1 while a code library download can still be cancelled, and 0 when never
             * set.
             */
            private int cancelFlag;
            /**
             * Public and also behind getDeviceCount and setDeviceCount, so it can be read or
             * changed directly, and both ways touch the same field. Being an int, it reads 0 when
             * unset.
             */
            public int deviceCount;
            /**
             * The boxed Boolean, so it is null when unset; unboxing it in an if or into a boolean
             * without a null check throws NullPointerException.
             */
            private Boolean reverse;
            /**
             * Primitive booleans read false until set, so a socket never set reads as not metering
             * and as offline.
             */
            private boolean electricquantity;
            /**
             * A boolean, unlike DataBean.online, which is a String.
             */
            private boolean online;
            /**
             * Both pairingKineticSwitch and modeTriggerBound are false on a new object and change
             * only through their setters.
             */
            private boolean pairingKineticSwitch;
            private boolean modeTriggerBound;
            /**
             * The only field with a starting value: a new DevicesBean has an empty HashMap, so
             * getControlDeviceIdMap() is non-null unless setControlDeviceIdMap(null) is called.
             * One key maps to one device id, so putting "light" a second time replaces the earlier
             * id.
             */
            private Map<String, String> controlDeviceIdMap = new HashMap<>();
            /**
             * Both element types come from AllDeviceEntity's device bean, so a DevicesBean built
             * from an AllDeviceEntity device can take its control keys and children lists over
             * unchanged.
             */
            private List<ControlKeyBean> controlKeys;
            /**
             * The children here are AllDeviceEntity ChildrenBean entries, a different type from
             * the DevicesBean list a DataBean holds, so DevicesBean entries do not nest inside one
             * another.
             */
            private List<ChildrenBean> children;
            /**
             * Null until set, so lastInfo has to be checked before its openFlag or any other state
             * is read.
             */
            private LastInfoBean lastInfo;
            /**
             * The paired blind is its own object with its own id and key codes, kept apart from
             * this device's openCode, stopCode and closeCode.
             */
            private RelatedBlindBean relatedBlind;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getDeviceModel() {
                return deviceModel;
            }

            public void setDeviceModel(String deviceModel) {
                this.deviceModel = deviceModel;
            }

            public String getDeviceType() {
                return deviceType;
            }

            public void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }

            public String getZiId() {
                return ziId;
            }

            public void setZiId(String ziId) {
                this.ziId = ziId;
            }

            public boolean isCollect() {
                return collect;
            }

            public void setCollect(boolean collect) {
                this.collect = collect;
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

            public boolean isVirtual() {
                return virtual;
            }

            public void setVirtual(boolean virtual) {
                this.virtual = virtual;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getModelName() {
                return modelName;
            }

            public void setModelName(String modelName) {
                this.modelName = modelName;
            }

            public String getDeviceBrand() {
                return deviceBrand;
            }

            public void setDeviceBrand(String deviceBrand) {
                this.deviceBrand = deviceBrand;
            }

            public String getRid() {
                return rid;
            }

            public void setRid(String rid) {
                this.rid = rid;
            }

            public String getDeviceInfrared() {
                return deviceInfrared;
            }

            public void setDeviceInfrared(String deviceInfrared) {
                this.deviceInfrared = deviceInfrared;
            }

            public String getSubType() {
                return subType;
            }

            public void setSubType(String subType) {
                this.subType = subType;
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

            public String getLargeClass() {
                return largeClass;
            }

            public void setLargeClass(String largeClass) {
                this.largeClass = largeClass;
            }

            public String getVoiceFlag() {
                return voiceFlag;
            }

            public void setVoiceFlag(String voiceFlag) {
                this.voiceFlag = voiceFlag;
            }

            public String getYblType() {
                return yblType;
            }

            public void setYblType(String yblType) {
                this.yblType = yblType;
            }

            public String getPanelId() {
                return panelId;
            }

            public void setPanelId(String panelId) {
                this.panelId = panelId;
            }

            public String getRelatedId() {
                return relatedId;
            }

            public void setRelatedId(String relatedId) {
                this.relatedId = relatedId;
            }

            public String getRelatedStatus() {
                return relatedStatus;
            }

            public void setRelatedStatus(String relatedStatus) {
                this.relatedStatus = relatedStatus;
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

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public int getCancelFlag() {
                return cancelFlag;
            }

            public void setCancelFlag(int cancelFlag) {
                this.cancelFlag = cancelFlag;
            }

            public int getDeviceCount() {
                return deviceCount;
            }

            public void setDeviceCount(int deviceCount) {
                this.deviceCount = deviceCount;
            }

            public Boolean getReverse() {
                return reverse;
            }

            /**
             * Accepts null, which puts reverse back to its unset state.
             */
            public void setReverse(Boolean reverse) {
                this.reverse = reverse;
            }

            public boolean isElectricquantity() {
                return electricquantity;
            }

            public void setElectricquantity(boolean electricquantity) {
                this.electricquantity = electricquantity;
            }

            public boolean isOnline() {
                return online;
            }

            public void setOnline(boolean online) {
                this.online = online;
            }

            public boolean isPairingKineticSwitch() {
                return pairingKineticSwitch;
            }

            public void setPairingKineticSwitch(boolean pairingKineticSwitch) {
                this.pairingKineticSwitch = pairingKineticSwitch;
            }

            public boolean isModeTriggerBound() {
                return modeTriggerBound;
            }

            public void setModeTriggerBound(boolean modeTriggerBound) {
                this.modeTriggerBound = modeTriggerBound;
            }

            /**
             * Returns the live map, not a copy, so puts made through it change this device.
             */
            public Map<String, String> getControlDeviceIdMap() {
                return controlDeviceIdMap;
            }

            /**
             * Stores the given map itself rather than copying into it, so the caller's map becomes
             * this device's map; passing null makes the getter return null from then on.
             */
            public void setControlDeviceIdMap(Map<String, String> controlDeviceIdMap) {
                this.controlDeviceIdMap = controlDeviceIdMap;
            }

            public List<ControlKeyBean> getControlKeys() {
                return controlKeys;
            }

            public void setControlKeys(List<ControlKeyBean> controlKeys) {
                this.controlKeys = controlKeys;
            }

            public List<ChildrenBean> getChildren() {
                return children;
            }

            public void setChildren(List<ChildrenBean> children) {
                this.children = children;
            }

            public LastInfoBean getLastInfo() {
                return lastInfo;
            }

            public void setLastInfo(LastInfoBean lastInfo) {
                this.lastInfo = lastInfo;
            }

            public RelatedBlindBean getRelatedBlind() {
                return relatedBlind;
            }

            public void setRelatedBlind(RelatedBlindBean relatedBlind) {
                this.relatedBlind = relatedBlind;
            }

            /**
             * The device's last state: openFlag "1" when on or open and, for a clothes hanger, each
             * of its functions ("1" on).
             */
            public static class LastInfoBean implements Serializable {
                /**
                 * Every flag is a String, so "1" is compared as text; a flag that was never set is
                 * null, not "0".
                 */
                private String openFlag;
                private String airdrying;
                private String anion;
                private String disinfect;
                private String light;
                private String stoving;
                private String voice;

                public String getOpenFlag() {
                    return openFlag;
                }

                public void setOpenFlag(String openFlag) {
                    this.openFlag = openFlag;
                }

                public String getAirdrying() {
                    return airdrying;
                }

                public void setAirdrying(String airdrying) {
                    this.airdrying = airdrying;
                }

                public String getAnion() {
                    return anion;
                }

                public void setAnion(String anion) {
                    this.anion = anion;
                }

                public String getDisinfect() {
                    return disinfect;
                }

                public void setDisinfect(String disinfect) {
                    this.disinfect = disinfect;
                }

                public String getLight() {
                    return light;
                }

                public void setLight(String light) {
                    this.light = light;
                }

                public String getStoving() {
                    return stoving;
                }

                public void setStoving(String stoving) {
                    this.stoving = stoving;
                }

                public String getVoice() {
                    return voice;
                }

                public void setVoice(String voice) {
                    this.voice = voice;
                }
            }

            /**
             * The blind paired with a curtain: its id, the codes of its open, stop and close keys
             * and whether it is open (openFlag "1").
             */
            public static class RelatedBlindBean implements Serializable {
                /**
                 * The paired blind's own id, separate from the outer DevicesBean.relatedId field;
                 * nothing here keeps the two equal.
                 */
                private String id;
                private String openCode;
                private String stopCode;
                private String closeCode;
                /**
                 * Describes the blind and is separate from the lastInfo openFlag of the device
                 * that holds it, so the two can differ.
                 */
                private String openFlag;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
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

                public String getOpenFlag() {
                    return openFlag;
                }

                public void setOpenFlag(String openFlag) {
                    this.openFlag = openFlag;
                }
            }
        }
    }
}
