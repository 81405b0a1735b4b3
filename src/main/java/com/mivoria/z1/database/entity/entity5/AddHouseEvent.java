package com.mivoria.z1.database.entity.entity5;

import com.mivoria.z1.createfamily.HouseEntity;
import java.util.List;

/**
 * EventBus event carrying the rooms chosen on one floor page, with the page's position.
 */
public class AddHouseEvent {
    private int posotion;
    private List<HouseEntity.DataBean> msg;

    public AddHouseEvent(int posotion, List<HouseEntity.DataBean> msg) {
        this.posotion = posotion;
        this.msg = msg;
    }

    public int getPosotion() {
        return posotion;
    }

    public List<HouseEntity.DataBean> getMsg() {
        return msg;
    }
}
