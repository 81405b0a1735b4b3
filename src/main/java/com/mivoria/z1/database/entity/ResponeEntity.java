package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.io.Serializable;

/**
 * Reply about the signed-in user: data is the profile (user query), the new session (sign-in after
 * registering) or nothing (a plain yes or no); obj is the WeChat account that a WeChat sign-in
 * found unbound (its wxId, head picture and name).
 * Obj is what every user reply shares, and DataBean extends it, so a profile can be handed on as
 * either; both travel between screens as the "user" extra.
 */
public class ResponeEntity extends BaseReplyEntity {
    private DataBean data;
    private Obj obj;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public Obj getObj() {
        return obj;
    }

    public void setObj(Obj obj) {
        this.obj = obj;
    }

    /**
     * A user as the server names them: WeChat id and head picture, user name, the version of the
     * uploaded head picture ("0" none yet) and the account (user.id).
     */
    public static class Obj implements Serializable {
        private String wxId;
        private String headUrl;
        private String userName;
        private String photoVersion;
        private UserBean user;

        public String getWxId() {
            return wxId;
        }

        public void setWxId(String wxId) {
            this.wxId = wxId;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPhotoVersion() {
            return photoVersion;
        }

        public void setPhotoVersion(String photoVersion) {
            this.photoVersion = photoVersion;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public static class UserBean implements Serializable {
            private String id;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }

    /**
     * The profile (nickname, head picture address, whether firmware upgrades itself) and, after a
     * sign-in, the session and the user id to keep.
     */
    public static class DataBean extends Obj {
        private String nickName;
        private String avatar;
        private boolean autoOtaUpgrade;
        private String session;
        private String userId;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public boolean isAutoOtaUpgrade() {
            return autoOtaUpgrade;
        }

        public void setAutoOtaUpgrade(boolean autoOtaUpgrade) {
            this.autoOtaUpgrade = autoOtaUpgrade;
        }

        public String getSession() {
            return session;
        }

        public void setSession(String session) {
            this.session = session;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
