/*
 * Maps a subset/centralair/list reply: the outcome comes from BaseReplyEntity, and data has one
 * DataBean per sub-device, holding its id, name and type codes. A nested FollowAiDeviceBean
 * describes the followed gateway, so it can be shown without a second request.
 */
package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * Reply of subset/centralair/list: the central-air sub-devices (air conditioners, fresh air, floor
 * heating) under one gateway. sceneFollow is the id of the gateway a device follows in scenes
 * (empty when none), followAiDevice that gateway's name and room.
 */
public class CentralairListEntity extends BaseReplyEntity {
    /**
     * Left null when the JSON has no data array, so callers must check for null as well as for an
     * empty list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The sub-device's own id, not to be confused with sceneFollow, which holds the id of a
         * gateway.
         */
        private String id;
        private String deviceName;
        /**
         * deviceType and deviceModel are codes kept as text, so compare them with equals rather
         * than as numbers.
         */
        private String deviceType;
        private String deviceModel;
        /**
         * Test it for emptiness, not only for null, before reading followAiDevice, since an empty
         * value means no gateway is followed.
         */
        private String sceneFollow;
        private FollowAiDeviceBean followAiDevice;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public String getSceneFollow() {
            return sceneFollow;
        }

        public void setSceneFollow(String sceneFollow) {
            this.sceneFollow = sceneFollow;
        }

        public FollowAiDeviceBean getFollowAiDevice() {
            return followAiDevice;
        }

        public void setFollowAiDevice(FollowAiDeviceBean followAiDevice) {
            this.followAiDevice = followAiDevice;
        }

        /**
         * Display text only: the followed gateway's own name and the name of its room, with no
         * ids, so it cannot be used to look the gateway up.
         */
        public static class FollowAiDeviceBean {
            private String name;
            private String addressName;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAddressName() {
                return addressName;
            }

            public void setAddressName(String addressName) {
                this.addressName = addressName;
            }
        }
    }
}
