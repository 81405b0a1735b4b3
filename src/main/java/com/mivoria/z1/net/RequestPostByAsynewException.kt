/*
 * Forwards the exception's message, which may be null, to onFail when callBack exists.
 */
package com.mivoria.z1.net

/**
 * desc   :失败，回调异常信息
 */
suspend fun requestPostByAsynewException(callBack: NetWorkUtil.ReqCallBack?,e: Exception) {
    callBack?.onFail(e.message)
}
