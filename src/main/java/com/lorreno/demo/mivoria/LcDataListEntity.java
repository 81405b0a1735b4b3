package com.lorreno.demo.mivoria;

import com.common.openapi.entity.DeviceDetailListData;
import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * Reply of thirdDevice/deviceList?houseId: the cameras of a home with their channels, each in the
 * camera SDK's own device shape (DeviceDetailListData.ResponseData.DeviceListBean), e.g.
 * {"flag":1,"data":[{"deviceId":"5K0A...","channels":[...]}]}.
 */
public class LcDataListEntity extends BaseReplyEntity {
    private List<DeviceDetailListData.ResponseData.DeviceListBean> data;

    public List<DeviceDetailListData.ResponseData.DeviceListBean> getData() {
        return data;
    }

    public void setData(List<DeviceDetailListData.ResponseData.DeviceListBean> data) {
        this.data = data;
    }
}
