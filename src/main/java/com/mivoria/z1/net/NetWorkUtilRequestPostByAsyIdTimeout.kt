/*
 * Reports a connection-timeout failure with the chat message, if a callback exists.
 */
package com.mivoria.z1.net

import com.baidu.aip.chatkit.model.Message

fun NetWorkUtil.requestPostByAsyIdTimeout(callBack: NetWorkUtil.ReqCallId?, chatMessage: Message) {
    callBack?.onFail("连接超时",chatMessage)
}
