package com.mivoria.z1.database.entity.entity5;

import com.mivoria.z1.database.entity.entity5.NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean;
import java.util.List;
import java.util.Objects;

/**
 * Body of scene/houseScene/batchUpdateGroupModeControl, which saves a scene's device actions at
 * once: modeControls are the ticked actions with their settings; modeAiDevices, sent only when
 * the gateways were split or combined, say which gateways run their actions together (execType
 * "group", one entry per group) or alone ("single").
 */
public class ModelChangeEntity {
    private List<ModeAiDevicesBean> modeAiDevices;
    private List<ModeControlsBean> modeControls;

    public List<ModeAiDevicesBean> getModeAiDevices() {
        return modeAiDevices;
    }

    public void setModeAiDevices(List<ModeAiDevicesBean> modeAiDevices) {
        this.modeAiDevices = modeAiDevices;
    }

    public List<ModeControlsBean> getModeControls() {
        return modeControls;
    }

    public void setModeControls(List<ModeControlsBean> modeControls) {
        this.modeControls = modeControls;
    }

    /**
     * One gateway grouping: the gateways (ziIds, also sent as gatewayIds), how they run, and the
     * group's name and id ("" for a new group). Two entries with the same gateways, execType and
     * name are one grouping.
     */
    public static class ModeAiDevicesBean {
        private List<String> ziIds;
        private List<String> gatewayIds;
        private String execType;
        private String groupName;
        private String groupId;

        public List<String> getZiIds() {
            return ziIds;
        }

        public void setZiIds(List<String> ziIds) {
            this.ziIds = ziIds;
        }

        public List<String> getGatewayIds() {
            return gatewayIds;
        }

        public void setGatewayIds(List<String> gatewayIds) {
            this.gatewayIds = gatewayIds;
        }

        public String getExecType() {
            return execType;
        }

        public void setExecType(String execType) {
            this.execType = execType;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ModeAiDevicesBean)) {
                return false;
            }
            ModeAiDevicesBean other = (ModeAiDevicesBean) o;
            return Objects.equals(ziIds, other.ziIds) && Objects.equals(execType, other.execType)
                    && Objects.equals(groupName, other.groupName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(ziIds, execType, groupName);
        }
    }

    /**
     * One device action: its id, the device (deviceId, type, model, its gateway ziId), cmdType
     * "1" or "0", and its settings (name and value, e.g. mode "cold", temperature "26").
     */
    public static class ModeControlsBean {
        private String id;
        private String deviceId;
        private String deviceType;
        private String deviceModel;
        private String ziId;
        private String cmdType;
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

        public String getZiId() {
            return ziId;
        }

        public void setZiId(String ziId) {
            this.ziId = ziId;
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
    }
}
