package com.mivoria.z1.database.entity.entity4;

import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;

/**
 * Reply of chat/user/info: who a chat sender is (a person or a device of the house); the chat
 * screen keeps the whole reply, under "<id>_<senderType>", when flag is 1.
 */
public class PhoneChatInfoEntity extends BaseVersion5Entity {

}
