package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;

/**
 * Reply of a device's voice chat list.
 */
public class VoiceChatEntity extends BaseVersion5Entity {
}
