package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import java.util.List;

/**
 * Reply of the infrared code sets (rounds) of one brand, which the user steps through to find the
 * one that works: each with its remote id (rid), its brand, and the test code sent to the hub,
 * zip (the compression) followed by keyInfrared. Screens also hand it on as JSON ("allData").
 */
public class RomoteListA2Entity extends BaseVersion5Entity {
    private ObjEntity obj;

    public ObjEntity getObj() {
        return obj;
    }

    public void setObj(ObjEntity obj) {
        this.obj = obj;
    }

    public static class ObjEntity {
        private List<RoundListEntity> roundList;

        public List<RoundListEntity> getRoundList() {
            return roundList;
        }

        public void setRoundList(List<RoundListEntity> roundList) {
            this.roundList = roundList;
        }

        public static class RoundListEntity {
            private String rid;
            private String brandId;
            private int zip;
            private String keyInfrared;

            public String getRid() {
                return rid;
            }

            public void setRid(String rid) {
                this.rid = rid;
            }

            public String getBrandId() {
                return brandId;
            }

            public void setBrandId(String brandId) {
                this.brandId = brandId;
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
}
