package com.mivoria.z1.baiduai.model;

/**
 * A successful reply of the voice dialogue service.
 */
public class CommunicateResponse {
}
