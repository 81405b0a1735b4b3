package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of the message summary (sysMsg/getUserMsgs): obj.sysMsg holds the number of unread
 * system messages and the text of the latest one.
 */
public class MessageAllEntity extends BaseReplyEntity {
    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    /**
     * The unread counts: system messages, safety alarms (safeMsg), all together (totalNum), and
     * onlineBindFlag, not 0 when devices wait to be bound.
     */
    public static class ObjBean {
        private SysMsgBean sysMsg;
        private SafeMsgBean safeMsg;
        private int totalNum;
        private int onlineBindFlag;

        public SysMsgBean getSysMsg() {
            return sysMsg;
        }

        public void setSysMsg(SysMsgBean sysMsg) {
            this.sysMsg = sysMsg;
        }

        public SafeMsgBean getSafeMsg() {
            return safeMsg;
        }

        public void setSafeMsg(SafeMsgBean safeMsg) {
            this.safeMsg = safeMsg;
        }

        public int getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(int totalNum) {
            this.totalNum = totalNum;
        }

        public int getOnlineBindFlag() {
            return onlineBindFlag;
        }

        public void setOnlineBindFlag(int onlineBindFlag) {
            this.onlineBindFlag = onlineBindFlag;
        }
    }

    public static class SysMsgBean {
        private int num;
        private String msgInfo;

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getMsgInfo() {
            return msgInfo;
        }

        public void setMsgInfo(String msgInfo) {
            this.msgInfo = msgInfo;
        }
    }

    /**
     * The unread safety alarms: how many, when the latest went off and the type of the device that
     * raised it (e.g. "012" a door sensor).
     */
    public static class SafeMsgBean {
        private int num;
        private String execTime;
        private String deviceType;

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getExecTime() {
            return execTime;
        }

        public void setExecTime(String execTime) {
            this.execTime = execTime;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }
    }
}
