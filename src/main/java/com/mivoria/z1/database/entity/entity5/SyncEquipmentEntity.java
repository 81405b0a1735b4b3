package com.mivoria.z1.database.entity.entity5;

import java.util.List;

/**
 * Reply of swaiot/device/syncDeviceList: the devices synced from a linked device's account, each
 * with its room (empty when none) and its name there (alias).
 */
public class SyncEquipmentEntity extends BaseReplyEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String room;
        private String alias;

        public String getRoom() {
            return room;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }
    }
}
