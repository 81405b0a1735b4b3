/*
 * Adds the same headers to every outgoing OkHttp request: connection keep-alive, a platform code,
 * the device model, brand and OS release from Build, two ids from DifferConstans and a fixed app
 * version string.
 */
package com.mivoria.z1.net

import android.os.Build

import com.mivoria.z1.difference.DifferConstans

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 公共的请求头拦截器，需要添加的请求头都罗列在这里
 */
class CommonHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
// 统一的请求头参数
        val requestBuilder = chain
            .request()
            .newBuilder()
            .addHeader("Connection", "keep-alive")
            .addHeader("platform", "1") //手机平台 1-安卓
            .addHeader("phoneModel", Build.MODEL) //手机型号
            .addHeader("phoneBrand", Build.BRAND) //手机品牌
            .addHeader("systemVersion", Build.VERSION.RELEASE) //手机系统版本
            .addHeader("appId", DifferConstans.APPID_S) //应用appId
            .addHeader("appBrandId", DifferConstans.APPID_S_VOICE) //应用品牌Id
            .addHeader("appVersion", "6_6.6.0") //app版本
        // addHeader appends instead of replacing, so a request that already has one of these names
        // sends both values.
        return chain.proceed(requestBuilder.build())
    }
}
