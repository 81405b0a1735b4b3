package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;

/**
 * Reply of switching a device's voice prompts: obj.voiceFlag is the new state, "1" on, "0" off.
 */
public class VoiceControllEntity extends BaseVersion5Entity {
    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    public static class ObjBean {
        private String voiceFlag;

        public String getVoiceFlag() {
            return voiceFlag;
        }

        public void setVoiceFlag(String voiceFlag) {
            this.voiceFlag = voiceFlag;
        }
    }
}
