package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

import java.util.List;

/**
 * Reply of chat/message/list: one page of a house's chat records, newest first. senderType 2 is
 * the user's own words; the other types are devices or other people. createDate is the time in
 * milliseconds.
 */
public class VoiceChatEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The page of records and how many pages there are.
     */
    public static class DataBean {
        private List<RecordsBean> records;
        private int pages;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        public int getPages() {
            return pages;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }
    }

    /**
     * One chat record: who sent it (senderType, name, avatar, userId or a device's ziId), what
     * (content, messageType) and when.
     */
    public static class RecordsBean {
        private int senderType;
        private String name;
        private String content;
        private long createDate;
        private int messageType;
        private String avatar;
        private String ziId;
        private String userId;

        public int getSenderType() {
            return senderType;
        }

        public void setSenderType(int senderType) {
            this.senderType = senderType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCreateDate() {
            return createDate;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public int getMessageType() {
            return messageType;
        }

        public void setMessageType(int messageType) {
            this.messageType = messageType;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getZiId() {
            return ziId;
        }

        public void setZiId(String ziId) {
            this.ziId = ziId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
