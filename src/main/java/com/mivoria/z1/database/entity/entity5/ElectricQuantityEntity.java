/*
 * A data holder that a plug's reply is read into: the top level adds one data object to the flag
 * and msg it inherits from BaseReplyEntity, and that object nests a list of per-month points. No
 * method computes anything, and each getter hands back its field as stored. Fields the reply
 * leaves out stay null, so check data, each figure and status before use.
 */
package com.mivoria.z1.database.entity.entity5;

import java.util.List;

/**
 * Reply of subset/plug/electricQuantity: a plug's electricity figures as display text (today's
 * use, current, power, voltage and total) and its use per month (status: date and value).
 */
public class ElectricQuantityEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The figures are kept as strings, so any sum or chart must parse them first, and parsing an
     * empty or non-numeric string throws NumberFormatException.
     */
    public static class DataBean {
        private String today;
        private String curCurrent;
        private String curPower;
        private String curVoltage;
        private String total;
        private List<StatusBean> status;

        public String getToday() {
            return today;
        }

        public void setToday(String today) {
            this.today = today;
        }

        public String getCurCurrent() {
            return curCurrent;
        }

        public void setCurCurrent(String curCurrent) {
            this.curCurrent = curCurrent;
        }

        public String getCurPower() {
            return curPower;
        }

        public void setCurPower(String curPower) {
            this.curPower = curPower;
        }

        public String getCurVoltage() {
            return curVoltage;
        }

        public void setCurVoltage(String curVoltage) {
            this.curVoltage = curVoltage;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        /**
         * This returns the list itself, not a copy, so sorting or editing it changes this reply's
         * data; StatusBean, unlike ElectricMonthEntity.DataBean, has no ordering of its own.
         */
        public List<StatusBean> getStatus() {
            return status;
        }

        public void setStatus(List<StatusBean> status) {
            this.status = status;
        }

        public static class StatusBean {
            private String date;
            private String value;

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
