package com.mivoria.z1.database.entity.entity5;

/**
 * Reply of the key and token calls: thirdDevice/getDeviceSnapKey gives a lock's temporary key
 * (snapKey, expireDate); thirdDevice/tuya/getDeviceToken gives the Wi-Fi pairing tokens (token to
 * ask the server which devices paired, deviceTokenToApp to hand to the pairing).
 */
public class LockKeyEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String snapKey;
        private String expireDate;
        private String token;
        private String deviceTokenToApp;

        public String getSnapKey() {
            return snapKey;
        }

        public void setSnapKey(String snapKey) {
            this.snapKey = snapKey;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public void setExpireDate(String expireDate) {
            this.expireDate = expireDate;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getDeviceTokenToApp() {
            return deviceTokenToApp;
        }

        public void setDeviceTokenToApp(String deviceTokenToApp) {
            this.deviceTokenToApp = deviceTokenToApp;
        }
    }
}
