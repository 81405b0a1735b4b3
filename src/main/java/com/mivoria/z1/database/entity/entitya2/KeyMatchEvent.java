package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.NettyEntity;

/**
 * EventBus event: a key of a three-channel remote was bound; carries the push as parsed.
 */
public class KeyMatchEvent {
    private NettyEntity entity;

    public KeyMatchEvent(NettyEntity entity) {
        this.entity = entity;
    }

    public NettyEntity getEntity() {
        return entity;
    }
}
