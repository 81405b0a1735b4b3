/*
 * Holds a reply's two lists, on top of what BaseReplyEntity adds, as plain get/set properties:
 * DataBean rows in data and ObjEntity rows in obj. Nothing is computed or checked here, so each
 * getter returns exactly the value or list last stored, and reference fields read null until set.
 * Both nested row types implement Serializable and the outer reply does not, so only the rows can
 * be serialized on their own; the outer object can't be.
 */
package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.io.Serializable;
import java.util.List;

/**
 * Reply of the scene-mode lists: data holds a house's modes (preset ones by name and code,
 * custom ones by model id, name and type), obj the timed entries of the modes (which mode, at
 * what HH:mm time, once or on the weekNum days flagged "1", switched on or off). Both are handed
 * between screens as intent extras.
 */
public class TimeSetEntity extends BaseReplyEntity {
    /**
     * Null until setData is called or a deserializer fills it. getData returns this same list
     * object, not a copy, so adding to, removing from or clearing the returned list changes the
     * entity itself.
     */
    private List<DataBean> data;
    /**
     * Independent of data: nothing here links an ObjEntity to a DataBean row. Both row types carry
     * a modelId field, so any matching between the two lists is left to the caller.
     */
    private List<ObjEntity> obj;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        // Stores the reference as given, null included, with no copy; later changes the caller
        // makes to that list show up through getData.
        this.data = data;
    }

    public List<ObjEntity> getObj() {
        return obj;
    }

    public void setObj(List<ObjEntity> obj) {
        this.obj = obj;
    }

    /**
     * Declares no serialVersionUID, so the Java runtime derives one from the class's shape.
     * Adding, removing or retyping a field changes that value, and a form serialized before the
     * change then fails to read back.
     */
    public static class DataBean implements Serializable {
        private String id;
        private String userId;
        private String houseId;
        private String modelId;
        private String modelType;
        private String modelName;
        private String name;
        private String code;
        private String icon;
        /**
         * Kept as raw text. Nothing here parses it or checks its format, so an empty or malformed
         * time passes through unchanged.
         */
        private String execTime;
        /**
         * A primitive, so it reads 0 on a new object until setOnceFlag is called, while the String
         * fields beside it read null.
         */
        private int onceFlag;
        /**
         * The seven days are separate fields, not an array, so code that scans all days must call
         * each getter in turn. For example, the third day is read only through getWeekNum3, and
         * there is no index-based accessor.
         */
        private String weekNum1;
        private String weekNum2;
        private String weekNum3;
        private String weekNum4;
        private String weekNum5;
        private String weekNum6;
        private String weekNum7;
        private String deviceId;
        private String deviceType;
        private String deviceModel;
        private String subType;
        private String address;
        private String addressId;
        private String floor;
        /**
         * Like onceFlag, reads 0 until set. The collect flag below it reads false until setCollect
         * is called.
         */
        private int showFlag;
        private boolean collect;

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

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public String getModelType() {
            return modelType;
        }

        public void setModelType(String modelType) {
            this.modelType = modelType;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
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

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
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

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAddressId() {
            return addressId;
        }

        public void setAddressId(String addressId) {
            this.addressId = addressId;
        }

        public String getFloor() {
            return floor;
        }

        public void setFloor(String floor) {
            this.floor = floor;
        }

        public int getShowFlag() {
            return showFlag;
        }

        public void setShowFlag(int showFlag) {
            this.showFlag = showFlag;
        }

        public boolean isCollect() {
            return collect;
        }

        public void setCollect(boolean collect) {
            this.collect = collect;
        }
    }

    /**
     * A scene mode with its timer (execTime, onceFlag, the weekNum days), its name and whose it
     * is (userId).
     */
    public static class ObjEntity implements Serializable {
        /**
         * Repeats id, modelId, modelType, execTime, onceFlag, the seven day fields, modelName and
         * userId from DataBean. It adds openFlag and lacks the device, address, icon and code
         * fields. The two classes share no supertype, so turning one into the other means copying
         * field by field.
         */
        private String id;
        private String modelId;
        private String modelType;
        private String execTime;
        private int onceFlag;
        /**
         * A primitive int, so an entry made with new and never filled reads 0 here until
         * setOpenFlag is called.
         */
        private int openFlag;
        /**
         * Same layout as in DataBean: one String per day, read only through its own numbered
         * getter, with no check on the value stored.
         */
        private String weekNum1;
        private String weekNum2;
        private String weekNum3;
        private String weekNum4;
        private String weekNum5;
        private String weekNum6;
        private String weekNum7;
        private String modelName;
        private String userId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public String getModelType() {
            return modelType;
        }

        public void setModelType(String modelType) {
            this.modelType = modelType;
        }

        public String getExecTime() {
            return execTime;
        }

        public void setExecTime(String execTime) {
            this.execTime = execTime;
        }

        /**
         * 1 while the timed entry is switched on, 0 while it is off.
         */
        public int getOpenFlag() {
            return openFlag;
        }

        public void setOpenFlag(int openFlag) {
            // Stores any int unchecked. A value outside the 1 and 0 that getOpenFlag's comment
            // describes is kept and returned as is.
            this.openFlag = openFlag;
        }

        public int getOnceFlag() {
            return onceFlag;
        }

        public void setOnceFlag(int onceFlag) {
            // No range check. Whatever int is passed is stored and later returned by getOnceFlag
            // unchanged.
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

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
