package com.mivoria.z1.database.entity.entity5;

import com.mivoria.z1.database.entity.entitya2.SafeVoiceEntity;

/**
 * EventBus event carrying a lock's scene-mode linkage just saved or cleared; its type says
 * which one ("unlock" or "lock").
 */
public class LockModellEvent {
    private SafeVoiceEntity.DataBean.ModeTriggerBean msg;

    public LockModellEvent(SafeVoiceEntity.DataBean.ModeTriggerBean msg) {
        this.msg = msg;
    }

    public SafeVoiceEntity.DataBean.ModeTriggerBean getMsg() {
        return msg;
    }
}
