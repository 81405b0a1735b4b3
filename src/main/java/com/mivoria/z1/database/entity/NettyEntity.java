package com.mivoria.z1.database.entity;

import java.util.List;

/**
 * A message pushed by the cloud over the long-lived socket, as fastjson reads it; also posted
 * on EventBus with only authInfrared set when an infrared code is handed over. A voice exchange
 * carries the device (macId), what was said (voice), the answer (reply) and exceptionType ("0"
 * when normal).
 */
public class NettyEntity {
    private String type;
    private String cmdType;
    private String authInfrared;
    private List<Object> cmds;
    private ContextBean context;
    private String macId;
    private String voice;
    private String reply;
    private String exceptionType;
    private String deviceType;
    private String deviceIds;
    private String openFlag;
    private String brightness;

    public NettyEntity() {
    }

    public NettyEntity(String authInfrared) {
        this.authInfrared = authInfrared;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCmdType() {
        return cmdType;
    }

    public void setCmdType(String cmdType) {
        this.cmdType = cmdType;
    }

    public String getAuthInfrared() {
        return authInfrared;
    }

    public void setAuthInfrared(String authInfrared) {
        this.authInfrared = authInfrared;
    }

    public List<Object> getCmds() {
        return cmds;
    }

    public void setCmds(List<Object> cmds) {
        this.cmds = cmds;
    }

    public ContextBean getContext() {
        return context;
    }

    public void setContext(ContextBean context) {
        this.context = context;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(String exceptionType) {
        this.exceptionType = exceptionType;
    }

    public static class ContextBean {
        private String isOnline;

        public String getIsOnline() {
            return isOnline;
        }

        public void setIsOnline(String isOnline) {
            this.isOnline = isOnline;
        }
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(String deviceIds) {
        this.deviceIds = deviceIds;
    }

    public String getOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(String openFlag) {
        this.openFlag = openFlag;
    }

    public String getBrightness() {
        return brightness;
    }

    public void setBrightness(String brightness) {
        this.brightness = brightness;
    }
}
