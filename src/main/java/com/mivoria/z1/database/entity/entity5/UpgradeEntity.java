package com.mivoria.z1.database.entity.entity5;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of a remote firmware upgrade of a device, and of the query of its task: data.id is the
 * task, data.status 0 waiting, 1 or 2 running (data.progress in percent, e.g. "45"), 3 done,
 * 4 failed (data.reason says why).
 */
public class UpgradeEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private int status;
        private String progress;
        private String reason;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getProgress() {
            return progress;
        }

        public void setProgress(String progress) {
            this.progress = progress;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
