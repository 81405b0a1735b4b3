package com.mivoria.z1.database.entity.entity5;

import java.util.List;

/**
 * Reply of subset/plug/electricQuantityByMonth: a plug's electricity use (kWh as decimal text) for
 * each day of one month.
 */
public class ElectricMonthEntity extends BaseReplyEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Comparable<DataBean> {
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

        /**
         * Orders the points by date: as numbers when both dates are plain digits (days of the
         * month), else as text, which keeps "yyyy-MM-dd" dates in calendar order. A missing date
         * comes first.
         */
        @Override
        public int compareTo(DataBean other) {
            if (date == null || other.date == null) {
                return date == null ? (other.date == null ? 0 : -1) : 1;
            }
            if (date.matches("\\d+") && other.date.matches("\\d+")) {
                return Long.compare(Long.parseLong(date), Long.parseLong(other.date));
            }
            return date.compareTo(other.date);
        }
    }
}
