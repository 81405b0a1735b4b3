/*
 * Shows the server message for this URL and its parameters first, then passes the unchanged
 * response and chat message to onSuccess.
 */
package com.mivoria.z1.net

import com.baidu.aip.chatkit.model.Message

fun NetWorkUtil.requestPostByAsyIdShowServerMsg(returnMsgByJson: String, actionUrl: String?, paramsMap: HashMap<String, String>, callBack: NetWorkUtil.ReqCallId, chatMessage: Message) {
    showServerMsg(returnMsgByJson, actionUrl, paramsMap)
    callBack.onSuccess(returnMsgByJson,chatMessage)
}
