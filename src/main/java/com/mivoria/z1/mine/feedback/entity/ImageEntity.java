package com.mivoria.z1.mine.feedback.entity;

/**
 * One photo slot of a feedback report: a photo on the server (url), one from the media store
 * (id, a content id) or a local file (localUri). newRecord marks the empty "add a photo" slot.
 */
public class ImageEntity {
    private String id;
    private String url;
    private String localUri;
    private boolean newRecord;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public boolean isNewRecord() {
        return newRecord;
    }

    public void setNewRecord(boolean newRecord) {
        this.newRecord = newRecord;
    }
}
