/*
 * Adds the stored token and session to the caller's parameters, URL-encodes them into a query
 * string and enqueues a GET on the shared OkHttp client. The response body or an error message
 * always reaches callBack on the main dispatcher, whether it comes from OkHttp's callbacks or from
 * an exception thrown while building the request.
 */
package com.mivoria.z1.net

import com.mivoria.z1.utils.LogUtils
import com.mivoria.z1.utils.SharedpreferencesUtil
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

internal suspend fun NetWorkUtil.requestGetByAsy2(
    paramsMap: HashMap<String, String>,
    actionUrl: String,
    callBack: NetWorkUtil.ReqCallBackOta
) {
    try {
        // Writes into the caller's map, so both entries remain there afterwards; a missing
        // preference yields the text "null".
        paramsMap["tokenId"] = SharedpreferencesUtil.get("tokenId", "null")
        paramsMap["session"] = SharedpreferencesUtil.get("sessionId", "null")
        val strBuf = StringBuilder()
        // i only marks the first pair, so & goes between pairs: {a=1, b=x y} gives a=1&b=x+y,
        // though HashMap key order is not fixed.
        var i = 0
        for (key in paramsMap.keys) {
            if (i > 0) {
                strBuf.append("&")
            }
            strBuf.append(java.lang.String.format("%s=%s", key, URLEncoder.encode(paramsMap[key], "utf-8")))
            i++
        }
        val params = strBuf.toString()
        // Params follow actionUrl directly with no separator, so actionUrl must carry any '?'
        // itself.
        val requestUrl = java.lang.String.format("%s/%s%s", NetWorkUtil.SERVER_URL_NOW + "api", actionUrl, params)
        LogUtils.i("requestUrlGet", requestUrl)
        val request = Request.Builder()
            .url(requestUrl)
            .get()
            .build()

        NetWorkUtil.mOkHttpClient!!.newCall(request).enqueue(object : Callback {

            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseBody = response.peekBody(Long.MAX_VALUE).string()
                    LogUtils.i("requestUrlGet返回数据", responseBody)
                    GlobalScope.launch(Dispatchers.Main) {
                        callBack.onSuccess(response)
                    }
                } catch (e: Exception) {
                    LogUtils.e("请求出现异常", e.message.orEmpty())
                    GlobalScope.launch(Dispatchers.Main) {
                        callBack.onFail("网络异常")
                    }
                }

            }

            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e("请求异常onFailure", e.message.orEmpty())
                GlobalScope.launch(Dispatchers.Main) {
                    callBack.onFail(e.message.orEmpty())
                }
            }
        })
    }catch (e: Exception) {
        // Only messages containing "Unable to resolve host" get the fixed text; others pass
        // e.message, empty when it is null.
        val errorMsg = e.message.orEmpty()
        /**
         * 访问域名出错
         */
        if(errorMsg.contains("Unable to resolve host")){
            withContext(Dispatchers.Main) {
                callBack.onFail("服务器连接错误")
            }
        }else{
            withContext(Dispatchers.Main) {
                callBack.onFail(errorMsg)
            }

        }
    }
}
