/*
 * Holds a house's scene modes as beans whose DataBean and nested ModeExecsBean can be written to
 * and rebuilt from an Android Parcel, so a mode list can pass between screens. Each class's
 * writeToParcel and its Parcel constructor handle the same fields in the same order and with the
 * same read and write types, because a Parcel stores values by position only; a field added to one
 * side and not the other shifts every value after it. The list of ModeExecsBean goes through
 * writeTypedList and createTypedArrayList, which rely on ModeExecsBean.CREATOR. The outer reply
 * class itself is not Parcelable.
 */
package com.mivoria.z1.database.entity.entity5;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A house's scene modes: name, type and icon, whether the mode is on (basicSwitch) and timed
 * (openFlag), its time and repeat (onceFlag 0 repeats on the weekNum days flagged "1"), and the
 * device groups it runs (modeExecs). A mode is handed between screens in a Parcelable list.
 */
public class NewSceneEntity extends BaseReplyEntity {
    /**
     * Null until set; only the DataBean items, not this list holder, can be parcelled.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Parcelable {
        private String modelId;
        private String modelName;
        private String modelType;
        private String icon;
        private String execTime;
        /**
         * Both flags are ints with no range check, so any number is stored and parcelled as is; a
         * never-set value stays 0.
         */
        private int basicSwitch;
        private int openFlag;
        /**
         * onceFlag 0 means the mode repeats on the weekNum days set to "1"; e.g. onceFlag 0 with
         * weekNum1 "1", weekNum3 "1" and the rest "0" repeats on those two days only.
         */
        private int onceFlag;
        /**
         * Seven separate text fields, one per day, rather than a list; each holds "1" for a
         * flagged day, and null when never set.
         */
        private String weekNum1;
        private String weekNum2;
        private String weekNum3;
        private String weekNum4;
        private String weekNum5;
        private String weekNum6;
        private String weekNum7;
        private List<ModeExecsBean> modeExecs;
        /**
         * id, userId and houseId come after modeExecs in both writeToParcel and the Parcel
         * constructor, and must keep that position on both sides.
         */
        private String id;
        private String userId;
        private String houseId;

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getModelType() {
            return modelType;
        }

        public void setModelType(String modelType) {
            this.modelType = modelType;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getExecTime() {
            return execTime;
        }

        public void setExecTime(String execTime) {
            this.execTime = execTime;
        }

        public int getBasicSwitch() {
            return basicSwitch;
        }

        public void setBasicSwitch(int basicSwitch) {
            this.basicSwitch = basicSwitch;
        }

        public int getOpenFlag() {
            return openFlag;
        }

        public void setOpenFlag(int openFlag) {
            this.openFlag = openFlag;
        }

        public int getOnceFlag() {
            return onceFlag;
        }

        public void setOnceFlag(int onceFlag) {
            this.onceFlag = onceFlag;
        }

        public String getWeekNum1() {
            return weekNum1;
        }

        public void setWeekNum1(String weekNum1) {
            this.weekNum1 = weekNum1;
        }

        public String getWeekNum2() {
            return weekNum2;
        }

        public void setWeekNum2(String weekNum2) {
            this.weekNum2 = weekNum2;
        }

        public String getWeekNum3() {
            return weekNum3;
        }

        public void setWeekNum3(String weekNum3) {
            this.weekNum3 = weekNum3;
        }

        public String getWeekNum4() {
            return weekNum4;
        }

        public void setWeekNum4(String weekNum4) {
            this.weekNum4 = weekNum4;
        }

        public String getWeekNum5() {
            return weekNum5;
        }

        public void setWeekNum5(String weekNum5) {
            this.weekNum5 = weekNum5;
        }

        public String getWeekNum6() {
            return weekNum6;
        }

        public void setWeekNum6(String weekNum6) {
            this.weekNum6 = weekNum6;
        }

        public String getWeekNum7() {
            return weekNum7;
        }

        public void setWeekNum7(String weekNum7) {
            this.weekNum7 = weekNum7;
        }

        public List<ModeExecsBean> getModeExecs() {
            return modeExecs;
        }

        public void setModeExecs(List<ModeExecsBean> modeExecs) {
            this.modeExecs = modeExecs;
        }

        /**
         * Needed alongside the Parcel constructor, which would otherwise be the only one, leaving
         * no way to build an empty bean.
         */
        public DataBean() {
        }

        /**
         * Reads the nineteen fields in exactly the order writeToParcel writes them: five strings,
         * three ints, seven day strings, the exec list, then three strings; a reordered read would
         * give fields each other's values or fail at the typed list.
         */
        protected DataBean(Parcel in) {
            modelId = in.readString();
            modelName = in.readString();
            modelType = in.readString();
            icon = in.readString();
            execTime = in.readString();
            basicSwitch = in.readInt();
            openFlag = in.readInt();
            onceFlag = in.readInt();
            weekNum1 = in.readString();
            weekNum2 = in.readString();
            weekNum3 = in.readString();
            weekNum4 = in.readString();
            weekNum5 = in.readString();
            weekNum6 = in.readString();
            weekNum7 = in.readString();
            // Reads the count writeTypedList wrote and builds each item through
            // ModeExecsBean.CREATOR; a list written as null comes back as null, not empty.
            modeExecs = in.createTypedArrayList(ModeExecsBean.CREATOR);
            id = in.readString();
            userId = in.readString();
            houseId = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(modelId);
            dest.writeString(modelName);
            dest.writeString(modelType);
            dest.writeString(icon);
            dest.writeString(execTime);
            dest.writeInt(basicSwitch);
            dest.writeInt(openFlag);
            dest.writeInt(onceFlag);
            dest.writeString(weekNum1);
            dest.writeString(weekNum2);
            dest.writeString(weekNum3);
            dest.writeString(weekNum4);
            dest.writeString(weekNum5);
            dest.writeString(weekNum6);
            dest.writeString(weekNum7);
            // A null modeExecs is written as a marker rather than an empty list, so it survives
            // the round trip as null.
            dest.writeTypedList(modeExecs);
            dest.writeString(id);
            dest.writeString(userId);
            dest.writeString(houseId);
        }

        @Override
        public int describeContents() {
            // 0 says the bean holds no file descriptors, which fits since every field is a string,
            // an int or a nested bean of strings.
            return 0;
        }

        /**
         * The Parcelable creator the platform looks up by this exact name and type; it calls the
         * Parcel constructor for each item and sizes arrays for newArray.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        /**
         * One device group the mode runs, behind its gateway (id and name), with the group's name.
         */
        public static class ModeExecsBean implements Parcelable {
            /**
             * Four strings written and read in the order ziId, ziName, groupId, groupName; the
             * getters and setters below are not in that order, but only the Parcel code must stay
             * aligned.
             */
            private String ziId;
            private String ziName;
            private String groupId;
            private String groupName;

            public String getZiId() {
                return ziId;
            }

            public String getZiName() {
                return ziName;
            }

            public void setZiName(String ziName) {
                this.ziName = ziName;
            }

            public void setZiId(String ziId) {
                this.ziId = ziId;
            }

            public String getGroupId() {
                return groupId;
            }

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }

            public String getGroupName() {
                return groupName;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public ModeExecsBean() {
            }

            /**
             * Mirrors writeToParcel field by field; a bean written with a null string reads that
             * field back as null.
             */
            protected ModeExecsBean(Parcel in) {
                ziId = in.readString();
                ziName = in.readString();
                groupId = in.readString();
                groupName = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(ziId);
                dest.writeString(ziName);
                dest.writeString(groupId);
                dest.writeString(groupName);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Used by createTypedArrayList in the outer Parcel constructor; renaming or removing
             * it breaks reading the modeExecs list.
             */
            public static final Creator<ModeExecsBean> CREATOR = new Creator<ModeExecsBean>() {
                @Override
                public ModeExecsBean createFromParcel(Parcel in) {
                    return new ModeExecsBean(in);
                }

                @Override
                public ModeExecsBean[] newArray(int size) {
                    return new ModeExecsBean[size];
                }
            };
        }

        /**
         * id stays separate from modelId; both are carried and parcelled, and nothing here ties
         * one to the other.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getHouseId() {
            return houseId;
        }

        public void setHouseId(String houseId) {
            this.houseId = houseId;
        }
    }
}
