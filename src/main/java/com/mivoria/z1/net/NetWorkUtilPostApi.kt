/*
 * The outcomes of NetWorkUtil.postApi: the body for success, a fixed network-error text for
 * fail, and in the virtual home the same fixed 10029 answer as the other request methods.
 */
package com.mivoria.z1.net

internal fun NetWorkUtil.postApiVirtual(success: (text: String) -> Unit) =
    success("{\"code\":10029,\"flag\":10029,\"msg\":\"\"}")

internal fun NetWorkUtil.postApiSuccess(success: (text: String) -> Unit, result: String) = success(result)

internal fun NetWorkUtil.postApiFail(fail: ((text: String) -> Unit)?) = fail?.invoke("网络出错")
