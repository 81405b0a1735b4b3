// Stand-in for the camera platform's open API SDK's device list entities, which the app also fills
// from its cloud's list of a house's cameras (fastjson, by the public fields and setters): a
// device with its serial, name, version, online status, abilities and channels, and which channel
// a screen shows.
package com.common.openapi.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class DeviceDetailListData implements Serializable {

    public static class ResponseData implements Serializable {

        public static class DeviceListBean implements Serializable {
            /** The app cloud's id of the device record. */
            private String id;
            /** The device's serial. */
            public String deviceId;
            public String name;
            public String version;
            /** "online" or "offline". */
            public String status;
            /** Where the device came from; 2 is one that this account may not unbind. */
            public int deviceSource;
            /** The abilities the device reports, comma separated, e.g. "WLAN" for a Wi-Fi device. */
            private String deviceAbility;
            public List<ChannelsBean> channels;
            /** The position in channels of the channel that a screen shows. */
            public int checkedChannel;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getDeviceId() {
                return deviceId;
            }

            public String getDeviceAbility() {
                return deviceAbility;
            }

            public void setDeviceAbility(String deviceAbility) {
                this.deviceAbility = deviceAbility;
            }

            /** The channels; no JSON property of its own (the JSON has them as channels). */
            @JSONField(serialize = false, deserialize = false)
            public List<ChannelsBean> getChannelList() {
                return channels;
            }

            public static class ChannelsBean implements Serializable {
                public String channelId;
                public String channelName;
                /** "online" or "offline". */
                public String status;
            }
        }
    }
}
