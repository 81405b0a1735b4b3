package com.mivoria.z1.database.entity.entity5;

import java.util.List;

/**
 * Reply of subsetmode/list: a light's stored modes (warm, cold, white, warm_white), each with its
 * attributes in order: brightness, then colour temperature, as decimal text. The edited list is
 * posted back as it is to subsetmode/save.
 */
public class ColorTemperatureEntity extends BaseReplyEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String name;
        private List<AttrsBean> attrs;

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

        public List<AttrsBean> getAttrs() {
            return attrs;
        }

        public void setAttrs(List<AttrsBean> attrs) {
            this.attrs = attrs;
        }

        public static class AttrsBean {
            private String value;

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
