/*
 * Reports a fixed network-error message as a failure; a null callBack is skipped.
 */
package com.mivoria.z1.net

internal suspend fun NetWorkUtil.requestPostFail(callBack: NetWorkUtil.ReqCallBack?) = callBack?.onFail("网络出错")
