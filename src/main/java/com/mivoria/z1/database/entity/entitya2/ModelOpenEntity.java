/*
 * Parses the reply to a scene-mode switch change: BaseReplyEntity supplies the common reply
 * fields, and the nested obj carries only the resulting switch, read as getObj().getFlag().
 */
package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of scene/houseScene/updateModelBasic: the mode's switch after the change (1 on).
 */
public class ModelOpenEntity extends BaseReplyEntity {
    /**
     * Stays null until setObj runs.
     */
    private ObjEntity obj;

    public ObjEntity getObj() {
        return obj;
    }

    public void setObj(ObjEntity obj) {
        this.obj = obj;
    }

    public static class ObjEntity {
        private int flag;

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }
    }
}
