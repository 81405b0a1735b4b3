package com.mivoria.z1.mine.mydevice;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;
import java.util.Objects;

/**
 * Reply of device/log/page: one page of a house's device log records and the number of records
 * in all.
 */
public class DeviceLogEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<RecordsBean> records;
        private int total;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * One record: when it happened (createDate, a timestamp in milliseconds) and what
         * happened (title).
         */
        public static class RecordsBean {
            private Long createDate;
            private String title;

            public Long getCreateDate() {
                return createDate;
            }

            public void setCreateDate(Long createDate) {
                this.createDate = createDate;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            /** Records are the same when they have the same time and text. */
            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof RecordsBean)) {
                    return false;
                }
                RecordsBean other = (RecordsBean) o;
                return Objects.equals(createDate, other.createDate)
                        && Objects.equals(title, other.title);
            }

            @Override
            public int hashCode() {
                return Objects.hash(createDate, title);
            }
        }
    }
}
