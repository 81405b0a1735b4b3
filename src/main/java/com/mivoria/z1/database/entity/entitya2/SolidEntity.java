package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of subset/wifi/upgradeInfo: the firmware a Wi-Fi device can upgrade to (obj), or no obj
 * when there is none.
 */
public class SolidEntity extends BaseReplyEntity {
    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    /**
     * The firmware: its version, where to download it and its MD5 to check the download with.
     */
    public static class ObjBean {
        private String versionName;
        private String downUrl;
        private String md5;

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}
