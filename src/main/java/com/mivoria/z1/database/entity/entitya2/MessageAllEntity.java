package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;

/**
 * Reply of the message summary.
 */
public class MessageAllEntity extends BaseVersion5Entity {
}
