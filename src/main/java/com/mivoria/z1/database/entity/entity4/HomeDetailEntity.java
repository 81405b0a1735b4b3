package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * A house with its floors and rooms. DataBean is also the body of house/addHouse, which creates
 * a house (no id) or changes one (id set), and the reply carries the saved house.
 */
public class HomeDetailEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private String floorList;
        private int houseCategory;
        private List<HouseAddressesBean> houseAddresses;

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

        /**
         * One room: its floor and its room type.
         */
        public static class HouseAddressesBean {
            private String floorCode;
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
