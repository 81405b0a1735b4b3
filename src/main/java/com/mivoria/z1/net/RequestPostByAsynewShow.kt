/*
 * Passes the response string, URL and parameters to util.showServerMsg, then hands the same string
 * to onSuccess.
 */
package com.mivoria.z1.net

/**
 * desc   :显示服务器消息并回调成功
 */
suspend fun requestPostByAsynewShow(
    util: NetWorkUtil,
    string: String,
    actionUrl: String?,
    paramsMap: HashMap<String, String>,
    callBack: NetWorkUtil.ReqCallBack
) {
    util.showServerMsg(string, actionUrl, paramsMap)
    callBack.onSuccess(string)
}
