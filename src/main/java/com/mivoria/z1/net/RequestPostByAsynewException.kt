/*
 * Forwards the exception's message (empty when null) to onFail when callBack exists.
 */
package com.mivoria.z1.net

/**
 * desc   :失败，回调异常信息
 */
suspend fun requestPostByAsynewException(callBack: NetWorkUtil.ReqCallBack?,e: Exception) {
    callBack?.onFail(e.message.orEmpty())
}
