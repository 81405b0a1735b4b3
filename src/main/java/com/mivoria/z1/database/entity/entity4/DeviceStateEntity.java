package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;

/**
 * Reply of subset/getLastStatus: a device's last known state.
 */
public class DeviceStateEntity extends BaseVersion5Entity {
}
