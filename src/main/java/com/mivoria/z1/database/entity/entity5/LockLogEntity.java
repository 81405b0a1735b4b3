package com.mivoria.z1.database.entity.entity5;

import java.util.List;

/**
 * Reply of the door-lock record pages (thirdDevice/findDoorLockRecords,
 * subset/doorLock/findDoorLockRecords): one page of a lock's open and close records and the
 * number of pages.
 */
public class LockLogEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<RecordsBean> records;
        private int pages;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public void setRecords(List<RecordsBean> records) {
            this.records = records;
        }

        public int getPages() {
            return pages;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }

        /**
         * One record: its id and when it happened, "yyyy-MM-dd HH:mm:ss".
         */
        public static class RecordsBean {
            private String id;
            private String time;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            /** Records are the same when their ids are (or, without ids, their times). */
            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof RecordsBean)) {
                    return false;
                }
                RecordsBean other = (RecordsBean) o;
                if (id != null || other.id != null) {
                    return id != null && id.equals(other.id);
                }
                return time != null && time.equals(other.time);
            }

            @Override
            public int hashCode() {
                return id != null ? id.hashCode() : (time != null ? time.hashCode() : 0);
            }
        }
    }
}
