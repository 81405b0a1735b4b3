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

    public static class ObjBean {
        private SysMsgBean sysMsg;

        public SysMsgBean getSysMsg() {
            return sysMsg;
        }

        public void setSysMsg(SysMsgBean sysMsg) {
            this.sysMsg = sysMsg;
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
}
