/*
 * Holds the whole-account device reply as a list of ObjEntity, one per gateway. Each entry has its
 * deviceAddress and five lists of DeviceDetailEntity split by kind. The same element type is used
 * in all five lists, so the list a device sits in is the only thing here that marks its kind.
 * Getters and setters pass references straight through, and any list may be null when it was never
 * set.
 */
package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import com.mivoria.z1.database.entity.DeviceDetailEntity;
import java.util.List;

/**
 * All devices of a user, one entry per gateway with its place: its infrared devices (list),
 * lights, blinds, plugs and safety devices.
 */
public class DeviceAllEntity extends BaseReplyEntity {
    /**
     * Null until set, so a reader checks it before looping over the gateways.
     */
    private List<ObjEntity> obj;

    public List<ObjEntity> getObj() {
        return obj;
    }

    public void setObj(List<ObjEntity> obj) {
        this.obj = obj;
    }

    public static class ObjEntity {
        private String deviceAddress;
        /**
         * The five lists are separate fields with no link between them; nothing here stops the
         * same device from sitting in two of them.
         */
        private List<DeviceDetailEntity> list;
        /**
         * Spelled lightLlist in the field, the getter and the setter alike, so a rename has to
         * touch all three together.
         */
        private List<DeviceDetailEntity> lightLlist;
        private List<DeviceDetailEntity> blindList;
        private List<DeviceDetailEntity> plugList;
        private List<DeviceDetailEntity> safeList;

        public String getDeviceAddress() {
            return deviceAddress;
        }

        public void setDeviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
        }

        public List<DeviceDetailEntity> getList() {
            return list;
        }

        public void setList(List<DeviceDetailEntity> list) {
            this.list = list;
        }

        public List<DeviceDetailEntity> getLightLlist() {
            return lightLlist;
        }

        public void setLightLlist(List<DeviceDetailEntity> lightLlist) {
            this.lightLlist = lightLlist;
        }

        public List<DeviceDetailEntity> getBlindList() {
            return blindList;
        }

        public void setBlindList(List<DeviceDetailEntity> blindList) {
            this.blindList = blindList;
        }

        public List<DeviceDetailEntity> getPlugList() {
            return plugList;
        }

        public void setPlugList(List<DeviceDetailEntity> plugList) {
            this.plugList = plugList;
        }

        public List<DeviceDetailEntity> getSafeList() {
            return safeList;
        }

        public void setSafeList(List<DeviceDetailEntity> safeList) {
            this.safeList = safeList;
        }
    }
}
