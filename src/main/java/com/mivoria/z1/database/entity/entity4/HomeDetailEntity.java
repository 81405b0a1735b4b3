/*
 * Models a single house reply whose data is one DataBean, the house itself, with a nested list of
 * room records. The types only hold values: each getter returns the stored reference and each
 * setter replaces it, with no checks or copies. Object fields start null, while houseCategory and
 * deviceCount start at 0 and virtual at false. A missing value in the reply therefore cannot be
 * told from a real zero or false.
 */
package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * A house with its floors and rooms. DataBean is also the body of house/addHouse, which creates
 * a house (no id) or changes one (id set), and the reply carries the saved house.
 */
public class HomeDetailEntity extends BaseReplyEntity {
    /**
     * Null until set, so callers reading the saved house must check it first.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The house: besides its floors and rooms, its type (houseTypeCode, houseTypeName), its floor
     * area in square metres (area), its address (place, lat, lon), its picture (picUrl), how many
     * devices it has (deviceCount) and whether it is the virtual demo home (virtual).
     */
    public static class DataBean {
        private String id;
        private String name;
        /**
         * Held as one String, not a list, so any split into separate floors happens in the caller.
         */
        private String floorList;
        /**
         * Primitive int: reads 0 both when absent and when sent as 0.
         */
        private int houseCategory;
        /**
         * Rooms are linked to floors only through each entry's floorCode; the list itself may be
         * null.
         */
        private List<HouseAddressesBean> houseAddresses;
        private String houseTypeCode;
        private String houseTypeName;
        /**
         * Text, not a number, so any arithmetic on the area needs parsing first, which fails on
         * null or non-numeric text.
         */
        private String area;
        private String place;
        /**
         * Latitude and longitude are kept as text; Double.parseDouble on a null value throws
         * NullPointerException, and on non-numeric text NumberFormatException.
         */
        private String lat;
        private String lon;
        private String picUrl;
        /**
         * Primitive, so a reply without a device count reads as 0 devices.
         */
        private int deviceCount;
        /**
         * Primitive, so false when the reply leaves it out; the getter follows the isX naming for
         * boolean properties.
         */
        private boolean virtual;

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

        public List<HouseAddressesBean> getHouseAddresses() {
            return houseAddresses;
        }

        public void setHouseAddresses(List<HouseAddressesBean> houseAddresses) {
            this.houseAddresses = houseAddresses;
        }

        public String getHouseTypeCode() {
            return houseTypeCode;
        }

        public void setHouseTypeCode(String houseTypeCode) {
            this.houseTypeCode = houseTypeCode;
        }

        public String getHouseTypeName() {
            return houseTypeName;
        }

        public void setHouseTypeName(String houseTypeName) {
            this.houseTypeName = houseTypeName;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getPlace() {
            return place;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLon() {
            return lon;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public int getDeviceCount() {
            return deviceCount;
        }

        public void setDeviceCount(int deviceCount) {
            this.deviceCount = deviceCount;
        }

        public boolean isVirtual() {
            return virtual;
        }

        public void setVirtual(boolean virtual) {
            this.virtual = virtual;
        }










        /**
         * One room: its floor and its room type.
         */
        public static class HouseAddressesBean {
            /**
             * Ties the room to one floor of the house; rooms with the same floorCode are on the
             * same floor.
             */
            private String floorCode;
            /**
             * The code identifies the room type and the name is its display text; they are set
             * independently and nothing here keeps them in step.
             */
            private String addressTypeCode;
            private String addressTypeName;

            public String getFloorCode() {
                return floorCode;
            }

            public void setFloorCode(String floorCode) {
                this.floorCode = floorCode;
            }

            public String getAddressTypeCode() {
                return addressTypeCode;
            }

            public void setAddressTypeCode(String addressTypeCode) {
                this.addressTypeCode = addressTypeCode;
            }

            public String getAddressTypeName() {
                return addressTypeName;
            }

            public void setAddressTypeName(String addressTypeName) {
                this.addressTypeName = addressTypeName;
            }
        }
    }
}
