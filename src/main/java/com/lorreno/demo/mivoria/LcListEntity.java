package com.lorreno.demo.mivoria;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * Reply of thirdDevice/findDevices?houseId (also read from thirdDevice/deviceList): the cameras
 * of the third-party account that were added to a home, e.g. {"flag":1,"data":[{"deviceId":
 * "5K0A...","deviceName":"门口","addressId":"3","version":"2.1","alarmStatus":"1"}]}.
 */
public class LcListEntity extends BaseReplyEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One camera: its device id (deviceId, the serial its channels carry in their device code),
     * the name and room given to it in the home (deviceName, addressId), its firmware version and
     * whether its alarm messages are on (alarmStatus "1").
     */
    public static class DataBean {
        private String deviceId;
        private String deviceName;
        private String addressId;
        private String version;
        private String alarmStatus;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getAddressId() {
            return addressId;
        }

        public void setAddressId(String addressId) {
            this.addressId = addressId;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getAlarmStatus() {
            return alarmStatus;
        }

        public void setAlarmStatus(String alarmStatus) {
            this.alarmStatus = alarmStatus;
        }
    }
}
