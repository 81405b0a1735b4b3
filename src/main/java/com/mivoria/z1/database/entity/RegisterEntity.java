package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;

/**
 * Reply of binding a phone number to a WeChat account: obj is the account, its id (kept as the
 * session) and its login name (the phone number).
 */
public class RegisterEntity extends BaseVersion5Entity {
    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    public static class ObjBean {
        private String id;
        private String loginName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLoginName() {
            return loginName;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }
    }
}
