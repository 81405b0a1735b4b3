package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;

/**
 * A safety device's settings as the server sends them, with its scene-mode linkage.
 */
public class SafeVoiceEntity extends BaseVersion5Entity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private ModeTriggerBean modeTrigger;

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
    }
}
