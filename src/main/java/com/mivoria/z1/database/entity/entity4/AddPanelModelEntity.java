/*
 * Wraps the scene/add reply, so the caller can read the new scene's id, type and name from data.
 * The class only stores these values.
 */
package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of scene/add: the scene mode just created.
 */
public class AddPanelModelEntity extends BaseReplyEntity {
    /**
     * Null until set, so a reply without data leaves no scene to read.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        /**
         * The type and the name are both kept as text, exactly as they were set.
         */
        private String modelType;
        private String modelName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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
    }
}
