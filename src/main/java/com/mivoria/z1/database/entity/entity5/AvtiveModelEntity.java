package com.mivoria.z1.database.entity.entity5;

import java.util.List;

/**
 * Reply of scene/houseScene/activeModel (run a scene mode now): data lists the devices that
 * carried out its actions and those that failed, e.g.
 * {"flag":1,"data":{"success":["12","13"],"failed":[]}}.
 */
public class AvtiveModelEntity extends BaseReplyEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The devices of the run, by id: success those that carried it out, failed the others.
     */
    public static class DataBean {
        private List<String> success;
        private List<String> failed;

        public List<String> getSuccess() {
            return success;
        }

        public void setSuccess(List<String> success) {
            this.success = success;
        }

        public List<String> getFailed() {
            return failed;
        }

        public void setFailed(List<String> failed) {
            this.failed = failed;
        }
    }
}
