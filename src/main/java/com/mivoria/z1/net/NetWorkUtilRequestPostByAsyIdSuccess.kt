/*
 * Reports a fixed 10029 code and flag JSON success along with the chat message.
 */
package com.mivoria.z1.net

import com.baidu.aip.chatkit.model.Message

fun NetWorkUtil.requestPostByAsyIdSuccess(callBack: NetWorkUtil.ReqCallId?, chatMessage: Message) {
    callBack?.onSuccess("{\"code\":10029,\"flag\":10029,\"msg\":\"\"}",chatMessage)
}
