package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * A server reply whose data is one plain value (text, a number or an uploaded file's address).
 */
public class SimpleEntty extends BaseReplyEntity implements java.io.Serializable {
    private String data;
    private String obj;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * The reply's obj as JSON text: a plain value such as "1", or an object that callers parse.
     */
    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }
}
