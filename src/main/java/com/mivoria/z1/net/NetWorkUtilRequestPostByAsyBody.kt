/*
 * Sends a POST with a JSON body and query parameters taken from paramsMap, and returns the result
 * to the caller on the main thread. When the home is virtual, isVirtual is true and the URL is the
 * sub-device control endpoint, no request is made. Instead it updates the simulated device state
 * held on NetWorkUtil (lastOpenFlag, and airTemp, airModel and airWindSpeed for air conditioners),
 * builds a status JSON string and posts it on EventBus as an AppControlEvent. Virtual homes
 * calling a URL in virtualDeviceNoShowMsg get virtualNoShowMsgCallback instead. Every other call
 * goes out through mOkHttpClient and ends in one of the server, host-unresolved or failure
 * callbacks, or, as in NetWorkUtil, in none when the reply is not JSON.
 */
package com.mivoria.z1.net

import com.alibaba.fastjson.JSON
import com.mivoria.z1.database.entity.entity4.AppControlEvent
import com.mivoria.z1.utils.LogUtils
import com.mivoria.z1.utils.SharedpreferencesUtil
import com.mivoria.z1.utils.VirtualHouseUtils
import de.greenrobot.event.EventBus
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody

/**
 * 请求参数
 * Post请求，有请求体body，不带文件
 */
suspend fun NetWorkUtil.requestPostByAsyBody(paramsMap: HashMap<String, Any?>, actionUrl: String, bodyMap: String?, callBack: NetWorkUtil.ReqCallBack?) {
        // Only a value of exactly true is simulated; a missing key or any other value falls
        // through to the real request path below.
        if(paramsMap["isVirtual"] != null){
            if(paramsMap["isVirtual"] == true){
                if(VirtualHouseUtils.isVirtualHome()) {
                    // Other virtual URLs skip simulation and continue to the checks after this
                    // block.
                    if (actionUrl=="subset/control?"){ //子设备控制接口
                        val deviceType = paramsMap["deviceType"]//设备类型
                        // oper must be present and a String, otherwise this cast throws before the
                        // try block and the exception reaches the caller.
                        val oper = paramsMap["oper"] as String//操作类型
                        //                deviceType值说明
//        欣达夏--004，欣达冷暖--006，地暖--009，空调--001，智能锁--008，美的窗帘--017，飞利浦窗帘--026
//        oper值--open开，--close关，power电源开关，windSpeed--风速调整,地暖stop//暂停,如果地暖是冷暖开关接口oper是open,off关闭
                        this.lastOpenFlag = when (deviceType) {
                            "006", "004" -> if (lastOpenFlag==0) 1 else 0
                            "009" -> if ("open" == oper) 1 else 0
                            "017" -> if ("power" == oper) {
                                // The 017 curtain toggles on "power": a previous lastOpenFlag of 0
                                // becomes 1, and anything else becomes 0.
                                if (lastOpenFlag==0) 1 else 0
                            } else {
                                // Any other oper counts as open, for example "open" gives 1, while
                                // "poweroff" or "allClose" gives 0.
                                if ("poweroff"==oper||"allClose"==oper) 0 else 1//allClose-全关
                            }
                            else  -> if ("poweroff"==oper||"allClose"==oper) 0 else 1
                        }
                        // Holds a raw "key":"value", fragment that is spliced into the 009, 017 and
                        // 008 messages; it stays empty unless the body has a "value" field.
                        var value = ""
                        if (bodyMap!=null){
                            // A malformed body makes parseObject throw outside the try block.
                            val bodyJson =  JSON.parseObject(bodyMap)
                            val bodyValue = bodyJson.getString("value")
                            if(bodyValue!=null){
                                if (deviceType == "008") {//智能门锁
                                    // A body value of 50, for example, gives "brightness":"50",
                                    value = "\"brightness\":\"$bodyValue\","
                                } else if (deviceType == "009" ||deviceType=="026") {//地暖，飞利浦窗帘
                                    value = "\"travelControl\":\"$bodyValue\","
                                }
                            }
                        }
                        // lastOpenFlag has already been rewritten to 0 here, because "stop" is not
                        // "open", but no event is posted.
                        if(deviceType=="009"&&oper=="stop"){//地暖暂停功能，不做处理
                            return
                        }
                        //                deviceType值说明
//        欣达夏--004，欣达冷暖--006，地暖--009，空调--001，智能锁--008，美的窗帘--017，飞利浦窗帘--026
//        oper值--open开，--close关，power电源开关，windSpeed--风速调整,地暖stop//暂停,如果地暖是冷暖开关接口oper是open,off关闭
                        val deviceIds = paramsMap["deviceId"]
                        // This default context/lastInfo message is kept for 026 and for any type
                        // not matched below; a null deviceId appears as the text null.
                        var returnMsgByJson: String = "{\"context\":{\"deviceType\":\"$deviceType\",\"sourceType\":\"ai.self\",\"macId\":\"F001C4BA7BD1926F\",\"lastInfo\":{\"openFlag\":\""+lastOpenFlag+"\",\"flag\":1,\"openFlagLastTime\":"+System.currentTimeMillis()+"},\"deviceModel\":\"0\",\"deviceId\":\"$deviceIds\"},\"type\":\"status_changed\",\"timestamp\":"+System.currentTimeMillis()+"}"
                        // Types 006 and 004 use the flat message that has cmdType and ziId instead
                        // of the context wrapper.
                        if (deviceType=="006"||deviceType=="004"){//0 代表关，1代表开
                            returnMsgByJson = "{\"deviceType\":\"$deviceType\",\"deviceIds\":\"" + deviceIds + "\",\"ziId\":\"F001C4BA7BD1926F\",\"openFlag\":\""+lastOpenFlag+"\",\"flag\":1,\"sourceType\":\"ai.self\",\"cmdType\":\"appControll\",\"warning\":\"此为旧版本状态通知，即将删除，请尽快修改为新版本状态通知\",\"openFlagLastTime\":"+System.currentTimeMillis()+"}"
                        }else if (deviceType=="001"){//空调修改与更新方式，不走通用的
                            // The air conditioner state lives on NetWorkUtil, so each call builds
                            // on the previous one; temperature has no bounds here.
                            when (oper) {
                                "tempDown" -> {//降温
                                    airTemp -= 1
                                }
                                "tempUp" -> {//升温
                                    airTemp += 1
                                }
                                "dehumidification" -> {//除湿
                                    airModel = 2
                                }
                                "heat" -> {//制热
                                    airModel = 3
                                }
                                "windSpeed" -> {//风速
                                    // Speed cycles 0→1→2→3→0; for example, 3 wraps to 0.
                                    airWindSpeed = if (airWindSpeed<3) airWindSpeed+1 else  0
                                }
                                else -> {//开、关等其他操作
                                    // Open, close and any unlisted oper reset the mode to 1.
                                    airModel = 1
                                }
                            }
                            returnMsgByJson = "{\"context\":{\"deviceType\":\"$deviceType\",\"sourceType\":\"ai.self\",\"macId\":\"F001C4BA7BD1926F\",\"lastInfo\":{\"openFlag\":\""+lastOpenFlag+"\",\"flag\":1,\"model\":\""+airModel+"\",\"temp\":\""+airTemp+"\",\"speed\":\""+airWindSpeed+"\",\"sleep\":\"0\",\"economic\":\"0\",\"screen\":\"0\",\"windDirect\":\"0\",\"autoWindDirect\":\"0\",\"switch_\":\"0\",\"controlDirect\":\"0\",\"openFlagLastTime\":"+System.currentTimeMillis()+",\"authwindDirect\":\"0\",\"controDirect\":\"0\",\"switch\":\"0\"},\"deviceModel\":\"0\",\"deviceId\":\"$deviceIds\"},\"type\":\"status_changed\",\"timestamp\":"+System.currentTimeMillis()+"}"
                        }else if (deviceType=="009") {
                            // The floor-heating message always reports stop as "0" and embeds the
                            // value fragment.
                            returnMsgByJson = "{\"deviceType\":\"$deviceType\",\"deviceIds\":\""+deviceIds+"\",\"ziId\":\"F001C4BA7BD1926F\",\"openFlag\":\""+lastOpenFlag+"\",$value\"flag\":1,\"stop\":\"0\",\"sourceType\":\"ai.self\",\"cmdType\":\"appControll\",\"warning\":\"此为旧版本状态通知，即将删除，请尽快修改为新版本状态通知\",\"addressId\":\"1\"}"
                        }else if(deviceType=="017"||deviceType=="008"){
                            returnMsgByJson = "{\"deviceType\":\"$deviceType\",\"deviceIds\":\""+deviceIds+"\",\"ziId\":\"F001C4BA7BD1926F\",\"openFlag\":\""+lastOpenFlag+"\",$value\"flag\":1,\"sourceType\":\"ai.self\",\"cmdType\":\"appControll\",\"warning\":\"此为旧版本状态通知，即将删除，请尽快修改为新版本状态通知\",\"openFlagLastTime\":"+System.currentTimeMillis()+"}"
                        }
                        // Subscribers get the simulated status as a string; no callback is invoked
                        // on this path.
                        EventBus.getDefault().post(AppControlEvent(returnMsgByJson))
                        return
                    }
                }
            }
        }
        // This point is reached by every call that was not simulated above.
        if(VirtualHouseUtils.isVirtualHome()) {//虚拟用户
            // Listed URLs are answered locally for virtual users and never sent.
            if(virtualDeviceNoShowMsg.contains(actionUrl)){//虚拟用户无提示
                withContext(Dispatchers.Main ){
                     requestPostSuccessCode(callBack)
                }
                return//退出
            }
        }
        try {
            // These values are written into the caller's map and are sent as query parameters; a
            // missing preference sends the text "null".
            paramsMap["tokenId"] = SharedpreferencesUtil.get("tokenId", "null")
            paramsMap["session"] = SharedpreferencesUtil.get("sessionId", "null")
            val sbParams = StringBuilder()
            var i = 0
            // "&" goes before every parameter except the first, counted across array elements too.
            for (key in paramsMap.keys) {
                //处理数组形式参数
                if (paramsMap[key] is Array<*>) {
                    // Array elements repeat the key and are not URL-encoded; for example,
                    // ids=[1,2] gives ids=1&ids=2.
                    for (obj in paramsMap[key] as Array<Any>) {
                        if (i > 0) sbParams.append("&")
                        sbParams.append(String.format("%s=%s", key, obj))
                        i++
                    }
                } else {
                    if (i > 0) sbParams.append("&")
                    // Scalars are encoded through toString, so a null value is sent as "null".
                    sbParams.append(String.format("%s=%s", key, URLEncoder.encode(paramsMap[key].toString(), "utf-8")))
                    i++
                }
            }
            //设置请求的参数
            val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), bodyMap
                    ?: "")
            // The query string is appended with no separator, so actionUrl must end with "?", as
            // in "subset/control?", which gives SERVER_URL_NOW + "api/subset/control?" + params.
            val requestUrl = String.format("%s/%s", NetWorkUtil.SERVER_URL_NOW+"api", actionUrl)
            //try post请求
            val request = Request.Builder().url(requestUrl + sbParams)
                    .post(requestBody)
                    .build()
            // Only the URL without its query string is logged.
            LogUtils.i("requestUrlPostBody", requestUrl)
            //得到对应请求结果的消息
            val response = NetWorkUtil.mOkHttpClient!!.newCall(request).execute()
            val returnMsgByJson = response.body?.string()
                    ?: ""
            //ui线程回调
            if (callBack != null&&NetWorkUtil.isGoodJson(returnMsgByJson)){
                withContext(Dispatchers.Main ){
                    requestPostServerMsg(returnMsgByJson,actionUrl,callBack)
                }
            }
        } catch (e: Exception) {
            // DNS failures are recognised by their message text; every other exception, including
            // a null-body error, goes to requestFailureCallback.
            if (e.message?.contains("Unable to resolve host") == true) {
                withContext(Dispatchers.Main) {
                    requestPostFail(callBack)
                }
            } else
                withContext(Dispatchers.Main) {
                requestPostException(callBack,e)
            }

        }
}
