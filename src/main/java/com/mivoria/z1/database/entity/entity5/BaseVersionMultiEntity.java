package com.mivoria.z1.database.entity.entity5;

/**
 * Reply of subset/addMulti, which adds several sub-devices (the channels of a light panel or
 * of a controller) in one request: the screens read only whether it worked (flag) and why not
 * (msg).
 */
public class BaseVersionMultiEntity extends BaseReplyEntity {
}
