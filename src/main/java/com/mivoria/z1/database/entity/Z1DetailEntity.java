/*
 * Holds the detail reply for one Wi-Fi gateway as getter and setter beans. Z1DetailEntity has two
 * slots of the same DataBean type. Each DataBean nests the software abilities, the no-disturb
 * setting and the tag list. Nothing here parses or checks a value: readers take each string as it
 * was set and compare the flags as text.
 */
package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * Reply of device/aiDevice/detail: one Wi-Fi device (gateway) in detail, in data, and in obj for
 * the firmware screen, which reads its firmware version from there. online "1" means connected;
 * the flags given as "1"/"0" are childControl (keys locked), voiceSwitch, lightFlag (night
 * light) and isNewOtaFlag (newer firmware); voiceControl is the volume.
 */
public class Z1DetailEntity extends BaseReplyEntity {
    /**
     * The device detail that most screens read. It stays null until set, so a reply that omits
     * data leaves nothing to read here.
     */
    private DataBean data;
    /**
     * Has the same type as data, so one set of getters reads either slot. Which slot is filled
     * depends on the reply, and either may be null.
     */
    private DataBean obj;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public DataBean getObj() {
        return obj;
    }

    public void setObj(DataBean obj) {
        this.obj = obj;
    }

    /**
     * Every state flag here except virtual and frequentOffline is a String. A check therefore
     * reads as "1".equals(getOnline()), and a field that was never set is null rather than false.
     */
    public static class DataBean {
        /**
         * A primitive boolean, so an absent value reads as false, while an absent String flag
         * reads as null.
         */
        private boolean virtual;
        /**
         * Testing with "1".equals(online) puts the literal first, so a null online simply fails
         * the test instead of throwing.
         */
        private String online;
        private String wifiName;
        private boolean frequentOffline;
        private String ownerUserName;
        private String icon;
        private String standardName;
        private String standardCode;
        private String subVersion;
        private String firmwareVersion;
        private String address485;
        private String childControl;
        /**
         * The volume is kept as text. A slider or a numeric step needs Integer.parseInt first,
         * which throws on null or on text that is not a number.
         */
        private String voiceControl;
        private String voiceSwitch;
        private String lightFlag;
        /**
         * The field name starts with "is" but holds a String, so its getter is getIsNewOtaFlag
         * rather than isNewOtaFlag. Renaming the field changes that property name.
         */
        private String isNewOtaFlag;
        /**
         * Null until set. Check it before reading any capability, because a reply without it
         * leaves the field unset.
         */
        private SoftwaresBean softwares;
        /**
         * Null until set, like softwares. Its own open flag is text too, so it is tested the same
         * way as the flags above.
         */
        private NoDisturbBean noDisturb;
        /**
         * Null, not empty, when never set. A grid filled from it has to treat null as no tags.
         */
        private List<TagsBean> tags;

        public boolean isVirtual() {
            return virtual;
        }

        public void setVirtual(boolean virtual) {
            this.virtual = virtual;
        }

        public String getOnline() {
            return online;
        }

        public void setOnline(String online) {
            this.online = online;
        }

        public String getWifiName() {
            return wifiName;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }

        public boolean isFrequentOffline() {
            return frequentOffline;
        }

        public void setFrequentOffline(boolean frequentOffline) {
            this.frequentOffline = frequentOffline;
        }

        public String getOwnerUserName() {
            return ownerUserName;
        }

        public void setOwnerUserName(String ownerUserName) {
            this.ownerUserName = ownerUserName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getStandardName() {
            return standardName;
        }

        public void setStandardName(String standardName) {
            this.standardName = standardName;
        }

        public String getStandardCode() {
            return standardCode;
        }

        public void setStandardCode(String standardCode) {
            this.standardCode = standardCode;
        }

        public String getSubVersion() {
            return subVersion;
        }

        public void setSubVersion(String subVersion) {
            this.subVersion = subVersion;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public void setFirmwareVersion(String firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
        }

        public String getAddress485() {
            return address485;
        }

        public void setAddress485(String address485) {
            this.address485 = address485;
        }

        public String getChildControl() {
            return childControl;
        }

        public void setChildControl(String childControl) {
            this.childControl = childControl;
        }

        public String getVoiceControl() {
            return voiceControl;
        }

        public void setVoiceControl(String voiceControl) {
            this.voiceControl = voiceControl;
        }

        public String getVoiceSwitch() {
            return voiceSwitch;
        }

        public void setVoiceSwitch(String voiceSwitch) {
            this.voiceSwitch = voiceSwitch;
        }

        public String getLightFlag() {
            return lightFlag;
        }

        public void setLightFlag(String lightFlag) {
            this.lightFlag = lightFlag;
        }

        public String getIsNewOtaFlag() {
            return isNewOtaFlag;
        }

        public void setIsNewOtaFlag(String isNewOtaFlag) {
            this.isNewOtaFlag = isNewOtaFlag;
        }

        public SoftwaresBean getSoftwares() {
            return softwares;
        }

        public void setSoftwares(SoftwaresBean softwares) {
            this.softwares = softwares;
        }

        public NoDisturbBean getNoDisturb() {
            return noDisturb;
        }

        public void setNoDisturb(NoDisturbBean noDisturb) {
            this.noDisturb = noDisturb;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public void setTags(List<TagsBean> tags) {
            this.tags = tags;
        }

        /**
         * What the device's software offers: voice prompts, a no-disturb time and central air
         * (485).
         */
        public static class SoftwaresBean {
            /**
             * Primitive booleans, so a capability missing from the reply reads as false, the same
             * as one the device lacks.
             */
            private boolean voice;
            /**
             * Shares its name with DataBean.noDisturb but only says whether the feature exists.
             * The setting itself is in NoDisturbBean.
             */
            private boolean noDisturb;
            private boolean centralAir;

            public boolean isVoice() {
                return voice;
            }

            public void setVoice(boolean voice) {
                this.voice = voice;
            }

            public boolean isNoDisturb() {
                return noDisturb;
            }

            public void setNoDisturb(boolean noDisturb) {
                this.noDisturb = noDisturb;
            }

            public boolean isCentralAir() {
                return centralAir;
            }

            public void setCentralAir(boolean centralAir) {
                this.centralAir = centralAir;
            }
        }

        /**
         * The no-disturb setting: its id, the volume during it and before it, from startTime to
         * endTime ("22:00"), open "1" when on.
         */
        public static class NoDisturbBean {
            private String id;
            /**
             * The volume is text, like voiceControl, so it needs the same parse before any numeric
             * use. The same holds for preVolume.
             */
            private String volume;
            private String preVolume;
            /**
             * Times are text in "22:00" form. Comparing two of them as strings gives the right
             * order only while both keep two-digit hours.
             */
            private String startTime;
            private String endTime;
            /**
             * Tested as "1".equals(open), so any other value counts as off, null included.
             */
            private String open;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getVolume() {
                return volume;
            }

            public void setVolume(String volume) {
                this.volume = volume;
            }

            public String getPreVolume() {
                return preVolume;
            }

            public void setPreVolume(String preVolume) {
                this.preVolume = preVolume;
            }

            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public String getOpen() {
                return open;
            }

            public void setOpen(String open) {
                this.open = open;
            }
        }

        /**
         * One label of the device, shown in its tag grid.
         */
        public static class TagsBean {
            /**
             * The label text. It is null if never set, so the grid should handle a missing name.
             */
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
