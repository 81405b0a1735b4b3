/*
 * Passes result and actionUrl to showServerMsg with a null third argument, then reports result as
 * success.
 */
package com.mivoria.z1.net

internal suspend fun NetWorkUtil.requestPostServerMsg(result: String, actionUrl: String, callBack: NetWorkUtil.ReqCallBack) {
    showServerMsg(result, actionUrl, null)
    callBack.onSuccess(result)
}
