package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;
import java.util.List;

/**
 * Reply listing the smart-switch lights under one gateway, ordered by panel.
 */
public class LightListEntity extends BaseReplyEntity {
    private List<LightDetaiEntity> obj;

    public List<LightDetaiEntity> getObj() {
        return obj;
    }

    public void setObj(List<LightDetaiEntity> obj) {
        this.obj = obj;
    }
}
