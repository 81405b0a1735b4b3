package com.mivoria.z1.mine.aboutversion.feature;

import com.mivoria.z1.database.entity.entity5.BaseModelEntity;

import java.util.List;

/**
 * A gateway-combination dialog's answer: the button pressed and the gateways chosen.
 */
public interface Callback2 {
    void callback(int position, List<BaseModelEntity.DataBean> ziIdEntity);
}
