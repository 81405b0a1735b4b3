package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;

/**
 * Reply of a change to a device or a house: a device moved to another room or renamed, a house
 * shared with a phone number or handed over to it; flag 1 means done, msg says what happened.
 */
public class ModifyDeviceEntity extends BaseVersion5Entity {

}
