/*
 * Forwards the exception message and chat message to onFail when callBack isn't null.
 */
package com.mivoria.z1.net

import com.baidu.aip.chatkit.model.Message

/**
 * desc   :失败，回调异常信息
 */
suspend fun requestPostByAsyIdFail(callBack: NetWorkUtil.ReqCallId?, e: Exception, chatMessage: Message) {
    callBack?.onFail(e.message.orEmpty(),chatMessage)
}
