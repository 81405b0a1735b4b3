/*
 * One flat class covers every shape of socket message: fastjson builds an instance with the
 * no-argument constructor and fills it through the setters, while the one-argument constructor
 * makes the EventBus variant. Any one message fills only a few fields, and its shape decides which
 * ones a reader looks at. Messages that wrap their data in context are read through ContextBean
 * and its nested LastInfoBean.
 */
package com.mivoria.z1.database.entity;

import java.util.List;

/**
 * A message pushed by the cloud over the long-lived socket, as fastjson reads it; also posted
 * on EventBus with only authInfrared set when an infrared code is handed over. A voice exchange
 * carries the device (macId), what was said (voice), the answer (reply) and exceptionType ("0"
 * when normal). A device's state comes either at the top level (ziId, addressId, switch, model,
 * speed, temp, a sweeper's countNum and loadNum, a curtain's travelControl, a clothes hanger's
 * functions) or in context, with its lastInfo; a chat message comes in context too.
 */
public class NettyEntity {
    /**
     * Every field is optional: a key missing from the message leaves it null (senderType stays 0),
     * which is how one class can hold all message shapes.
     */
    private String type;
    private String cmdType;
    private String authInfrared;
    /**
     * Its elements have no declared type, so they arrive as whatever fastjson builds for untyped
     * values, such as JSONObject, strings or numbers, and a reader has to cast or convert each
     * one.
     */
    private List<Object> cmds;
    /**
     * ziId, macId and deviceType exist both here and in ContextBean, so a handler must read the
     * copy that matches the message's shape, because the other copy stays null.
     */
    private ContextBean context;
    private String macId;
    private String voice;
    private String reply;
    private String exceptionType;
    private String deviceType;
    private String deviceIds;
    private String openFlag;
    private String brightness;
    private String ziId;
    private String addressId;
    private String model;
    private String speed;
    /**
     * Numeric values such as temp, speed, countNum and loadNum arrive as text, so parsing one
     * needs a null check first and can throw NumberFormatException on a value that is not a
     * number.
     */
    private String temp;
    private String screen;
    private String sleep;
    private String countNum;
    private String loadNum;
    private String travelControl;
    private String airdrying;
    private String anion;
    private String disinfect;
    private String light;
    private String stoving;
    /**
     * The field is named switchState because switch is a Java keyword; the JSON key is bound
     * through the getSwitch/setSwitch pair, not through this field name.
     */
    private String switchState;
    private String deviceVersion;

    /**
     * fastjson needs this constructor to create an instance before calling the setters; removing
     * it breaks parsing of every socket message.
     */
    public NettyEntity() {
    }

    /**
     * Leaves every other field null, so a subscriber that gets this variant must not treat it as a
     * parsed socket message.
     */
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

    /**
     * Holds the part of a message nested under context: device ids, online state, house and a chat
     * message's content, plus lastInfo for a device's state.
     */
    public static class ContextBean {
        private String isOnline;
        private String deviceId;
        private String deviceType;
        private String macId;
        /**
         * Null when the message carries no lastInfo object, for example a chat message, so check
         * it before reading the state.
         */
        private LastInfoBean lastInfo;
        private String houseId;
        private String ziId;
        /**
         * An int, so a missing key reads as 0, and a real 0 cannot be told apart from an absent
         * sender type.
         */
        private int senderType;
        private String content;

        public String getIsOnline() {
            return isOnline;
        }

        public void setIsOnline(String isOnline) {
            this.isOnline = isOnline;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getMacId() {
            return macId;
        }

        public void setMacId(String macId) {
            this.macId = macId;
        }

        public LastInfoBean getLastInfo() {
            return lastInfo;
        }

        public void setLastInfo(LastInfoBean lastInfo) {
            this.lastInfo = lastInfo;
        }

        /**
         * The device's last state: openFlag "1" on, and for an air conditioner or fan its
         * temperature, mode and speed.
         */
        public static class LastInfoBean {
            /**
             * All four values are text, like their top-level counterparts, and each one is null
             * when the device does not report it.
             */
            private String openFlag;
            private String temp;
            private String model;
            private String speed;

            public String getOpenFlag() {
                return openFlag;
            }

            public void setOpenFlag(String openFlag) {
                this.openFlag = openFlag;
            }

            public String getTemp() {
                return temp;
            }

            public void setTemp(String temp) {
                this.temp = temp;
            }

            public String getModel() {
                return model;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public String getSpeed() {
                return speed;
            }

            public void setSpeed(String speed) {
                this.speed = speed;
            }
        }

        public String getHouseId() {
            return houseId;
        }

        public void setHouseId(String houseId) {
            this.houseId = houseId;
        }

        public String getZiId() {
            return ziId;
        }

        public void setZiId(String ziId) {
            this.ziId = ziId;
        }

        public int getSenderType() {
            return senderType;
        }

        public void setSenderType(int senderType) {
            this.senderType = senderType;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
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

    public String getZiId() {
        return ziId;
    }

    public void setZiId(String ziId) {
        this.ziId = ziId;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getSleep() {
        return sleep;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public String getCountNum() {
        return countNum;
    }

    public void setCountNum(String countNum) {
        this.countNum = countNum;
    }

    public String getLoadNum() {
        return loadNum;
    }

    public void setLoadNum(String loadNum) {
        this.loadNum = loadNum;
    }

    public String getTravelControl() {
        return travelControl;
    }

    public void setTravelControl(String travelControl) {
        this.travelControl = travelControl;
    }

    public String getAirdrying() {
        return airdrying;
    }

    public void setAirdrying(String airdrying) {
        this.airdrying = airdrying;
    }

    public String getAnion() {
        return anion;
    }

    public void setAnion(String anion) {
        this.anion = anion;
    }

    public String getDisinfect() {
        return disinfect;
    }

    public void setDisinfect(String disinfect) {
        this.disinfect = disinfect;
    }

    public String getLight() {
        return light;
    }

    public void setLight(String light) {
        this.light = light;
    }

    public String getStoving() {
        return stoving;
    }

    public void setStoving(String stoving) {
        this.stoving = stoving;
    }

    /**
     * The on/off state ("1" on) that some devices push at the top level; "switch" in the JSON.
     */
    public String getSwitch() {
        return switchState;
    }

    /**
     * fastjson derives the JSON property name switch from this setter's name, so renaming it to
     * setSwitchState would leave the value null on every parse.
     */
    public void setSwitch(String switchState) {
        this.switchState = switchState;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }
}
