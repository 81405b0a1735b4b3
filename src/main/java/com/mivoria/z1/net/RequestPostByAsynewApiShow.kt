/*
 * Shows the server message via util.showServerMsg with URL and parameters, then passes the string
 * unchanged to onSuccess.
 */
package com.mivoria.z1.net

/**
 * desc   :显示服务器消息并回调成功
 */
suspend fun requestPostByAsynewApiShow(
    util: NetWorkUtil,
    string: String,
    actionUrl: String?,
    paramsMap: HashMap<String, String>,
    callBack: NetWorkUtil.ReqCallBack
) {
    util.showServerMsg(string, actionUrl, paramsMap)
    callBack.onSuccess(string)
}
