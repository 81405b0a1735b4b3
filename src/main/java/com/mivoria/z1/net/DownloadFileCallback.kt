/*
 * Adapts an OkHttp download Callback to NetWorkUtil.ReqCallBackOta: the raw Response goes to
 * onSuccess, whose body the receiver reads; an I/O failure goes to onFail.
 */
package com.mivoria.z1.net

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal fun downloadFileCallback(back: NetWorkUtil.ReqCallBackOta?) = object : Callback {
    override fun onFailure(call: Call, e: IOException) {
        back?.onFail(e.message.orEmpty())
    }

    override fun onResponse(call: Call, response: Response) {
        back?.onSuccess(response)
    }
}
