package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * One gateway's devices as the child-device lists show them.
 */
public class DeviceEntity extends BaseReplyEntity {
    private ObjEntity obj;

    public ObjEntity getObj() {
        return obj;
    }

    public void setObj(ObjEntity obj) {
        this.obj = obj;
    }

    /**
     * The gateway: its sub-devices (list), whether it is online (onlineFlag "1"), and how many
     * lights, blinds, plugs and safety devices it has, as decimal text ("0" for none).
     */
    public static class ObjEntity {
        private List<DeviceDetailEntity> list;
        private String onlineFlag;
        private String lightNum;
        private String blindNum;
        private String plugNum;
        private String safeNum;

        public List<DeviceDetailEntity> getList() {
            return list;
        }

        public void setList(List<DeviceDetailEntity> list) {
            this.list = list;
        }

        public String getOnlineFlag() {
            return onlineFlag;
        }

        public void setOnlineFlag(String onlineFlag) {
            this.onlineFlag = onlineFlag;
        }

        public String getLightNum() {
            return lightNum;
        }

        public void setLightNum(String lightNum) {
            this.lightNum = lightNum;
        }

        public String getBlindNum() {
            return blindNum;
        }

        public void setBlindNum(String blindNum) {
            this.blindNum = blindNum;
        }

        public String getPlugNum() {
            return plugNum;
        }

        public void setPlugNum(String plugNum) {
            this.plugNum = plugNum;
        }

        public String getSafeNum() {
            return safeNum;
        }

        public void setSafeNum(String safeNum) {
            this.safeNum = safeNum;
        }
    }
}
