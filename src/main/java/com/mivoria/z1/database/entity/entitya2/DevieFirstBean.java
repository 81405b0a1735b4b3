package com.mivoria.z1.database.entity.entitya2;

import java.util.List;

/**
 * One room of the device tree: its name and the devices in it.
 */
public class DevieFirstBean {
    /** "" until the tree names the room. */
    private String addressName = "";
    private List<DeviceEntityV4.DataBean> citys;

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public List<DeviceEntityV4.DataBean> getCitys() {
        return citys;
    }

    public void setCitys(List<DeviceEntityV4.DataBean> citys) {
        this.citys = citys;
    }
}
