package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;

/**
 * Reply of zidevice/queryControlKey for a trigger panel: flag 1 means its keys were found (the
 * keys themselves, obj.key1 to obj.key6 each with name and modelId, are read from the raw reply).
 */
public class StudyValueEntity extends BaseVersion5Entity {

}
