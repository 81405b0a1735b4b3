package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of the third-party camera account calls (thirdDevice/userBind, thirdDevice/isAdd,
 * thirdDevice/checkUserBind): on sign-in, data holds the account's user token; checkUserBind
 * says whether the account is bound (bindStatus 1), isAdd whether a device can be added ("1").
 */
public class CheckBindEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String userToken;
        private int bindStatus;
        private String isAdd;

        public String getUserToken() {
            return userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }

        public int getBindStatus() {
            return bindStatus;
        }

        public void setBindStatus(int bindStatus) {
            this.bindStatus = bindStatus;
        }

        public String getIsAdd() {
            return isAdd;
        }

        public void setIsAdd(String isAdd) {
            this.isAdd = isAdd;
        }
    }
}
