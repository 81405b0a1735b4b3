/*
 * Confirms a QR-code login of another client (e.g. the TV app) that ScanActivity scanned: it
 * shows which client asks, and the confirm button tells the cloud the scanned code is confirmed
 * (login/qrcode/status/modify, status 3, with the randomCode the scan was given and the TV's
 * houseIdOfTV), after which the other client is signed in and this screen closes; the cancel
 * button tells it the login is refused (status 4) and closes. Extras: clientType (Int), id,
 * randomCode, houseIdOfTV.
 */
package com.mivoria.z1.ui.activity

import android.os.Bundle
import android.os.Message
import android.widget.Button
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.mivoria.z1.R
import com.mivoria.z1.activity.BaseActivity
import com.mivoria.z1.listener.OnTitleItemClickListener
import com.mivoria.z1.net.NetWorkUtil
import com.mivoria.z1.utils.ToastUtil
import com.mivoria.z1.view.TitleView

class QrCodeLoginActivity : BaseActivity() {
    private lateinit var confirmButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code_login)
        val title = findViewById<TitleView>(R.id.title_qr_login)
        title.setHead("扫码登录")
        title.setTitleListener(object : OnTitleItemClickListener {
            override fun onBack() {
                finish()
            }

            override fun onFunction() {
            }

            override fun onFunctionText() {
            }
        })
        findViewById<TextView>(R.id.tv_qr_login_tip).text =
            getString(R.string.qr_login_tip, clientName(intent.getIntExtra("clientType", 0)))
        confirmButton = findViewById(R.id.bt_qr_login_confirm)
        confirmButton.setOnClickListener {
            confirmButton.isEnabled = false
            modifyStatus("3")
        }
        findViewById<TextView>(R.id.tv_qr_login_cancel).setOnClickListener {
            modifyStatus("4")
            finish()
        }
    }

    /** The name of the client that asks to sign in. */
    private fun clientName(clientType: Int) = when (clientType) {
        1 -> getString(R.string.qr_login_client_tv)
        2 -> getString(R.string.qr_login_client_pad)
        else -> getString(R.string.qr_login_client_other)
    }

    /** Tells the cloud what became of the scanned code: 3 confirmed, 4 refused. */
    private fun modifyStatus(status: String) {
        val paramsMap = HashMap<String, String>()
        paramsMap["clientType"] = intent.getIntExtra("clientType", 0).toString()
        paramsMap["id"] = intent.getStringExtra("id").orEmpty()
        paramsMap["status"] = status
        paramsMap["randomCode"] = intent.getStringExtra("randomCode").orEmpty()
        paramsMap["houseId"] = intent.getStringExtra("houseIdOfTV").orEmpty()
        NetWorkUtil.instans().postApi("login/qrcode/status/modify?", paramsMap, {
            if (status == "3") {
                val reply = JSONObject.parseObject(it)
                if (reply.getIntValue("flag") == 1) {
                    ToastUtil.show(R.string.qr_login_done)
                    finish()
                } else {
                    confirmButton.isEnabled = true
                    ToastUtil.show(reply.getString("msg"))
                }
            }
        }, {
            if (status == "3") {
                confirmButton.isEnabled = true
                ToastUtil.show(it)
            }
        })
    }

    override fun callBackUiThread(msg: Message?) {
    }
}
