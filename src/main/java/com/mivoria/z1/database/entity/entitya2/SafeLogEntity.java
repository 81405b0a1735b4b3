package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.io.Serializable;
import java.util.List;

/**
 * Reply of safety/selectSafetyLog: a page of safety log entries, newest first; createDate
 * starts with the day (yyyy-MM-dd). Entries are handed to the alert popup in an intent extra;
 * each says which device raised it and what happened.
 */
public class SafeLogEntity extends BaseReplyEntity {
    private List<DataBean> obj;

    public List<DataBean> getObj() {
        return obj;
    }

    public void setObj(List<DataBean> obj) {
        this.obj = obj;
    }

    public static class DataBean implements Serializable {
        private String id;
        private String createDate;
        private String deviceType;
        private String deviceName;
        private String content;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
