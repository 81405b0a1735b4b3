/*
 * Models the device list reply as a tree: the reply holds room DataBeans, each room holds
 * DeviceBeans, and each device may hold extra state, hardware and software facts, a last state,
 * control keys and ChildrenBean sub-devices. Sub-devices reuse the device's AdditionBean and
 * ControlKeyBean but declare their own LastInfoBean. All types only store values through getters
 * and setters, with no checks or copies, so a list taken from a getter is the live list inside the
 * tree. Every nested type implements Serializable, so a whole device with its keys and sub-devices
 * can be written out as one object graph.
 */
package com.mivoria.z1.database.entity.entity5;

import java.io.Serializable;
import java.util.List;

/**
 * All rooms of a house with their devices, as appliance/list sends them, e.g. {"flag":1,"data":
 * [{"addressType":{"code":"2","name":"客厅","floor":"1","icon":"..."},"devices":[{"id":"12",
 * "ziId":"Z1","name":"...","deviceType":"008","deviceModel":"1","addition":{...},...}]}]}.
 * The beans are serializable, since a device's sub-devices and keys travel with it to the
 * device pages.
 */
public class AllDeviceEntity extends BaseReplyEntity {
    /**
     * Null until set; holds one entry per room group.
     */
    private List<DataBean> data;

    /**
     * Returns the stored list itself, so adding or removing rooms through it changes this reply.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * A room of the house (addressType) with its devices; a group the app makes itself (the
     * favourites) starts with no devices.
     */
    public static class DataBean implements Serializable {
        /**
         * The room this group belongs to; for a group built in code it stays null until one is
         * set.
         */
        private AddressTypeBean addressType;
        /**
         * Starts as an empty ArrayList, so a new DataBean can take devices with add() at once, and
         * getDevices returns non-null until setDevices replaces the list. ArrayList is
         * Serializable, which writing the bean out requires.
         */
        private List<DeviceBean> devices = new java.util.ArrayList<>();

        public AddressTypeBean getAddressType() {
            return addressType;
        }

        public void setAddressType(AddressTypeBean addressType) {
            this.addressType = addressType;
        }

        public List<DeviceBean> getDevices() {
            return devices;
        }

        /**
         * Replaces the list reference rather than copying it; the list passed in must itself be
         * serializable, or null, for the bean to be written out.
         */
        public void setDevices(List<DeviceBean> devices) {
            this.devices = devices;
        }

        /**
         * The room: its code, name, floor code ("" when the house has no floors) and icon.
         */
        public static class AddressTypeBean implements Serializable {
            private String code;
            private String name;
            /**
             * Defaults to an empty string rather than null, so floor comparisons need no null
             * check unless setFloor(null) or a deserializer stores null.
             */
            private String floor = "";
            private String icon;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getFloor() {
                return floor;
            }

            public void setFloor(String floor) {
                this.floor = floor;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
        }

        /**
         * A device of the room: its ids (id, deviceId its number in its own system, ziId its hub),
         * names, type codes (deviceType, deviceModel, subType), the remote code set of an infrared
         * device (deviceBrand, rid, deviceInfrared), its room, icon, online state ("1"), voice
         * control ("1" on), the keys of a panel (keyCount), the kind of socket (largeClass), the
         * device it is paired with (relatedId), the model of a third-party device (thirdModel), its
         * firmware version, the channels of a light (deviceCount), whether it is a favourite
         * (collect, with collectId and its place collectSort), whether it belongs to the virtual
         * demo home (virtual), and its extra state, hardware, software, last state, keys and
         * sub-devices.
         */
        public static class DeviceBean implements Serializable {
            private String id;
            private String deviceId;
            private String ziId;
            private String name;
            private String modelName;
            /**
             * deviceType and deviceModel are text codes, so leading zeros survive: "008" stays
             * "008", while converting it to an int would give 8.
             */
            private String deviceModel;
            private String deviceType;
            private String subType;
            private String deviceBrand;
            private String rid;
            private String deviceInfrared;
            private String addressId;
            private String addressName;
            private String icon;
            /**
             * Text flags, not booleans: a check must compare against the string "1", and null
             * means the reply did not send the value.
             */
            private String online;
            private String voiceFlag;
            /**
             * Text, so using it as a count needs parsing, which throws on null or non-digit text.
             */
            private String keyCount;
            private String largeClass;
            /**
             * Holds the paired device's id as text only; the pairing is not resolved to an object
             * here.
             */
            private String relatedId;
            private String thirdModel;
            /**
             * Separate from deviceVersion in AdditionBean; the two fields are independent and
             * nothing here ties them together.
             */
            private String version;
            /**
             * Public and int: the field and its getter read the same value, and it is 0 when
             * absent.
             */
            public int deviceCount;
            /**
             * collect, collectId and collectSort are primitives, so a device never marked reads
             * false, 0 and 0, which cannot be told from values actually sent as such.
             */
            private boolean collect;
            private int collectId;
            private int collectSort;
            /**
             * Primitive, so false when the reply does not send it.
             */
            private boolean virtual;
            /**
             * Each nested bean below is null when the reply omits it, so check before reading its
             * fields.
             */
            private AdditionBean addition;
            private HardwaresBean hardwares;
            private SoftwaresBean softwares;
            private LastInfoBean lastInfo;
            /**
             * Keys and sub-devices are lists that may be null; the getters hand out the stored
             * lists, so edits to them show in this device.
             */
            private List<ControlKeyBean> controlKeys;
            /**
             * ChildrenBean reuses this class's AdditionBean and ControlKeyBean but has its own
             * smaller LastInfoBean.
             */
            private List<ChildrenBean> children;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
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

            public String getModelName() {
                return modelName;
            }

            public void setModelName(String modelName) {
                this.modelName = modelName;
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

            public String getSubType() {
                return subType;
            }

            public void setSubType(String subType) {
                this.subType = subType;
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

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getOnline() {
                return online;
            }

            public void setOnline(String online) {
                this.online = online;
            }

            public String getVoiceFlag() {
                return voiceFlag;
            }

            public void setVoiceFlag(String voiceFlag) {
                this.voiceFlag = voiceFlag;
            }

            public String getKeyCount() {
                return keyCount;
            }

            public void setKeyCount(String keyCount) {
                this.keyCount = keyCount;
            }

            public String getLargeClass() {
                return largeClass;
            }

            public void setLargeClass(String largeClass) {
                this.largeClass = largeClass;
            }

            public String getRelatedId() {
                return relatedId;
            }

            public void setRelatedId(String relatedId) {
                this.relatedId = relatedId;
            }

            public String getThirdModel() {
                return thirdModel;
            }

            public void setThirdModel(String thirdModel) {
                this.thirdModel = thirdModel;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public int getDeviceCount() {
                return deviceCount;
            }

            public void setDeviceCount(int deviceCount) {
                this.deviceCount = deviceCount;
            }

            public boolean isCollect() {
                return collect;
            }

            public void setCollect(boolean collect) {
                this.collect = collect;
            }

            public int getCollectId() {
                return collectId;
            }

            public void setCollectId(int collectId) {
                this.collectId = collectId;
            }

            public int getCollectSort() {
                return collectSort;
            }

            public void setCollectSort(int collectSort) {
                this.collectSort = collectSort;
            }

            public boolean isVirtual() {
                return virtual;
            }

            public void setVirtual(boolean virtual) {
                this.virtual = virtual;
            }

            public AdditionBean getAddition() {
                return addition;
            }

            public void setAddition(AdditionBean addition) {
                this.addition = addition;
            }

            public HardwaresBean getHardwares() {
                return hardwares;
            }

            public void setHardwares(HardwaresBean hardwares) {
                this.hardwares = hardwares;
            }

            public SoftwaresBean getSoftwares() {
                return softwares;
            }

            public void setSoftwares(SoftwaresBean softwares) {
                this.softwares = softwares;
            }

            public LastInfoBean getLastInfo() {
                return lastInfo;
            }

            public void setLastInfo(LastInfoBean lastInfo) {
                this.lastInfo = lastInfo;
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

            /**
             * Extra state of a device: how its code library download stands (loadStatus "1"
             * loading, "-1" failed, loadErrorType the device type it failed for, cancelFlag), its
             * firmware (deviceVersion, upgradeStatus "3" upgrading, "5" failed, hasNewVersion "1"
             * when an update is out), the code set it uses (rid), a curtain or light wired the
             * other way round (reverse), the panel and kind of a YBL light (panelId, yblType),
             * which dimming a channel does (dimmingType, e.g. "light"), whether a scene-mode
             * trigger is bound to it and whether a kinetic switch is being paired.
             */
            public static class AdditionBean implements Serializable {
                /**
                 * loadStatus, loadErrorType and upgradeStatus are string codes, so checks must
                 * compare against strings such as "1" or "-1", not numbers.
                 */
                private String loadStatus;
                private String loadErrorType;
                private String deviceVersion;
                private String upgradeStatus;
                private String hasNewVersion;
                /**
                 * Text, null when not sent.
                 */
                private String cancelFlag;
                /**
                 * A second rid beside DeviceBean's own rid field; the two are separate and nothing
                 * here keeps them equal.
                 */
                private String rid;
                /**
                 * Boxed, so it is null when not sent; unboxing it in a condition without a null
                 * check throws NullPointerException.
                 */
                private Boolean reverse;
                private String panelId;
                private String yblType;
                private String dimmingType;
                /**
                 * Primitives, so both read false when the reply does not send them.
                 */
                private boolean modeTriggerBound;
                private boolean pairingKineticSwitch;

                public String getLoadStatus() {
                    return loadStatus;
                }

                public void setLoadStatus(String loadStatus) {
                    this.loadStatus = loadStatus;
                }

                public String getLoadErrorType() {
                    return loadErrorType;
                }

                public void setLoadErrorType(String loadErrorType) {
                    this.loadErrorType = loadErrorType;
                }

                public String getDeviceVersion() {
                    return deviceVersion;
                }

                public void setDeviceVersion(String deviceVersion) {
                    this.deviceVersion = deviceVersion;
                }

                public String getUpgradeStatus() {
                    return upgradeStatus;
                }

                public void setUpgradeStatus(String upgradeStatus) {
                    this.upgradeStatus = upgradeStatus;
                }

                public String getHasNewVersion() {
                    return hasNewVersion;
                }

                public void setHasNewVersion(String hasNewVersion) {
                    this.hasNewVersion = hasNewVersion;
                }

                public String getCancelFlag() {
                    return cancelFlag;
                }

                public void setCancelFlag(String cancelFlag) {
                    this.cancelFlag = cancelFlag;
                }

                public String getRid() {
                    return rid;
                }

                public void setRid(String rid) {
                    this.rid = rid;
                }

                public Boolean getReverse() {
                    return reverse;
                }

                public void setReverse(Boolean reverse) {
                    this.reverse = reverse;
                }

                public String getPanelId() {
                    return panelId;
                }

                public void setPanelId(String panelId) {
                    this.panelId = panelId;
                }

                public String getYblType() {
                    return yblType;
                }

                public void setYblType(String yblType) {
                    this.yblType = yblType;
                }

                public String getDimmingType() {
                    return dimmingType;
                }

                public void setDimmingType(String dimmingType) {
                    this.dimmingType = dimmingType;
                }

                public boolean isModeTriggerBound() {
                    return modeTriggerBound;
                }

                public void setModeTriggerBound(boolean modeTriggerBound) {
                    this.modeTriggerBound = modeTriggerBound;
                }

                public boolean isPairingKineticSwitch() {
                    return pairingKineticSwitch;
                }

                public void setPairingKineticSwitch(boolean pairingKineticSwitch) {
                    this.pairingKineticSwitch = pairingKineticSwitch;
                }
            }

            /**
             * The device's hardware: infrared "101" when an A1 hub's own infrared drives it.
             */
            public static class HardwaresBean implements Serializable {
                /**
                 * Text code that stays null when the reply does not send it.
                 */
                private String infrared;

                public String getInfrared() {
                    return infrared;
                }

                public void setInfrared(String infrared) {
                    this.infrared = infrared;
                }
            }

            /**
             * What a socket reports: whether it meters electricity and whether it is online.
             */
            public static class SoftwaresBean implements Serializable {
                /**
                 * Primitive flags: an absent value reads as false, the same as a socket that does
                 * not meter or is offline.
                 */
                private boolean electricquantity;
                private boolean online;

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
            }

            /**
             * The device's last state: openFlag "1" when on or open and, for a clothes hanger, each
             * of its functions ("1" on).
             */
            public static class LastInfoBean implements Serializable {
                /**
                 * Shared by every device type, so fields that do not apply to a device simply stay
                 * null.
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
             * A key of the device (name, e.g. "open", "stop", "close") and the codes it sends
             * (cmds).
             */
            public static class ControlKeyBean implements Serializable {
                private String name;
                /**
                 * Holds the key's codes in list order; the list may be null or empty.
                 */
                private List<String> cmds;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public List<String> getCmds() {
                    return cmds;
                }

                public void setCmds(List<String> cmds) {
                    this.cmds = cmds;
                }
            }

            /**
             * A sub-device under the device: a channel of a panel or of a multi-channel light, or
             * the blind paired with a curtain.
             */
            public static class ChildrenBean implements Serializable {
                /**
                 * A sub-device has its own id and type codes but no ziId, online flag or icon of
                 * its own; only the parent DeviceBean has those fields.
                 */
                private String id;
                private String name;
                private String deviceType;
                private String deviceModel;
                private String subType;
                private String addressId;
                /**
                 * Resolves to DeviceBean.AdditionBean, the same class the parent uses, because
                 * ChildrenBean declares none of its own.
                 */
                private AdditionBean addition;
                /**
                 * Resolves to DeviceBean.ControlKeyBean, so a channel's keys have the same name
                 * and cmds shape as the parent's.
                 */
                private List<ControlKeyBean> controlKeys;
                /**
                 * Resolves to ChildrenBean.LastInfoBean, not DeviceBean.LastInfoBean: the nested
                 * class declared below shadows the outer one, so a sub-device's last state has
                 * only openFlag, and code outside must name DeviceBean.ChildrenBean.LastInfoBean
                 * to build one.
                 */
                private LastInfoBean lastInfo;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getDeviceType() {
                    return deviceType;
                }

                public void setDeviceType(String deviceType) {
                    this.deviceType = deviceType;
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

                public String getAddressId() {
                    return addressId;
                }

                public void setAddressId(String addressId) {
                    this.addressId = addressId;
                }

                public AdditionBean getAddition() {
                    return addition;
                }

                public void setAddition(AdditionBean addition) {
                    this.addition = addition;
                }

                public List<ControlKeyBean> getControlKeys() {
                    return controlKeys;
                }

                public void setControlKeys(List<ControlKeyBean> controlKeys) {
                    this.controlKeys = controlKeys;
                }

                public LastInfoBean getLastInfo() {
                    return lastInfo;
                }

                public void setLastInfo(LastInfoBean lastInfo) {
                    this.lastInfo = lastInfo;
                }

                /**
                 * The channel's last state: openFlag "1" when on.
                 */
                public static class LastInfoBean implements Serializable {
                    /**
                     * The only field; the clothes-hanger flags of the device-level LastInfoBean
                     * have no counterpart here.
                     */
                    private String openFlag;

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
}
