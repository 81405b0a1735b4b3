/*
 * Passes the caller-given message to onFail when callBack isn't null.
 */
package com.mivoria.z1.net

/**
 * desc   :失败，回调给定信息
 */
suspend fun requestPostByAsynewApiMessage(callBack: NetWorkUtil.ReqCallBack?,message:String) {
    callBack?.onFail(message)
}
