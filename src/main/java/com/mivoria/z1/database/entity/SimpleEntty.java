package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * A server reply whose data is one plain value (text, a number or an uploaded file's address).
 */
public class SimpleEntty extends BaseReplyEntity {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
