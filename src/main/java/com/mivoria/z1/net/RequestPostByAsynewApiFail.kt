/*
 * Sends one fixed failure message to onFail when callBack isn't null.
 */
package com.mivoria.z1.net

/**
 * desc   :失败
 */
suspend fun requestPostByAsynewApiFail(callBack: NetWorkUtil.ReqCallBack?) {
    callBack?.onFail("网络出错")
}
