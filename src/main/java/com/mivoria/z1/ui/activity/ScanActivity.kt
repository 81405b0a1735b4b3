/*
 * Runs a QR-code login scan: it makes sure the camera permission is granted, then puts a
 * CaptureFragment into the layout and waits for decode callbacks. A decoded string is read as JSON
 * for clientType and id, which are posted to the status-modify endpoint. On success the server's
 * randomCode and houseIdOfTV are passed on to QrCodeLoginActivity, and this screen closes. Every
 * failure path shows a message and calls restartQrCodeDecode, which resumes scanning on the same
 * lazily created fragment after a delay.
 */
package com.mivoria.z1.ui.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Message
import com.alibaba.fastjson.JSONObject
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.mivoria.z1.activity.BaseActivity
import com.mivoria.z1.devicea2.safedevice.CaptureFragment
import com.mivoria.z1.devicea2.safedevice.CodeUtils
import com.mivoria.z1.exts.getCompatColor
import com.mivoria.z1.listener.OnTitleItemClickListener
import com.mivoria.z1.net.NetWorkUtil
import com.mivoria.z1.utils.PermissionUtil
import com.mivoria.z1.utils.ToastUtil
import com.mivoria.z1.view.TitleView
import com.mivoria.z1.R

class ScanActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        initView()
    }

    //扫码Fragment，首次使用时创建
    private val captureFragment: CaptureFragment by lazy { CaptureFragment() }
    /**
     * The title setup at the end runs only on the else branch, whatever the permission outcome.
     * The early return on the rejected branch skips it, because both dialog buttons finish the
     * activity anyway.
     */
    private fun initView() {
        if (PermissionUtil.isRejectPermission(Manifest.permission.CAMERA)) {
            PermissionUtil.showOpenPermissionDialog(
                this,
                "您未允许获取相机权限，您可在系统“设置”-“权限”中开启",
                null,
                { finish() }, { finish() })
            return
        } else {
            SoulPermission.getInstance()
                .checkAndRequestPermissions(
                    Permissions.build(Manifest.permission.CAMERA), object : CheckRequestPermissionsListener {
                        override fun onAllPermissionOk(allPermissions: Array<Permission>) {
                            // The scan fragment is only added once the camera permission is
                            // confirmed. A denied request never adds it.
                            addScanCodeFragment()
                        }

                        override fun onPermissionDenied(refusedPermissions: Array<Permission>) {
                            PermissionUtil.showOpenPermissionDialog(this@ScanActivity,
                                "您未允许获取相机权限，您可在系统“设置”-“权限”中开启",
                                null, {
                                // On the confirm button the refused permissions are first handed
                                // to PermissionUtil.rejectPermission, then the activity finishes.
                                // The other button just finishes.
                                PermissionUtil.rejectPermission(refusedPermissions)
                                finish()
                            }, { finish() })
                        }
                    })
        }
        val title = findViewById<TitleView>(R.id.title_view)
        title.setHead("扫码登录")
        title.setBackgroundColor(this@ScanActivity.getCompatColor(R.color.white))
        title.setTitleListener(object : OnTitleItemClickListener {
            override fun onBack() {
                finish()
            }

            override fun onFunction() {
            }

            override fun onFunctionText() {
            }
        })
    }

    private fun addScanCodeFragment() {
        // Reading the lazy property here creates the fragment. This is the same instance that
        // restartQrCodeDecode later restarts.
        val captureFragment = captureFragment
        // The custom camera layout is set as fragment arguments before the transaction attaches
        // the fragment.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera)
        captureFragment.setAnalyzeCallback(object : CodeUtils.AnalyzeCallback {
            override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
                handleQrCodeResult(result)
            }

            override fun onAnalyzeFailed() {
                ToastUtil.show("二维码信息为空")
                // An empty decode result does not end the screen. It shows a toast and scanning
                // resumes after the delay.
                restartQrCodeDecode()
            }
        })
        supportFragmentManager.beginTransaction().replace(R.id.frame_content, captureFragment).commit()
    }

    private fun handleQrCodeResult(result: String?) {
        try {
            // Any parse problem or missing object throws into the catch below. Example:
            // {"clientType":1,"id":"abc"} yields clientType 1 and id "abc". getIntValue gives 0
            // for an absent clientType.
            val jsonObject = JSONObject.parseObject(result)
            val clientType = jsonObject.getIntValue("clientType")
            val id = jsonObject.getString("id")
            qrCodeStateModify(clientType, id)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.show("解析二位码数据失败,请确认二维码是否正确")
            restartQrCodeDecode()
        }
    }

    //二维码状态修改接口
    private fun qrCodeStateModify(clientType: Int, id: String) {
        // All parameters are sent as strings. status is always "2" for this request.
        val paramsMap = HashMap<String, String>()
        paramsMap["clientType"] = clientType.toString()
        paramsMap["id"] = id
        paramsMap["status"] = "2"
        NetWorkUtil.instans().postApi("login/qrcode/status/modify?", paramsMap, {
            try {
                val jsonObject = JSONObject.parseObject(it)
                val flag = jsonObject.getIntValue("flag")
                val msg = jsonObject.getString("msg")
                // flag 1 is the only success case. Any other value shows the server's msg and goes
                // back to scanning.
                if (flag == 1) {
                    val data = jsonObject.getJSONObject("data")
                    val randomCode = data.getString("randomCode")
                    val houseIdOfTV = data.getString("houseIdOfTV")
                    // The scanned clientType and id travel on with the server-issued randomCode
                    // and houseIdOfTV. finish() then removes the scanner from the back stack.
                    this@ScanActivity.startActivity(
                        Intent(
                            this@ScanActivity,
                            QrCodeLoginActivity::class.java
                        ).putExtra(
                            "clientType",
                            clientType
                        ).putExtra("id", id).putExtra("randomCode", randomCode)
                            .putExtra("houseIdOfTV", houseIdOfTV)
                    )
                    finish()
                } else {
                    restartQrCodeDecode()
                    ToastUtil.show(msg)
                }
            } catch (e: Exception) {
                // An exception while reading the success response is only logged. Scanning is not
                // restarted on this path.
                e.printStackTrace()
            }
        }, {
            // A failed request restarts scanning silently, with no toast.
            restartQrCodeDecode()
        })
    }

    //重启解码
    private fun restartQrCodeDecode() {
        // Preview and decoding resume 3000 ms later via delayExecute. Every failure path goes
        // through this one method.
        delayExecute({ captureFragment.restartPreviewAndDecode() }, 3000)
    }

    /**
     * No Handler messages are handled on this screen.
     */
    override fun callBackUiThread(msg: Message?) {

    }
}
