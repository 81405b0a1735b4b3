package com.mivoria.z1.database.entity.entity5;

/**
 * Reply of feedback/save.
 */
public class FeedBackEntity extends BaseReplyEntity {
}
