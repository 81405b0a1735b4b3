package com.mivoria.z1.database.entity;

import com.mivoria.z1.database.entity.entity5.BaseReplyEntity;

/**
 * Reply of binding a newly paired Wi-Fi module to a house (device/aiDevice/add): only whether it
 * worked (flag) and why not (msg).
 */
public class BindDeviceEntity extends BaseReplyEntity {
}
