package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * Reply of yky/selectConnDevicePushkey: the keys a hub has learned for one infrared remote,
 * one entry per key, e.g. {"flag":1,"obj":[{"pushKey":"01"},{"pushKey":"06"}]}.
 */
public class KeyEntity extends BaseReplyEntity {
    private List<ObjEntity> obj;

    public List<ObjEntity> getObj() {
        return obj;
    }

    public void setObj(List<ObjEntity> obj) {
        this.obj = obj;
    }

    /**
     * One learned key: pushKey is its two-digit code ("01" the first key of the remote).
     */
    public static class ObjEntity {
        private String pushKey;

        public String getPushKey() {
            return pushKey;
        }

        public void setPushKey(String pushKey) {
            this.pushKey = pushKey;
        }
    }
}
