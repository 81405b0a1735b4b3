package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * Reply of house/userHouse/list as the SMS alert screen reads it: each house with its safety
 * SMS switch (1 on, 0 off). The same list goes back as the body of userSms/safetySmsNotifyManager.
 */
public class MessageManageEntity extends BaseReplyEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private int safeSmsSwitch;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSafeSmsSwitch() {
            return safeSmsSwitch;
        }

        public void setSafeSmsSwitch(int safeSmsSwitch) {
            this.safeSmsSwitch = safeSmsSwitch;
        }
    }
}
