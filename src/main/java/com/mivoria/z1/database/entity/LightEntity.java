package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of the socket learning calls (plug/savePlugStudyInfo, plug/updateStudyFlag,
 * plug/delStudyFail): obj holds the learnt on and off infrared codes; after a type change, the
 * light's new type (lightType) or the socket's (plugType).
 */
public class LightEntity extends BaseReplyEntity {
    private ObjEntity obj;

    public ObjEntity getObj() {
        return obj;
    }

    public void setObj(ObjEntity obj) {
        this.obj = obj;
    }

    public static class ObjEntity {
        private String onInfrared;
        private String offInfrared;
        private String lightType;
        private String plugType;

        public String getOnInfrared() {
            return onInfrared;
        }

        public void setOnInfrared(String onInfrared) {
            this.onInfrared = onInfrared;
        }

        public String getOffInfrared() {
            return offInfrared;
        }

        public void setOffInfrared(String offInfrared) {
            this.offInfrared = offInfrared;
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
    }
}
