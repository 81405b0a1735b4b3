/*
 * Models the scene-detail reply as four nested plain beans: the reply's data holds the scene flag
 * and a list of gateway entries, each gateway entry holds its device actions, and each action
 * holds its named settings. Every nested class has only fields with getters and setters, so
 * nothing here checks, converts or links values; each field keeps what was set, or null (0 for the
 * int fields) when never set. SettingsBean is also the settings type of
 * ModelChangeEntity.ModeControlsBean, so settings read here can go into that save body as they
 * are, and changing its fields changes what that body sends.
 */
package com.mivoria.z1.database.entity.entity5;

import java.util.List;

/**
 * Reply of scene/houseScene/queryGroupModelDetail: a scene's device actions, grouped by the gateway
 * that runs them. data.flag 1 means the scene is on. Each gateway entry (ModeAiDevicesBean) says
 * where it is and whether it runs alone (execType "single") or with the gateways of its groupId
 * ("group"; ziIds lists them, filled in by the screen); each action (ControlsBean) is one device
 * with openFlag 1 when ticked, cmdType "1" or "0", and its named settings and their values.
 */
public class NewModelSetEntity extends BaseReplyEntity {
    /**
     * Null until set, so callers should reach flag and modeAiDevices only after checking it.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Kept as an int: a reply that never sets it leaves 0, which does not match the 1 that
         * marks the scene on.
         */
        private int flag;
        /**
         * One entry per gateway; it may be null or empty, which a caller must handle before
         * iterating.
         */
        private List<ModeAiDevicesBean> modeAiDevices;

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public List<ModeAiDevicesBean> getModeAiDevices() {
            return modeAiDevices;
        }

        public void setModeAiDevices(List<ModeAiDevicesBean> modeAiDevices) {
            this.modeAiDevices = modeAiDevices;
        }

        public static class ModeAiDevicesBean {
            /**
             * This gateway's own id; ziIds below is a separate list of the gateways in its group,
             * and setting one never updates the other.
             */
            private String ziId;
            private List<String> ziIds;
            /**
             * Plain text rather than an enum, so "single", "group" or any other string is stored
             * as it comes, and comparisons must use equals.
             */
            private String execType;
            /**
             * Gateway entries with execType "group" are tied together through this id; the save
             * body, ModelChangeEntity.ModeAiDevicesBean, carries the same groupId, with "" for a
             * new group.
             */
            private String groupId;
            private String groupName;
            private String gatewayName;
            private String addressName;
            private String floor;
            /**
             * A String rather than a boolean, so its meaning rests on the text the reply holds; it
             * is null when never set.
             */
            private String offline;
            /**
             * The gateway's device actions; it may be null or empty, so a gateway can appear with
             * nothing to tick.
             */
            private List<ControlsBean> controls;

            public String getZiId() {
                return ziId;
            }

            public void setZiId(String ziId) {
                this.ziId = ziId;
            }

            public List<String> getZiIds() {
                return ziIds;
            }

            public void setZiIds(List<String> ziIds) {
                this.ziIds = ziIds;
            }

            public String getExecType() {
                return execType;
            }

            public void setExecType(String execType) {
                this.execType = execType;
            }

            public String getGroupId() {
                return groupId;
            }

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }

            public String getGroupName() {
                return groupName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public String getGatewayName() {
                return gatewayName;
            }

            public void setGatewayName(String gatewayName) {
                this.gatewayName = gatewayName;
            }

            public String getAddressName() {
                return addressName;
            }

            public void setAddressName(String addressName) {
                this.addressName = addressName;
            }

            public String getFloor() {
                return floor;
            }

            public void setFloor(String floor) {
                this.floor = floor;
            }

            public String getOffline() {
                return offline;
            }

            public void setOffline(String offline) {
                this.offline = offline;
            }

            public List<ControlsBean> getControls() {
                return controls;
            }

            public void setControls(List<ControlsBean> controls) {
                this.controls = controls;
            }

            /**
             * One device action: the action's id, the device (deviceId, the device it stands for
             * when linked, conndeviceId and its room conndeviceAddress, gateway ziId, type, model,
             * subType, name, online "1", relatedStatus "1" when it follows another), whether it is
             * ticked and its command.
             */
            public static class ControlsBean {
                private String id;
                /**
                 * deviceId names the device the action drives; when it stands for a linked device,
                 * conndeviceId and conndeviceAddress give that device and its room, and they stay
                 * null when never set.
                 */
                private String deviceId;
                private String conndeviceId;
                private String conndeviceAddress;
                private String ziId;
                private String deviceType;
                private String deviceModel;
                private String subType;
                private String deviceName;
                private String online;
                /**
                 * Text "1" marks an action that follows another device; any other value, including
                 * null, does not match that.
                 */
                private String relatedStatus;
                /**
                 * An int, unlike the String flags around it: 1 means ticked and a never-set value
                 * stays 0, so an action arriving without openFlag reads as not ticked.
                 */
                private int openFlag;
                /**
                 * Kept as the text "1" or "0", not a number, so it must be compared with equals,
                 * e.g. "1".equals(getCmdType()), which also copes with null.
                 */
                private String cmdType;
                /**
                 * Each setting is one named value of the action; the list may be null when the
                 * action has none.
                 */
                private List<SettingsBean> settings;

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

                public String getConndeviceId() {
                    return conndeviceId;
                }

                public void setConndeviceId(String conndeviceId) {
                    this.conndeviceId = conndeviceId;
                }

                public String getConndeviceAddress() {
                    return conndeviceAddress;
                }

                public void setConndeviceAddress(String conndeviceAddress) {
                    this.conndeviceAddress = conndeviceAddress;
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

                public String getDeviceName() {
                    return deviceName;
                }

                public void setDeviceName(String deviceName) {
                    this.deviceName = deviceName;
                }

                public String getOnline() {
                    return online;
                }

                public void setOnline(String online) {
                    this.online = online;
                }

                public String getRelatedStatus() {
                    return relatedStatus;
                }

                public void setRelatedStatus(String relatedStatus) {
                    this.relatedStatus = relatedStatus;
                }

                public int getOpenFlag() {
                    return openFlag;
                }

                public void setOpenFlag(int openFlag) {
                    this.openFlag = openFlag;
                }

                public String getCmdType() {
                    return cmdType;
                }

                public void setCmdType(String cmdType) {
                    this.cmdType = cmdType;
                }

                public List<SettingsBean> getSettings() {
                    return settings;
                }

                public void setSettings(List<SettingsBean> settings) {
                    this.settings = settings;
                }

                /**
                 * One setting of the action: its id, name (e.g. "mode", "temperature"), value and
                 * the label shown with it.
                 */
                public static class SettingsBean {
                    /**
                     * The setting's own id, distinct from the action's id: ModelOperationEntity
                     * sends both, the action's as modeControlId and this one as id, e.g. action
                     * "A" with setting "S" gives modeControlId "A", id "S".
                     */
                    private String id;
                    private String name;
                    /**
                     * Values stay text even when numeric, e.g. temperature "26", so callers parse
                     * before doing arithmetic.
                     */
                    private String value;
                    /**
                     * Display text kept apart from value; setting value does not change label, so
                     * both must be updated together.
                     */
                    private String label;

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

                    public String getValue() {
                        return value;
                    }

                    public void setValue(String value) {
                        this.value = value;
                    }

                    public String getLabel() {
                        return label;
                    }

                    public void setLabel(String label) {
                        this.label = label;
                    }
                }
            }
        }
    }
}
