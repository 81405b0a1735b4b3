/*
 * Answers subset/getLastStatus in the virtual home without the network: every virtual device
 * is off (openFlag "0").
 */
package com.mivoria.z1.net

internal fun NetWorkUtil.requestGetByAsyVirtualStatus(callBack: NetWorkUtil.ReqCallBack?) =
    callBack?.onSuccess("{\"code\":1,\"flag\":1,\"msg\":\"\",\"data\":{\"openFlag\":\"0\"}}")
