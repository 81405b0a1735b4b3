package com.mivoria.z1.database.entity.entity5;

/**
 * Reply of a setting call that answers nothing but whether it worked (flag) and why not (msg),
 * e.g. subset/centralair/setSceneFollow.
 */
public class BaseModelEntity extends BaseReplyEntity {
}
