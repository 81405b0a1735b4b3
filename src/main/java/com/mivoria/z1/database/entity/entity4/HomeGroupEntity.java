package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * Reply of house/queryHouseMember: the people a home is shared with, owner included, e.g.
 * {"flag":1,"data":[{"id":"7","userId":"21","loginName":"13800000000"}]}.
 */
public class HomeGroupEntity extends BaseReplyEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One member: the home (id), the member's account (userId) and its phone number
     * (loginName).
     */
    public static class DataBean {
        private String id;
        private String userId;
        private String loginName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getLoginName() {
            return loginName;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }
    }
}
