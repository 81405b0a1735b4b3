/*
 * Adapts an OkHttp upload Callback to NetWorkUtil.ReqCallBack, logging I/O failures before onFail
 * and delivering successful response bodies to onSuccess.
 */
package com.mivoria.z1.net

import com.mivoria.z1.utils.LogUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class UploadImgCallback(private val back : NetWorkUtil.ReqCallBack?): Callback {

    override fun onFailure(call: Call, e: IOException) {
        LogUtils.i("uploadImg", "onFailure: ${e.localizedMessage}")
        println("上传失败:e.getLocalizedMessage() = ${e.localizedMessage}")
        back?.onFail(e.message.orEmpty())
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            // A missing body is delivered as an empty string.
            back?.onSuccess(response.body?.string() ?: "")
        } else {
            // Non-2xx responses are logged and reported to back as a failure.
            LogUtils.i("test", "onResponse: not response")
            response.close()
            back?.onFail("HTTP ${response.code}")
        }
    }
}
