package com.mivoria.z1.createfamily;

import androidx.annotation.NonNull;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.io.Serializable;
import java.util.List;

/**
 * One floor of a house being laid out: its floor code ("-1", "1", "2"...) and the rooms on it.
 * Floors sort from the lowest up by number. It is also the reply of house/houseaddress/list,
 * whose data is the rooms of a house (of one floor when asked so).
 */
public class HouseEntity extends BaseReplyEntity implements Serializable, Comparable<HouseEntity> {
    private String floorCode;
    private List<DataBean> data;

    public String getFloorCode() {
        return floorCode;
    }

    public void setFloorCode(String floorCode) {
        this.floorCode = floorCode;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public int compareTo(@NonNull HouseEntity other) {
        Integer mine = floorNumber(floorCode);
        Integer theirs = floorNumber(other.floorCode);
        if (mine != null && theirs != null) {
            return Integer.compare(mine, theirs);
        }
        // A code that is not a number sorts after the numbered floors, by its text.
        if (mine != null) {
            return -1;
        }
        if (theirs != null) {
            return 1;
        }
        return String.valueOf(floorCode).compareTo(String.valueOf(other.floorCode));
    }

    private static Integer floorNumber(String code) {
        if (code == null) {
            return null;
        }
        try {
            return Integer.valueOf(code.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * One room: its room type code and name, or a plain code when it has no type, and the floor
     * it is on.
     */
    public static class DataBean implements Serializable {
        private String code;
        private String floorCode;
        private String addressTypeCode;
        private String addressTypeName;
        /** The room's picture address. */
        private String icon;
        /** Name and device type of a choice a screen lists in this shape (a 485 panel's gangs). */
        private String name;
        private String deviceType;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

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

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }
    }
}
