package com.mivoria.z1.device.tv;

/**
 * A brand of infrared remote.
 */
public class Brand {
}
