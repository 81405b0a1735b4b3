package com.mivoria.z1.database.entity.entity5;

import java.util.List;

/**
 * Reply of a scene-mode call: flag and msg, and for scene/houseScene/findDevicesByGroupId the
 * gateways of a group that runs a mode together, e.g. {"flag":1,"data":[{"ziId":"Z1",
 * "gatewayName":"...","addressName":"客厅"}]}. A setting call (e.g.
 * subset/centralair/setSceneFollow) answers flag and msg alone. DataBean is also the entry of
 * the dialog that combines gateways into a group.
 */
public class BaseModelEntity extends BaseReplyEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * A gateway: its number (ziId), its name and the room it is in.
     */
    public static class DataBean {
        private String ziId;
        private String gatewayName;
        private String addressName;

        public String getZiId() {
            return ziId;
        }

        public void setZiId(String ziId) {
            this.ziId = ziId;
        }

        public String getGatewayName() {
            return gatewayName;
        }

        public void setGatewayName(String gatewayName) {
            this.gatewayName = gatewayName;
        }

        public String getAddressName() {
            return addressName;
        }

        public void setAddressName(String addressName) {
            this.addressName = addressName;
        }
    }
}
