/*
 * Serves a built-in demo "virtual home" that the app can use in place of a real one. A preference
 * flag records whether that home has been created, and a check compares the current house id with
 * the fixed id carried by both JSON literals below. Four loaders read bundled asset files on a
 * background thread and hand the text back on the main thread. The remaining members return the
 * demo home as a parsed bean or as a raw response string, and show a toast when an action is
 * refused.
 */
package com.mivoria.z1.utils

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.SPUtils
import com.mivoria.z1.database.entity.entity4.HomeListEntity

import java.io.BufferedInputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object VirtualHouseUtils {

    /**
     * Reads from the default SPUtils store and yields false when the key has never been written.
     */
    fun isCreateVirtualHome(): Boolean {
        return SPUtils.getInstance().getBoolean("isCreateVirtualHome", false)
    }

    fun setIsCreateVirtualHome(isCreateVirtualHome: Boolean) {
        SPUtils.getInstance().put("isCreateVirtualHome", isCreateVirtualHome)
    }

    /**
     * Looks in the "hilight" store rather than the default one, and is true only when the saved
     * houseId equals the id used in getVirtualHomeInfo and getVirtualHomeDetail.
     */
    fun isVirtualHome(): Boolean {
        return SPUtils.getInstance("hilight").getString("houseId") == "26a7a2e9fff8ce3e660ca6e495af977z"
    }

    fun getVirtualHouseData(context: Context, callback: (String) -> Unit) {
        // Every call creates its own SupervisorJob scope and reads the whole asset on
        // Dispatchers.IO. Kotlin's String(ByteArray) decodes the bytes as UTF-8, and the callback
        // then runs on Dispatchers.Main, so callers may touch UI.
        CoroutineScope(SupervisorJob()).launch(Dispatchers.IO) {
            val `is` = context.assets.open("userHouseList.json")
            val bufferedInputStream = BufferedInputStream(`is`)
            val text = bufferedInputStream.use { String(it.readBytes()) }
            withContext(Dispatchers.Main) {
                callback(text)
            }
        }
    }

    /**
     * Uses the same read-then-switch-to-main pattern as getVirtualHouseData, only with a different
     * asset.
     */
    fun getVirtualDevicesData(context: Context, callback: (String) -> Unit) {
        CoroutineScope(SupervisorJob()).launch(Dispatchers.IO) {
            val `is` = context.assets.open("applianceListByAi.json")
            val bufferedInputStream = BufferedInputStream(`is`)
            val text = bufferedInputStream.use { String(it.readBytes()) }
            withContext(Dispatchers.Main) {
                callback(text)
            }
        }
    }

    /**
     * Uses the same pattern again, reading the scene list asset.
     */
    fun getVirtualHouseScene(context: Context, callback: (String) -> Unit) {
        CoroutineScope(SupervisorJob()).launch(Dispatchers.IO) {
            val `is` = context.assets.open("houseScene.json")
            val bufferedInputStream = BufferedInputStream(`is`)
            val text = bufferedInputStream.use { String(it.readBytes()) }
            withContext(Dispatchers.Main) {
                callback(text)
            }
        }
    }

    /**
     * Uses the same pattern again, reading the scene detail asset.
     */
    fun getVirtualSceneDetail(context: Context, callback: (String) -> Unit) {
        CoroutineScope(SupervisorJob()).launch(Dispatchers.IO) {
            val `is` = context.assets.open("sceneDetail.json")
            val bufferedInputStream = BufferedInputStream(`is`)
            val text = bufferedInputStream.use { String(it.readBytes()) }
            withContext(Dispatchers.Main) {
                callback(text)
            }
        }
    }

    /**
     * fastjson fills a fresh DataBean by matching JSON keys to property names, so each call
     * returns a new object.
     */
    fun getVirtualHomeInfo(): HomeListEntity.DataBean {
        return JSONObject.parseObject("""            {
                "id": "26a7a2e9fff8ce3e660ca6e495af977z",
                "name": "虚拟家庭体验",
                "lon": 114.000794,
                "lat": 22.665116,
                "picUrl": "https://assets.example/0000/image/0000/2019/08/02/1564708581682-dfnbc.png",
                "houseTypeCode": "10",
                "houseTypeName": "办公",
                "houseCategory": 3,
                "safeSwitch": "1",
                "version": 1,
                "isOwner": 1,
                "defFlag": 0
            }""", HomeListEntity.DataBean::class.java)
    }

    /**
     * Shows a fixed message telling the user the virtual home does not support the requested
     * action.
     */
    fun showTips() {
        ToastUtil.show("虚拟家庭不支持该操作，更多功能请添加实物进行体验")
    }

    /**
     * Returns unparsed text shaped like a server reply, with flag, data, msg and code. The id
     * matches getVirtualHomeInfo, but the coordinates, houseTypeCode and houseCategory differ from
     * it.
     */
    fun getVirtualHomeDetail(): String {
        return """{
    "flag": 1,
    "data": {
        "id": "26a7a2e9fff8ce3e660ca6e495af977z",
        "createDate": 1660184759000,
        "updateDate": 1678092102000,
        "delFlag": "0",
        "name": "虚拟家庭体验",
        "area": 3.0,
        "place": "布吉",
        "lon": 114.126778,
        "lat": 22.610626,
        "picUrl": "https://assets.example/0000/image/0000/2019/08/02/1564708581682-dfnbc.png",
        "houseTypeCode": "4",
        "houseTypeName": "办公",
        "houseCategory": 2,
        "defaultFloor": "",
        "floorList": "-1,1,2,3",
        "safeSwitch": "1",
        "virtual": true,
        "version": 1,
        "deviceCount": 2
    },
    "msg": "查询家的详情信息成功",
    "code": 1
}"""
    }

}
