/*
 * Holds one automation as three lists in DataBean: triggerConditions, execConditions and actions,
 * each read and written only through its getter and setter with no checks, so a list the reply
 * omits stays null. Conditions describe a device by the same six fields (deviceId, deviceName,
 * deviceType, deviceModel, subType, ziId) that an ActionBean carries, but each bean declares its
 * own copies, so moving a device between them is a field-by-field copy. Every value, including
 * times, repeat types and weekday flags, is a String and must be compared with equals. Neither
 * AutomationEntity nor DataBean is Serializable, so only the condition and action beans can travel
 * as Serializable extras.
 */
package com.mivoria.z1.database.entity.entity5;

import java.io.Serializable;
import java.util.List;

/**
 * An automation: the conditions that trigger it, the conditions that must hold for it to run,
 * and the device actions it runs. Each condition and action is handed between screens as an
 * intent extra, so they are Serializable.
 */
public class AutomationEntity extends BaseReplyEntity {
    /**
     * Stays null until set, so chains such as getData().getTriggerConditions() need a null check
     * on data first.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The setters store the list they are given by reference rather than copying it, so later
     * changes the caller makes to that list show up here, and the reverse holds as well.
     */
    public static class DataBean {
        private List<TriggerConditionsBean> triggerConditions;
        private List<ExecConditionsBean> execConditions;
        private List<ActionsBean> actions;

        public List<TriggerConditionsBean> getTriggerConditions() {
            return triggerConditions;
        }

        public void setTriggerConditions(List<TriggerConditionsBean> triggerConditions) {
            this.triggerConditions = triggerConditions;
        }

        public List<ExecConditionsBean> getExecConditions() {
            return execConditions;
        }

        public void setExecConditions(List<ExecConditionsBean> execConditions) {
            this.execConditions = execConditions;
        }

        public List<ActionsBean> getActions() {
            return actions;
        }

        public void setActions(List<ActionsBean> actions) {
            this.actions = actions;
        }

        /**
         * A trigger: a device's function (name) whose value is compared by symbol, or a time
         * (HH:mm) with its repeat type ("1" on the days week1..week7 flagged "1", "2" once, "3"
         * every day, "4" workdays, "5" holidays, "6" Monday to Friday).
         */
        public static class TriggerConditionsBean implements Serializable {
            /**
             * Nothing in this class ties type to the fields that follow, so any check that a time
             * trigger has a time, or that a device trigger has a deviceId, must be made by the
             * code that reads it.
             */
            private String type;
            private String name;
            /**
             * deviceName is stored next to deviceId as a plain String, so nothing in this bean
             * updates it if the device is renamed.
             */
            private String deviceId;
            private String deviceName;
            private String deviceType;
            private String deviceModel;
            private String subType;
            private String ziId;
            private String symbol;
            /**
             * The value is a String even for numeric readings, so "30" and "30.0" are different
             * values to equals.
             */
            private String value;
            /**
             * The repeat code is a String such as "3", so it must be compared with equals rather
             * than as an int or with ==. Only repeatType "1" makes the week flags matter.
             */
            private String repeatType;
            /**
             * The time is HH:mm text, e.g. "07:30". It is not parsed or range-checked here, so
             * "7:30" or "25:00" is stored as given.
             */
            private String time;
            /**
             * week1 to week7 are seven separate flags, one per day, and a day counts only when its
             * flag is "1". For example, a trigger on the first and third days has week1 and week3
             * set to "1" and the other five flags set to anything else.
             */
            private String week1;
            private String week2;
            private String week3;
            private String week4;
            private String week5;
            private String week6;
            private String week7;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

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

            public String getDeviceType() {
                return deviceType;
            }

            public void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }

            public String getDeviceModel() {
                return deviceModel;
            }

            public void setDeviceModel(String deviceModel) {
                this.deviceModel = deviceModel;
            }

            public String getSubType() {
                return subType;
            }

            public void setSubType(String subType) {
                this.subType = subType;
            }

            public String getZiId() {
                return ziId;
            }

            public void setZiId(String ziId) {
                this.ziId = ziId;
            }

            public String getSymbol() {
                return symbol;
            }

            public void setSymbol(String symbol) {
                this.symbol = symbol;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getRepeatType() {
                return repeatType;
            }

            public void setRepeatType(String repeatType) {
                this.repeatType = repeatType;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getWeek1() {
                return week1;
            }

            public void setWeek1(String week1) {
                this.week1 = week1;
            }

            public String getWeek2() {
                return week2;
            }

            public void setWeek2(String week2) {
                this.week2 = week2;
            }

            public String getWeek3() {
                return week3;
            }

            public void setWeek3(String week3) {
                this.week3 = week3;
            }

            public String getWeek4() {
                return week4;
            }

            public void setWeek4(String week4) {
                this.week4 = week4;
            }

            public String getWeek5() {
                return week5;
            }

            public void setWeek5(String week5) {
                this.week5 = week5;
            }

            public String getWeek6() {
                return week6;
            }

            public void setWeek6(String week6) {
                this.week6 = week6;
            }

            public String getWeek7() {
                return week7;
            }

            public void setWeek7(String week7) {
                this.week7 = week7;
            }
        }

        /**
         * A condition that must hold: type "timer" or a device's function (name) whose value is
         * compared by symbol.
         */
        public static class ExecConditionsBean implements Serializable {
            /**
             * A "timer" condition is told apart only by this text. Unlike TriggerConditionsBean,
             * this bean has no time, repeatType or week fields.
             */
            private String type;
            private String deviceId;
            private String deviceName;
            private String deviceType;
            private String deviceModel;
            private String subType;
            private String ziId;
            private String name;
            private String symbol;
            private String value;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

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

            public String getDeviceType() {
                return deviceType;
            }

            public void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }

            public String getDeviceModel() {
                return deviceModel;
            }

            public void setDeviceModel(String deviceModel) {
                this.deviceModel = deviceModel;
            }

            public String getSubType() {
                return subType;
            }

            public void setSubType(String subType) {
                this.subType = subType;
            }

            public String getZiId() {
                return ziId;
            }

            public void setZiId(String ziId) {
                this.ziId = ziId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getSymbol() {
                return symbol;
            }

            public void setSymbol(String symbol) {
                this.symbol = symbol;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        /**
         * One action: a device (ActionBean's device fields) and the functions to set on it.
         */
        public static class ActionsBean implements Serializable {
            /**
             * Wraps a single ActionBean rather than holding the device fields itself, so reading a
             * device id takes getAction().getDeviceId(), and a null action makes that chain throw
             * NullPointerException.
             */
            private ActionBean action;

            public ActionBean getAction() {
                return action;
            }

            public void setAction(ActionBean action) {
                this.action = action;
            }

            /**
             * Must be Serializable because serializing an ActionsBean writes its action field. A
             * non-serializable ActionBean would make writing the intent extra throw
             * NotSerializableException.
             */
            public static class ActionBean implements Serializable {
                private String deviceId;
                private String deviceName;
                private String deviceType;
                private String deviceModel;
                private String subType;
                private String ziId;
                /**
                 * Lists every function to set on the device, so one action can change several
                 * functions at once. The list object itself must be a Serializable implementation
                 * such as ArrayList for the extra to be written.
                 */
                private List<OpersBean> opers;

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

                public String getDeviceType() {
                    return deviceType;
                }

                public void setDeviceType(String deviceType) {
                    this.deviceType = deviceType;
                }

                public String getDeviceModel() {
                    return deviceModel;
                }

                public void setDeviceModel(String deviceModel) {
                    this.deviceModel = deviceModel;
                }

                public String getSubType() {
                    return subType;
                }

                public void setSubType(String subType) {
                    this.subType = subType;
                }

                public String getZiId() {
                    return ziId;
                }

                public void setZiId(String ziId) {
                    this.ziId = ziId;
                }

                public List<OpersBean> getOpers() {
                    return opers;
                }

                public void setOpers(List<OpersBean> opers) {
                    this.opers = opers;
                }

                /**
                 * Pairs a function name with the value to set and a symbol. It repeats the fields
                 * of AutoFunctionEntity's OpersBean without its options, and it is Serializable
                 * because the opers are written out together with the action.
                 */
                public static class OpersBean implements Serializable {
                    private String name;
                    private String value;
                    private String symbol;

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
                }
            }
        }
    }
}
