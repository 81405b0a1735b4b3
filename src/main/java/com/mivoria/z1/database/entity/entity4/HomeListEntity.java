package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

import java.util.List;

/**
 * The user's homes, as house/userHouse/list sends them: each with its floors (a comma-separated
 * list of floor codes), its category (3 and 5 are offices), its type, whether it is the
 * default home (defFlag 1), whether the user owns it (isOwner 1) or it is the virtual demo home
 * (isVirtual), its picture (picUrl) and its alarm state (safeSwitch "0" disarmed, "1" armed, "2"
 * partly armed); userId is the account a home made on the phone belongs to.
 */
public class HomeListEntity extends BaseReplyEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String floorList;
        private int houseCategory;
        private String houseTypeCode;
        private int defFlag;
        private String houseId;
        private int isOwner;
        private String picUrl;
        private String safeSwitch;
        private String userId;
        private boolean isVirtual;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFloorList() {
            return floorList;
        }

        public void setFloorList(String floorList) {
            this.floorList = floorList;
        }

        public int getHouseCategory() {
            return houseCategory;
        }

        public void setHouseCategory(int houseCategory) {
            this.houseCategory = houseCategory;
        }

        public String getHouseTypeCode() {
            return houseTypeCode;
        }

        public void setHouseTypeCode(String houseTypeCode) {
            this.houseTypeCode = houseTypeCode;
        }

        public int getDefFlag() {
            return defFlag;
        }

        public void setDefFlag(int defFlag) {
            this.defFlag = defFlag;
        }

        public String getHouseId() {
            return houseId;
        }

        public void setHouseId(String houseId) {
            this.houseId = houseId;
        }

        public int getIsOwner() {
            return isOwner;
        }

        public void setIsOwner(int isOwner) {
            this.isOwner = isOwner;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getSafeSwitch() {
            return safeSwitch;
        }

        public void setSafeSwitch(String safeSwitch) {
            this.safeSwitch = safeSwitch;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public boolean isIsVirtual() {
            return isVirtual;
        }

        public void setIsVirtual(boolean isVirtual) {
            this.isVirtual = isVirtual;
        }
    }
}
