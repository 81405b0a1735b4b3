package com.mivoria.z1.database.entity.entity5;

import java.util.List;

/**
 * Reply of subset/getControlKeys: a device's keys (a panel's scene keys, a remote's learnt keys),
 * each with its operation name, its display name and whether it is disabled (not set up); a
 * scene panel's key also says what it is bound to: its label, the operation (oper) and the
 * scene mode or device it runs (value).
 */
public class Key5Entity extends BaseReplyEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String name;
        private String fullName;
        private boolean disabled;
        private String label;
        private String oper;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getOper() {
            return oper;
        }

        public void setOper(String oper) {
            this.oper = oper;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
