/*
 * Keeps a local per-permission "rejected" flag in shared preferences and uses it to decide when to
 * send the user to system settings instead of requesting again. checkAndRequestPermission ties
 * these parts together. It shows a settings dialog for the first permission already flagged and stops
 * there; otherwise it asks SoulPermission for the whole set. On denial, it stores the refused permissions through
 * rejectPermission. isRejectPermission clears the flag whenever the permission turns out to be
 * granted. The dialog helpers fall back to a toast when there is no live activity to host a
 * dialog.
 */
package com.mivoria.z1.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.mivoria.z1.UniKongApp
import com.mivoria.z1.chat.utils.SharedPreferencesUtils
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog

object PermissionUtil {

    /**
     * 本地记录是否拒绝了当前权限
     */
    fun isRejectPermission(permission: String): Boolean {
        // The stored flag counts only while the permission is still missing. The permission string
        // itself is the preference key, and the default is false.
        if (!SoulPermission.getInstance().checkSinglePermission(permission).isGranted) {
            return SharedPreferencesUtils.getParam(
                UniKongApp.appContext,
                permission, false
            ) as Boolean
        } else {
            // Resets the stored flag once the permission is granted, so a later revocation starts
            // from "not rejected" again.
            SharedPreferencesUtils.setParam(UniKongApp.appContext, permission, false)
            return false
        }
    }

    /**
     * 本地记录是否拒绝了当前权限
     */
    fun rejectPermission(permission: String) {
        SharedPreferencesUtils.setParam(UniKongApp.appContext, permission, true)
    }

    fun rejectPermission(permissions: Array<Permission>) {
        for (permission in permissions) {
            // Only permissions that are still not granted get flagged. Granted entries in the same
            // array leave their stored value unchanged.
            if (!permission.isGranted) {
                rejectPermission(permission.permissionName)
            }
        }
    }

    /**
     * 选择跳转至设置进行相应的权限设置
     */
    fun showOpenPermissionDialog(
        activity: Activity?,
        tips: String,
        cancelTips: String = ""
    ) {
        // With no activity, or one that is finishing, no dialog can be attached, so the tips text
        // is shown as a toast and the method returns.
        if (activity == null || activity.isFinishing) {
            ToastUtil.show(tips)
            return
        }
        ConfirmDialog(activity)
            .setContent(tips)
            .setSureBtn("去设置")
            .setCancelCallback {
                // An empty cancelTips means nothing is shown on cancel.
                if (cancelTips != "") {
                    ToastUtil.show(cancelTips)
                }
            }
            .setSureCallback {
                toPermissionSettingActivity(it.context)
            }
            .show()

    }

    /**
     * 选择跳转至设置进行相应的权限设置
     * @param tips 弹框文案
     * @param cancelTips 取消选择后吐出的提示
     * @param cancelCallback 取消选择的回调
     */
    fun showOpenPermissionDialog(
        activity: Activity?,
        tips: String,
        cancelTips: String? = "",
        cancelCallback: (() -> Unit)? = null,
        sureCallback: (() -> Unit)? = null
    ) {
        if (activity == null || activity.isFinishing) {
            ToastUtil.show(tips)
            return
        }
        ConfirmDialog(activity)
            .setContent(tips)
            .setSureBtn("去设置")
            .setCancelCallback {
                // invoke() returns Unit, not null, so the toast fallback runs only when
                // cancelCallback itself is null.
                cancelCallback?.invoke() ?: kotlin.run {
                    if (cancelTips != "") {
                        ToastUtil.show(cancelTips)
                    }
                }

            }
            .setSureCallback {
                // The settings page is opened before sureCallback runs, so the callback fires once
                // the intent has been sent, not after the user returns.
                toPermissionSettingActivity(it.context)
                sureCallback?.invoke()
            }
            .show()

    }

    /**
     * 选择跳转至定位服务设置
     */
    fun showOpenLocalServiceDialog(
        activity: Activity?,
        tips: String,
        cancelTips: String = "",
        cancelCallback: (() -> Unit)? = null
    ): ConfirmDialog? {
        // Returns null in the toast fallback. Otherwise it returns the dialog that is already
        // shown, so the caller can keep a reference to it.
        if (activity == null || activity.isFinishing) {
            ToastUtil.show(tips)
            return null
        }
        val dialog = ConfirmDialog(activity)
            .setContent(tips)
            .setSureBtn("去设置")
            .setCancelCallback {
                cancelCallback?.invoke() ?: kotlin.run {
                    if (cancelTips != "") {
                        ToastUtil.show(cancelTips)
                    }
                }

            }
            .setSureCallback {
                toLocationService(it.context)
            }
        dialog.show()
        return dialog
    }

    /**
     * 跳转至权限设置页面
     */
    fun toPermissionSettingActivity(context: Context) {
        // The "package:" URI points the app-details settings screen at this app's own package.
        val uri = Uri.parse("package:${context.packageName}")
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
    }

    /**
     * 跳转至定位服务设置页面
     */
    fun toLocationService(context: Context) {
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    /**
     * 是否打开定位服务
     */
    fun isLocServiceEnable(context: Context): Boolean {
        val locationManager = context
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // Location counts as enabled when either the GPS or the network provider is on, for
        // example true when GPS is off but network is on.
        return gps || network

    }


    /**
     * 检查并请求权限
     * @param permissions 权限列表
     * @param tips 相应权限的提示昂扬列表
     * @param activity 页面
     * @param okCallback 已同意全部权限
     * @param deniedCallback 拒绝了部分权限
     */
    fun checkAndRequestPermission(
        permissions: Array<String>,
        tips: ArrayList<String>,
        activity: Activity,
        okCallback: () -> Unit,
        deniedCallback: () -> Unit
    ) {

        // The index p pairs each permission with tips[p], so tips must have at least as many
        // entries as permissions.
        permissions.forEachIndexed { p, string ->
            if (isRejectPermission(string)) {
                showOpenPermissionDialog(
                    activity,
                    tips = tips[p],
                    cancelCallback = deniedCallback,
                    sureCallback = deniedCallback
                )
                return
            }
        }
        // The request runs for all permissions only when no dialog was shown above.
        SoulPermission.getInstance()
            .checkAndRequestPermissions(
                Permissions.build(
                    *permissions
                ),
                object : CheckRequestPermissionsListener {
                    override fun onAllPermissionOk(allPermissions: Array<Permission>) {
                        okCallback.invoke()
                    }

                    override fun onPermissionDenied(refusedPermissions: Array<Permission>) {
                        // Flags each refused permission before notifying the caller, so the next
                        // check finds them through isRejectPermission.
                        rejectPermission(refusedPermissions)
                        deniedCallback.invoke()
                    }
                }
            )
    }
}
