/*
 * Answers a non-null callBack's onSuccess with fixed JSON: code and flag 10029, empty msg.
 */
package com.mivoria.z1.net

/**
 * desc   :回调固定的 10029 响应
 */
suspend fun requestPostByAsynewSuccess(callBack: NetWorkUtil.ReqCallBack?) {
    callBack?.onSuccess("{\"code\":10029,\"flag\":10029,\"msg\":\"\"}")
}
