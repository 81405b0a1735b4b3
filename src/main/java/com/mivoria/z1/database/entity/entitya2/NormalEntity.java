package com.mivoria.z1.database.entity.entitya2;

import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;

/**
 * Reply of adding an infrared device with a chosen code set (subset/add): flag 1 means it was
 * added, msg says why not.
 */
public class NormalEntity extends BaseVersion5Entity {

}
