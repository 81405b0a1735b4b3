package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of the third-party camera account calls (thirdDevice/userBind, thirdDevice/isAdd): on
 * sign-in, data holds the account's user token.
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

        public String getUserToken() {
            return userToken;
        }

        public void setUserToken(String userToken) {
            this.userToken = userToken;
        }
    }
}
