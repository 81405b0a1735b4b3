package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of subset/getLastStatus for an air conditioner: data is its last known state, e.g.
 * {"flag":1,"data":{"airSwitch":"1","openFlag":"1","temp":"26","model":"1","speed":"0",
 * "airScreen":"0"}}.
 */
public class AirStateEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The state: "1" in airSwitch (an infrared air conditioner) or openFlag (the others) when it
     * is on, temp in degrees, model 1 cool, 2 dry, 4 heat, speed 0 auto or 1 to 3 low to high, and
     * airScreen "1" when the sleep mode is on.
     */
    public static class DataBean {
        private String airSwitch;
        private String openFlag;
        private String temp;
        private String model;
        private String speed;
        private String airScreen;

        public String getAirSwitch() {
            return airSwitch;
        }

        public void setAirSwitch(String airSwitch) {
            this.airSwitch = airSwitch;
        }

        public String getOpenFlag() {
            return openFlag;
        }

        public void setOpenFlag(String openFlag) {
            this.openFlag = openFlag;
        }

        public String getTemp() {
            return temp;
        }

        public void setTemp(String temp) {
            this.temp = temp;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getSpeed() {
            return speed;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }

        public String getAirScreen() {
            return airScreen;
        }

        public void setAirScreen(String airScreen) {
            this.airScreen = airScreen;
        }
    }
}
