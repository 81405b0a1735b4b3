package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import java.util.List;

/**
 * Reply of the keys of one infrared code set that a user can try (e.g. "power", "vol+"): for each
 * key its id, and the code sent to the hub, zip (the compression) followed by keyInfrared.
 */
public class TvTryEntity extends BaseVersion5Entity {
    private List<ObjEntity> obj;

    public List<ObjEntity> getObj() {
        return obj;
    }

    public void setObj(List<ObjEntity> obj) {
        this.obj = obj;
    }

    public static class ObjEntity {
        private String keyId;
        private int zip;
        private String keyInfrared;

        public String getKeyId() {
            return keyId;
        }

        public void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        public int getZip() {
            return zip;
        }

        public void setZip(int zip) {
            this.zip = zip;
        }

        public String getKeyInfrared() {
            return keyInfrared;
        }

        public void setKeyInfrared(String keyInfrared) {
            this.keyInfrared = keyInfrared;
        }
    }
}
