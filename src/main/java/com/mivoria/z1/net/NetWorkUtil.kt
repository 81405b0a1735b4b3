/*
 * Wraps one shared OkHttp client behind a singleton that sends the app's GET, form POST, JSON
 * POST, upload and download requests. Most request methods launch on an IO coroutine. When the
 * virtual home is active and the path is listed, they short-circuit to virtual handlers. Otherwise
 * they add stored tokenId/session values to the caller's map, run the call synchronously, then
 * switch to the main thread to pass the body to a per-method result, no-host or error handler.
 * instans() must run before any request, because it is the only place the client is created.
 * isGoodJson decides which responses reach callbacks, and showServerMsg decides which server-side
 * failures become toasts.
 */
package com.mivoria.z1.net

import android.os.Build
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.baidu.aip.chatkit.model.Message
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.mivoria.z1.common.CommonConstant
import com.mivoria.z1.difference.DifferConstans
import com.mivoria.z1.utils.LogUtils
import com.mivoria.z1.utils.SharedpreferencesUtil
import com.mivoria.z1.utils.ToastUtil
import com.mivoria.z1.utils.VirtualHouseUtils
import java.io.File
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class NetWorkUtil {
    private var mToast: Toast? = null

    /**
     * This scope has no dispatcher of its own, so each launch names Dispatchers.IO. SupervisorJob
     * keeps one failed request coroutine from cancelling the others. Nothing here cancels the
     * scope, so launched requests run until they finish.
     */
    private val scope = CoroutineScope(SupervisorJob())

    /**
     * These fields live on the shared instance returned by instans(), so a value written by one
     * caller is seen by every other caller.
     */
    var lastOpenFlag = 0
    var airTemp = 28 //默认28度
    var airModel = 1
    var airWindSpeed = 0

    //不用请求成功就弹出msg提示的地址
    private val noShowMsgFlag = listOf(0x3eb)
    /**
     * Paths are matched against actionUrl by exact string equality, not substring, so the trailing
     * ? must be part of the path the caller passes.
     */
    private val noShowMsgUrl = listOf(
            "subset/getLastStatus?",//设备最后打开状态
            "scene/houseScene/control/sort?",
            "chat/user/info?"

    )

    //虚拟房子下不发请求、不提示错误的接口地址
    internal val virtualDeviceNoShowMsg = listOf(
            "house/houseaddress/list?",
            "device/timer/selectTimerSwitch?",
            "subset/getDetail?",
            "subset/getLastStatus?",
            "device/timer/queryTimerNext?",
            "subset/getControlKeys?",
            "yky/selectConnDevicePushkey?",
            "house/setDefaultHouse?",
            "automation/list?",
            "scene/houseScene/selectModelTime?",
            "thirdDevice/userToken?",
            "thirdDevice/deviceList?",
            "zidevice/getUserDevices4SimpleInfo")

    /**
     * This is the string callback used by the GET and form-POST methods, and the request methods
     * invoke it after switching to the main thread.
     */
    interface ReqCallBack {
        fun onSuccess(respone: String)

        fun onFail(message: String)
    }

    /**
     * This callback passes the raw OkHttp Response rather than a string. It is used by the OTA GET
     * overload and by downloadFile.
     */
    interface ReqCallBackOta {
        fun onSuccess(respone: Response)

        fun onFail(message: String)
    }

    /**
     * The chat Message travels with both outcomes so the receiver can pair a reply or failure with
     * the message that triggered it.
     */
    interface ReqCallId {
        fun onSuccess(respone: String, chatMessage: Message)
        fun onFail(message: String, chatMessage: Message)
    }


    /**
     * GET请求   单独
     * @param actionUrl Url地址
     * @param paramsMap 传参
     * @param callBack  请求返回数据回调
     */
    fun requestGetByAsy(actionUrl: String?, paramsMap: HashMap<String, String>, callBack: ReqCallBack?) = scope.launch(Dispatchers.IO) {

        // In virtual home mode, listed paths never reach the network and get a virtual answer on
        // the main thread instead.
        if (VirtualHouseUtils.isVirtualHome() && virtualDeviceNoShowMsg.contains(actionUrl)) {
            // getLastStatus is the one listed path with its own virtual status handler, and every
            // other listed path shares requestGetByAsyVirtual.
            if (actionUrl?.contains("subset/getLastStatus") != true) {
                withContext(Dispatchers.Main) {
                    requestPostByAsynewApiSuccess(callBack)
                }
            } else {
                //虚拟场景下结构获取到设备默认关闭
                withContext(Dispatchers.Main) {
                    requestGetByAsyVirtualStatus(callBack)
                }
            }
            return@launch
        }
        try {
            // tokenId and session are written into the caller's own map, so a HashMap that is
            // reused later already carries them.
            with(paramsMap) {
                this["tokenId"] = SharedpreferencesUtil.get("tokenId", "null")
                this["session"] = SharedpreferencesUtil.get("sessionId", "null")
                // Keys are appended raw and only values are URL-encoded. Pairs are joined with &
                // and no ? is added, so actionUrl is expected to end with one. HashMap iteration
                // order decides the parameter order, and a value x y is sent as x+y.
                val sb = StringBuilder()

                var i = 0
                for (key in this.keys) {
                    if (i > 0) {
                        sb.append("&")
                    }
                    val s = String.format("%s=%s", key, URLEncoder.encode(this[key], "utf-8"))
                    sb.append(s)
                    i++

                }
                val paramUrl = sb.toString()

                // For example, actionUrl subset/getDetail? with query q becomes SERVER_URL_NOW +
                // api/subset/getDetail?q. The slash between the api prefix and the path comes from
                // the format string.
                val url = String.format("%s/%s%s", NetWorkUtil.SERVER_URL_NOW+"api", actionUrl, paramUrl)

                val request = Request.Builder()
                        .url(url)
                        .get()
                        .build()

                // A blocking execute works here because the coroutine runs on Dispatchers.IO. The
                // !! throws if instans() has never built the client, and that exception goes to
                // the catch below.
                val respone = mOkHttpClient!!.newCall(request).execute()
                val resultStr = respone?.body?.string() ?: ""

                // If callBack is null or the body is not valid JSON, no callback of any kind is
                // invoked.
                if (callBack != null && isGoodJson(resultStr)) {
                    withContext(Dispatchers.Main) {
                        requestPostByAsynewApiShow(this@NetWorkUtil, resultStr, actionUrl, paramsMap, callBack)
                    }
                }

            }
        } catch (e: Exception) {
            // A DNS failure is recognised only by its exception message text. Every other
            // exception, including timeouts and a missing client, goes to the generic error
            // handler.
            if (e.message?.contains("Unable to resolve host") == true) {
                withContext(Dispatchers.Main) {
                    requestPostByAsynewApiFail(callBack)
                }
            } else {
                withContext(Dispatchers.Main) {
                    requestPostByAsynewException(callBack, e)
                }
            }
        }
    }


    /** The same GET for a map of any kind, values of any type; a copy of it is sent, each value as its text (null as ""). */
    fun requestGetByAsy(actionUrl: String?, paramsMap: Map<String, *>, callBack: ReqCallBack?): kotlinx.coroutines.Job =
            requestGetByAsy(actionUrl, HashMap(paramsMap.mapValues { it.value?.toString() ?: "" }), callBack)

    /**
     * OTAGET请求
     *
     * @param actionUrl 地址URL
     * @param paramsMap 传参
     * @param callBack  请求返回数据回调
     */
    fun requestGetByAsy(actionUrl: String?, paramsMap: HashMap<String, String>, callBack: ReqCallBackOta?) = scope.launch(Dispatchers.IO) {
        // This overload is picked when the callback is a ReqCallBackOta, and all of its work,
        // including any virtual-house handling, is left to requestGetByAsyOta.
        requestGetByAsy2(paramsMap, actionUrl.orEmpty(), callBack ?: return@launch)
    }

    /**
     * post http 请求
     *
     * @param url  请求的地址
     * @param paramsMap 请求参数
     */
    fun postApi(
            url: String,
            paramsMap: HashMap<String, String>,
            success: (text: String) -> Unit,
            fail: ((text: String) -> Unit)? = null
    ) = scope.launch(Dispatchers.IO) {
        // In virtual home mode, success is handed to postApiVirtual and the fail lambda is never
        // called.
        if (VirtualHouseUtils.isVirtualHome() && virtualDeviceNoShowMsg.contains(url)) {
            withContext(Dispatchers.Main) {
                postApiVirtual(success)
            }
            return@launch
        }
        try {

            var result: String
            with(paramsMap) {
                // Only session is added here, defaulting to an empty string. It is also sent as a
                // header below.
                this["session"] = SharedpreferencesUtil.get("sessionId", "")
                // fastjson serialises the whole map, session included, into the JSON body.
                val jsonParams = JSONObject.toJSONString(this)
                val body = RequestBody.create("application/json; charset=utf-8".toMediaType(), jsonParams)

                val requestUrl = String.format("%s/%s", NetWorkUtil.SERVER_URL_NOW+"api", url)
                // addHeaders is used only by this method. The !! throws if the stored session is
                // null; that lands in the outer catch, which only logs and calls neither lambda.
                val request = addHeaders()
                        .addHeader("session", paramsMap["session"]!!)
                        .url(requestUrl)
                        .post(body)
                        .build()

                val call = mOkHttpClient!!.newCall(request)

                // Failures while executing the call or reading the body reach fail. Unlike the
                // ReqCallBack methods, any body goes to success whether or not it is valid JSON.
                try {
                    val response = call.execute().body
                    result = response?.string() ?: ""
                    withContext(Dispatchers.Main) {
                        postApiSuccess(success, result)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        postApiFail(fail)
                    }
                }
            }
        } catch (e: Exception) {
            // Failures outside the call itself, such as the client never having been built, are
            // only logged.
            LogUtils.i("Exception", "onResponse" + e.message)
        }
    }

    /**
     * post http 新请求
     *
     * @param actionUrl  请求的地址
     * @param paramsMap 传参
     */
    fun requestPostByAsynew(actionUrl: String?, paramsMap: HashMap<String, String>, callBack: ReqCallBack?) = scope.launch(Dispatchers.IO) {
        if (VirtualHouseUtils.isVirtualHome() && virtualDeviceNoShowMsg.contains(actionUrl)) {
            //请求获取虚拟房子设备
            withContext(Dispatchers.Main) {
                requestPostByAsynewSuccess(callBack)
            }
            return@launch
        }
        try {

            var url: String
            with(paramsMap) {
                // The null checks skip the put only when the stored value is null, which leaves
                // any tokenId or session the caller supplied in place.
                if (SharedpreferencesUtil.get("tokenId", "null") != null) {
                    this["tokenId"] = SharedpreferencesUtil.get("tokenId", "null")
                }
                if (SharedpreferencesUtil.get("sessionId", "null") != null) {
                    this["session"] = SharedpreferencesUtil.get("sessionId", "null")
                }
                // Each value is URL-encoded here and then added with addEncoded, so OkHttp does
                // not encode it a second time.
                val formBuilder = FormBody.Builder()
                for (str in this.keys) {
                    val value = this[str]
                    if (value != null) {
                        formBuilder.addEncoded(str, URLEncoder.encode(value.toString()))
                    } else {
                        // Null values can still arrive from Java callers despite the String type,
                        // and they are sent as empty fields.
                        formBuilder.addEncoded(str, "")
                    }
                }

                val body = formBuilder.build()


                // Unlike the api methods, this path goes under ysz/ plus DifferConstans.VERSION_S
                // and ends with a slash: SERVER_URL_NOW + ysz/<VERSION_S>/<actionUrl>/.
                url = String.format("%s/%s/", NetWorkUtil.SERVER_URL_NOW+"ysz/" + DifferConstans.VERSION_S, actionUrl)


                val request = Request.Builder()
                        .url(url)
                        .post(body)
                        .build()


                val respone = mOkHttpClient!!.newCall(request).execute()

                val resultStr = respone?.body?.string() ?: ""

                if (callBack != null && isGoodJson(resultStr)) {
                    withContext(Dispatchers.Main) {
                        requestPostByAsynewShow(this@NetWorkUtil, resultStr, actionUrl, paramsMap, callBack)
                    }
                }

            }
        } catch (e: Exception) {
            if (e.message?.contains("Unable to resolve host") == true) {
                withContext(Dispatchers.Main) {
                    requestPostByAsynewFail(callBack)
                }
            } else {
                withContext(Dispatchers.Main) {
                    requestPostByAsynewException(callBack, e)
                }
            }

        }
    }

    /**
     * 请求api下的接口   新
     * @param actionUrl Url地址
     * @param paramsMap 传参
     * @param callBack  请求返回数据回调
     */
    fun requestPostByAsynewApi(actionUrl: String?, paramsMap: HashMap<String, String>, callBack: ReqCallBack?) = scope.launch(Dispatchers.IO) {
        if (VirtualHouseUtils.isVirtualHome() && virtualDeviceNoShowMsg.contains(actionUrl)) {
            //请求获取虚拟房子设备
            withContext(Dispatchers.Main) {
                requestPostByAsynewApiSuccess(callBack)
            }
            return@launch
        }
        try {

            var url: String
            with(paramsMap) {
                this["tokenId"] = SharedpreferencesUtil.get("tokenId", "null")
                this["session"] = SharedpreferencesUtil.get("sessionId", "null")
                val formBuilder = FormBody.Builder()
                for (str in this.keys) {
                    val value = this[str]
                    if (value != null) {
                        formBuilder.addEncoded(str, URLEncoder.encode(value.toString()))
                    } else {
                        formBuilder.addEncoded(str, "")
                    }
                }

                val body = formBuilder.build()


                // Apart from the prefix, this is the same form post as requestPostByAsynew: the
                // path sits under api with no trailing slash, as SERVER_URL_NOW + api/<actionUrl>.
                url = String.format("%s/%s", NetWorkUtil.SERVER_URL_NOW+"api", actionUrl)


                val request = Request.Builder()
                        .url(url)
                        .post(body)
                        .build()


                val respone = mOkHttpClient!!.newCall(request).execute()

                val resultStr = respone?.body?.string() ?: ""
                if (callBack != null && isGoodJson(resultStr)) {
                    withContext(Dispatchers.Main) {
                        requestPostByAsynewApiShow(this@NetWorkUtil, resultStr, actionUrl, paramsMap, callBack)
                    }
                }

            }
        } catch (e: Exception) {
            val msg = e.message

            if (msg?.contains("Unable to resolve host") == true) {
                withContext(Dispatchers.Main) {
                    requestPostByAsynewApiFail(callBack)
                }
            } else {
                withContext(Dispatchers.Main) {
                    // Only the message string is passed on, and it may be null.
                    requestPostByAsynewApiMessage(callBack, msg.orEmpty())
                }
            }

        }
    }


    /** The same post for a map of any kind; a copy of it is sent. */
    fun requestPostByAsynewApi(actionUrl: String?, paramsMap: Map<String, String>, callBack: ReqCallBack?): kotlinx.coroutines.Job =
            requestPostByAsynewApi(actionUrl, HashMap(paramsMap), callBack)

    /**
     * 请求api下的接口   新
     * @param actionUrl Url地址
     * @param paramsMap 传参
     * @param bodyMap 传参
     * @param callBack  请求返回数据回调
     */
    fun requestPostByAsyBody(actionUrl: String?, paramsMap: Map<String, *>, bodyMap: String?, callBack: ReqCallBack?) = scope.launch(Dispatchers.IO) {
        // This hands this instance and the IO coroutine to requestPostByAsyBodyWork. paramsMap
        // accepts non-string values here, and bodyMap is passed through unchanged.
        @Suppress("UNCHECKED_CAST")
        requestPostByAsyBody(HashMap<String, Any?>(paramsMap), actionUrl.orEmpty(), bodyMap, callBack)
    }

    /**
     * post http
     *
     * @param actionUrl  请求的地址
     * @param paramsMap 请求参数
     * @param chatMessage ChartMessage信息
     * @param callBack  返回回调
     */
    fun requestPostByAsyId(actionUrl: String?, paramsMap: HashMap<String, String>, chatMessage: Message?, callBack: ReqCallId?) = scope.launch(Dispatchers.IO) {
        // The chat message also goes to the virtual handler, so the receiver can still pair the
        // virtual answer with it.
        if (VirtualHouseUtils.isVirtualHome() && virtualDeviceNoShowMsg.contains(actionUrl)) {
            withContext(Dispatchers.Main) {
                requestPostByAsyIdSuccess(callBack, chatMessage!!)
            }
            return@launch
        }
        try {
            with(paramsMap) {
                this["tokenId"] = SharedpreferencesUtil.get("tokenId", "null")
                this["session"] = SharedpreferencesUtil.get("sessionId", "null")
                val formBuilder = FormBody.Builder()
                for (str in this.keys) {
                    val value = this[str]
                    if (value != null) {
                        formBuilder.addEncoded(str, URLEncoder.encode(value.toString()))
                    } else {
                        formBuilder.addEncoded(str, "")
                    }
                }

                val body = formBuilder.build()

                val url = String.format("%s/%s", NetWorkUtil.SERVER_URL_NOW+"api", actionUrl)

                val request = Request.Builder()
                        .url(url)
                        .post(body)
                        .build()


                val respone = mOkHttpClient!!.newCall(request).execute()

                val resultStr = respone?.body?.string() ?: ""

                // chatMessage is passed through every outcome, so ReqCallId receivers get it back
                // on both success and failure.
                if (callBack != null && isGoodJson(resultStr)) {
                    withContext(Dispatchers.Main) {
                        requestPostByAsyIdShowServerMsg(resultStr, actionUrl, paramsMap, callBack, chatMessage!!)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.e("test", "onFailure: " + e.message)
            // Timeouts on connect (10 s), read or write (30 s) get their own handler. Other
            // failures, DNS errors included, share the error handler.
            if (e is SocketTimeoutException) {
                withContext(Dispatchers.Main) {
                    requestPostByAsyIdTimeout(callBack, chatMessage!!)
                }
            } else {
                withContext(Dispatchers.Main) {
                    requestPostByAsyIdFail(callBack, e, chatMessage!!)
                }
            }
        }
    }


    /**
     * 显示服务器返回信息
     */
    internal fun showServerMsg(result: String?, actionUrl: String?, paramsMap: HashMap<String, String>?) {

        try {
            val jsonObject = JSONObject.parseObject(result)

            // getIntValue yields 0 when flag is missing, so a response without a flag is treated
            // as a failure. Only flag 1 counts as success.
            val flag = jsonObject.getIntValue("flag")

            // For example, {"flag":0,"msg":"No device"} on a path that appears in none of the
            // lists shows a toast with that text.
            if (flag != 1) {

                // This is the only substring check among the suppressions: any path containing
                // subset/search? with type 301 stays silent.
                if (actionUrl?.contains("subset/search?") == true && paramsMap?.get("type") != null && paramsMap["type"] == "301") {//subset/search 且 type 为 301 时不提示
                    return
                }

                // Either a listed flag or an exact listed path is enough to suppress the toast.
                if (noShowMsgFlag.contains(flag) || noShowMsgUrl.contains(actionUrl)) {//不展示错误tips
                    return
                }

                if (VirtualHouseUtils.isVirtualHome() && virtualDeviceNoShowMsg.contains(actionUrl)) {
                    //虚拟时屏蔽的错误提示
                    return
                }
                val msg = jsonObject.getString("msg")
                // A missing or empty msg shows nothing.
                if (!msg.isNullOrEmpty()) {
                    ToastUtil.show(msg)
                }

            }
        } catch (e: Exception) {
            // A null or unparseable result ends here with a printed stack trace and no toast.
            e.printStackTrace()
        }

    }

    /**
     * 添加http头
     *
     * @return
     */
    private fun addHeaders(): Request.Builder {
        // A new builder is made on each call. These headers are added on top of whatever
        // CommonHeaderInterceptor adds to every request from the shared client.
        val builder = Request.Builder()
        //添加公用请求头
        return builder.addHeader("Connection", "keep-alive")
                .addHeader("platform", "1")
                .addHeader("phoneModel", Build.MODEL)
                .addHeader("phoneBrand", Build.BRAND)
                .addHeader("systemVersion", Build.VERSION.RELEASE)
                .addHeader("appId", DifferConstans.APPID_S)
                .addHeader("appBrandId", DifferConstans.APPID_S_VOICE)
                .addHeader("appVersion", "6_6.6.0")

    }


    /**
     * 上传文件 POST请求
     */
    fun uploadImg(mImgUrls: List<String>, url: String, picTag: String, back: ReqCallBack?) {
        // Unlike the other requests, this one does not use the coroutine scope. enqueue runs the
        // call on OkHttp's own threads, and uploadImgCallback receives the outcome.
        val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
        for (i in mImgUrls.indices) { // 对文件进行遍历
            val file = File(mImgUrls[i]) // 生成文件
            // picTag chooses one form field name for every file in the call. Tags 1, 2 and 4 send
            // PNG parts, and anything else goes out as voiceFile with a JSON content type.
            when (picTag) {
                "1" ->                    //用户头像
                    multipartBody.addFormDataPart("avatar", file.name, RequestBody.create(MEDIA_TYPE_PNG, file))

                "2" ->                    //房子图片
                    multipartBody.addFormDataPart("housePicFile", file.name, RequestBody.create(MEDIA_TYPE_PNG, file))

                "4" ->
                    multipartBody.addFormDataPart("attachment", file.name, RequestBody.create(MEDIA_TYPE_PNG, file))

                else -> multipartBody.addFormDataPart("voiceFile", file.name, RequestBody.create("application/json; charset=utf-8".toMediaType(), file))    //语音文件
            }
        }
        // If mImgUrls is empty, the body has no parts, and OkHttp's build() throws on the caller's
        // thread before any request is made.
        val multiBody = multipartBody.build()
        val request = Request.Builder().url(url).post(multiBody).build()
        LogUtils.i("requestUrlUpload", url + multiBody)
        mOkHttpClient!!.newCall(request).enqueue(UploadImgCallback(back))
    }

    fun downloadFile(url: String?, back: ReqCallBackOta?) {
        // A null or empty url returns without calling back, so back is never told.
        if (url.isNullOrEmpty()) {
            return
        }
        val request = Request.Builder().url(url).build()
        // Like uploadImg this runs asynchronously, and the raw Response reaches back through
        // downloadFileCallback.
        mOkHttpClient!!.newCall(request).enqueue(downloadFileCallback(back))
    }

    companion object {
        /**
         * The client is shared by every instance and set only inside instans(), so any request
         * made before the first instans() call fails its !! check.
         */
        internal var mOkHttpClient: OkHttpClient? = null
        private val MEDIA_TYPE_PNG = "image/png".toMediaType()
        //获取单例模式对象
        @JvmStatic
        @Synchronized
        fun instans(): NetWorkUtil {

            // @Synchronized makes the lazy creation of the client and the instance happen once,
            // even when several threads call in together. The client is built a single time with a
            // 10 s connect timeout and 30 s read and write timeouts.
            if (mOkHttpClient == null) {
                val builder = OkHttpClient().newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                        .writeTimeout(30, TimeUnit.SECONDS)//设置写的超时时间
                        .addInterceptor(CommonHeaderInterceptor())//添加公用请求头
                // The logging interceptor is attached only when CommonConstant.prod is false, and
                // this is decided when the client is first built.
                if (!CommonConstant.prod) {
                    builder.addInterceptor(NetLogInterceptor())
                }
                mOkHttpClient = builder.build()
            }

            if (mNet == null) {
                mNet = NetWorkUtil()
            }

            return mNet!!
        }

        private var mNet: NetWorkUtil? = null

        //获取地址
        internal val SERVER_URL_NOW = NetWorkUrl.getSERVER()

        /**
         * 进行json格式校验
         */
        fun isGoodJson(json: String): Boolean {
            // Only a JsonParseException counts as bad JSON, and it is printed to stdout. Any other
            // exception from the parser reaches the catch block of the request method that called
            // this.
            try {
                JsonParser().parse(json)
                return true
            } catch (e: JsonParseException) {
                System.out.println("bad json: $json")
                return false
            }

        }
    }


}
