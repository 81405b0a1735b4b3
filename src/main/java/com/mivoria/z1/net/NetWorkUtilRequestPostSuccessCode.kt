/*
 * Reports a fixed success JSON with code and flag 10029; a null callBack does nothing.
 */
package com.mivoria.z1.net

internal suspend fun NetWorkUtil.requestPostSuccessCode(callBack: NetWorkUtil.ReqCallBack?) = callBack?.onSuccess("{\"code\":10029,\"flag\":10029,\"msg\":\"\"}")
