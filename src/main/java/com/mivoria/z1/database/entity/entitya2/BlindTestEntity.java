package com.mivoria.z1.database.entity.entitya2;

/**
 * A curtain's test state while it is being added.
 */
public class BlindTestEntity {
}
