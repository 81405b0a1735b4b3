package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * A scene mode's details: its switch (flag 1 on) and the device actions linked to it, each
 * with its own id, its gateway, the linked device's id and name, and what it does (cmdType).
 */
public class ModelSetEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int flag;
        private List<ControlListEntity> controlList;

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public List<ControlListEntity> getControlList() {
            return controlList;
        }

        public void setControlList(List<ControlListEntity> controlList) {
            this.controlList = controlList;
        }

        public static class ControlListEntity {
            private String id;
            private String ziId;
            private String conndeviceId;
            private String deviceName;
            private String cmdType;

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

            public String getConndeviceId() {
                return conndeviceId;
            }

            public void setConndeviceId(String conndeviceId) {
                this.conndeviceId = conndeviceId;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            /**
             * What the action does to the device: "1" switches it on, "0" off.
             */
            public String getCmdType() {
                return cmdType;
            }

            public void setCmdType(String cmdType) {
                this.cmdType = cmdType;
            }
        }
    }
}
