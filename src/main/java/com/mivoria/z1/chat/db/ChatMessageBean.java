package com.mivoria.z1.chat.db;

/**
 * One line of the chat between the user and the devices of a house, as the chat page shows it and
 * ChatDbManager keeps it: type 1 is drawn on the user's side, type 0 on the other side (a device
 * or another member of the house). senderType is the server's sender kind (2 the user, 3 a
 * device, others people and the system), userId the sender's id (a device's ziId for a device),
 * exceptionType 0 for an exchange that went well and any other value for one that failed. A line
 * may carry a picture (imageUrl, or imageLocal before it is uploaded) or a voice message
 * (userVoiceUrl, or userVoicePath on the phone, lasting userVoiceTime seconds); sendState is 1
 * once a line of the user's has been sent.
 */
public class ChatMessageBean {
    private String userId;
    private String userName;
    private String time;
    private int type;
    private int senderType;
    private String userContent;
    private String imageIconUrl;
    private String imageUrl;
    private String imageLocal;
    private String userVoicePath;
    private String userVoiceUrl;
    private float userVoiceTime;
    private int sendState;
    private int exceptionType;
    private String deviceVersion;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSenderType() {
        return senderType;
    }

    public void setSenderType(int senderType) {
        this.senderType = senderType;
    }

    public String getUserContent() {
        return userContent;
    }

    public void setUserContent(String userContent) {
        this.userContent = userContent;
    }

    public String getImageIconUrl() {
        return imageIconUrl;
    }

    public void setImageIconUrl(String imageIconUrl) {
        this.imageIconUrl = imageIconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageLocal() {
        return imageLocal;
    }

    public void setImageLocal(String imageLocal) {
        this.imageLocal = imageLocal;
    }

    public String getUserVoicePath() {
        return userVoicePath;
    }

    public void setUserVoicePath(String userVoicePath) {
        this.userVoicePath = userVoicePath;
    }

    public String getUserVoiceUrl() {
        return userVoiceUrl;
    }

    public void setUserVoiceUrl(String userVoiceUrl) {
        this.userVoiceUrl = userVoiceUrl;
    }

    public float getUserVoiceTime() {
        return userVoiceTime;
    }

    public void setUserVoiceTime(float userVoiceTime) {
        this.userVoiceTime = userVoiceTime;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(int exceptionType) {
        this.exceptionType = exceptionType;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }
}
