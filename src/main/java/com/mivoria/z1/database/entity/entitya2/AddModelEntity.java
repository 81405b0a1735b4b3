package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of the calls that add or change a scene mode's timing.
 */
public class AddModelEntity extends BaseReplyEntity {
}
