/*
 * Forwards the exception's message (empty when null) as a failure; a null callBack is skipped.
 */
package com.mivoria.z1.net

internal suspend fun NetWorkUtil.requestPostException(callBack: NetWorkUtil.ReqCallBack?, e: Exception) = callBack?.onFail(e.message.orEmpty())
