package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of house/queryFamilyInfo: the account's settings for its homes, e.g.
 * {"flag":1,"data":{"autoSwitchHouseFlag":true}}.
 */
public class FamilyInfoEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * autoSwitchHouseFlag: whether the app switches to the home the phone is in by itself.
     */
    public static class DataBean {
        private boolean autoSwitchHouseFlag;

        public boolean isAutoSwitchHouseFlag() {
            return autoSwitchHouseFlag;
        }

        public void setAutoSwitchHouseFlag(boolean autoSwitchHouseFlag) {
            this.autoSwitchHouseFlag = autoSwitchHouseFlag;
        }
    }
}
