/*
 * Wraps one DataBean whose opers list is the whole payload: each OpersBean names a function,
 * carries its value and symbol, and lists OptionsBean name and value pairs. All values are
 * Strings, and none of these types is Serializable, so unlike AutomationEntity's condition and
 * action beans they cannot be put into an intent as Serializable extras.
 */
package com.mivoria.z1.database.entity.entity5;

import java.util.List;

/**
 * Reply of automation/subset/opers: the functions (opers) a device offers to an automation,
 * each with its chosen value and comparison symbol and the options it may take.
 */
public class AutoFunctionEntity extends BaseReplyEntity {
    /**
     * The data field is a single object, not a list as in AutoDeviceEntity, so an empty result
     * shows up as a null or empty opers list inside it, or as a null data.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<OpersBean> opers;

        public List<OpersBean> getOpers() {
            return opers;
        }

        public void setOpers(List<OpersBean> opers) {
            this.opers = opers;
        }

        /**
         * This has the same three fields as AutomationEntity's ActionBean.OpersBean, yet it is a
         * separate type, so moving a chosen function into an action means copying name, value and
         * symbol one by one.
         */
        public static class OpersBean {
            private String name;
            private String value;
            private String symbol;
            private List<OptionsBean> options;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getSymbol() {
                return symbol;
            }

            public void setSymbol(String symbol) {
                this.symbol = symbol;
            }

            public List<OptionsBean> getOptions() {
                return options;
            }

            public void setOptions(List<OptionsBean> options) {
                this.options = options;
            }

            /**
             * An option pairs a name with a value, both kept as the reply gives them, in the
             * list's order.
             */
            public static class OptionsBean {
                private String name;
                private String value;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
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
}
