package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply about a device's next timed action. data.min set: the action comes in that many minutes
 * (a countdown); otherwise data.week ("1" Sunday to "7" Saturday) and data.time ("08:30") say
 * when. data.cmdType "1" means the action switches on, anything else off; no data, no timer.
 */
public class Z1TimeEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String week;
        private String time;
        private String cmdType;
        private String min;

        public String getWeek() {
            return week;
        }

        public void setWeek(String week) {
            this.week = week;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getCmdType() {
            return cmdType;
        }

        public void setCmdType(String cmdType) {
            this.cmdType = cmdType;
        }

        public String getMin() {
            return min;
        }

        public void setMin(String min) {
            this.min = min;
        }
    }
}
