package com.mivoria.z1.database.entity.entity4;

/**
 * The user's homes.
 */
public class HomeListEntity {
    public static class DataBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
