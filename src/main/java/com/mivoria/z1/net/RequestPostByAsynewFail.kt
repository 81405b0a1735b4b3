/*
 * Reports a failure with one fixed message when callBack isn't null.
 */
package com.mivoria.z1.net

/**
 * desc   :失败
 */
suspend fun requestPostByAsynewFail(callBack: NetWorkUtil.ReqCallBack?) {
    callBack?.onFail("网络出错")
}
