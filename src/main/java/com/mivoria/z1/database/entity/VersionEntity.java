package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;

/**
 * Reply of userInfo/updateUserInfoOfState: obj.versionInfo is the newest app version on the server,
 * its id ("name_1.2.3", the part after the first underscore being the version) and the address
 * of its download.
 */
public class VersionEntity extends BaseVersion5Entity {
    private ObjEntity obj;

    public ObjEntity getObj() {
        return obj;
    }

    public void setObj(ObjEntity obj) {
        this.obj = obj;
    }

    public static class ObjEntity {
        private VersionInfoEntity versionInfo;

        public VersionInfoEntity getVersionInfo() {
            return versionInfo;
        }

        public void setVersionInfo(VersionInfoEntity versionInfo) {
            this.versionInfo = versionInfo;
        }

        public static class VersionInfoEntity {
            private String versionId;
            private String serviceUrl;

            public String getVersionId() {
                return versionId;
            }

            public void setVersionId(String versionId) {
                this.versionId = versionId;
            }

            public String getServiceUrl() {
                return serviceUrl;
            }

            public void setServiceUrl(String serviceUrl) {
                this.serviceUrl = serviceUrl;
            }
        }
    }
}
