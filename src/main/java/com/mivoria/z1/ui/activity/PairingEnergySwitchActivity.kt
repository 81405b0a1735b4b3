/*
 * Shows a kinetic switch screen with two actions: start pairing, or clear an existing pairing. The
 * four device identifiers arrive as intent extras and are passed on unchanged. They are either
 * forwarded to the study screen or posted as the body of a clear request. Clearing runs only after
 * the user confirms in a dialog, and the reply's flag field decides whether a success toast
 * appears.
 */
package com.mivoria.z1.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import com.alibaba.fastjson.JSONObject
import com.mivoria.z1.R
import com.mivoria.z1.activity.BaseActivity
import com.mivoria.z1.databinding.ActivityPairingEnergySwitchBinding
import com.mivoria.z1.exts.onSingleClick
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog
import com.mivoria.z1.net.NetWorkUtil
import com.mivoria.z1.utils.ToastUtil
import kotlinx.coroutines.Job

class PairingEnergySwitchActivity : BaseActivity() {

    private lateinit var binding: ActivityPairingEnergySwitchBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates with a null parent and no attachment, so the binding's root can be handed
        // straight to setContentView.
        binding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.activity_pairing_energy_switch, null, false)
        setContentView(binding.root)
        initView()
    }

    private fun initView() {
        binding.titleView.setHead("配对动能开关")
        binding.titleView. backView?.onSingleClick {
            finish()
        }
        binding.card1.setOnClickListener{
            startActivity(Intent(this@PairingEnergySwitchActivity, PairingEnergySwitchStudyActivity::class.java).apply {
                // Each extra is copied key by key; an extra missing here arrives as null on the
                // next screen.
                putExtra("ziId" , intent.getStringExtra("ziId"))
                putExtra("deviceType" , intent.getStringExtra("deviceType"))
                putExtra("deviceModel"  ,intent.getStringExtra("deviceModel"))
                putExtra("deviceId"  , intent.getStringExtra("deviceId"))
            })
        }
        binding.card2.onSingleClick {
            ConfirmDialog(this)
                .setContent("是否清除配对")
                .setSureCallback {
                    // The request starts only from the dialog's confirm callback; dismissing the
                    // dialog sends nothing.
                    requestClean()
                }
                .show()
        }

    }

    private fun requestClean(): Job {
        var ziId = intent.getStringExtra("ziId")
        var deviceType = intent.getStringExtra("deviceType")
        var deviceModel = intent.getStringExtra("deviceModel")
        var deviceId = intent.getStringExtra("deviceId")
        // Uses the same four keys as the pairing screen; a missing extra leaves a null value under
        // its key.
        val params = HashMap<String, String>().apply {
            put("ziId", ziId)
            put("deviceType", deviceType)
            put("deviceModel", deviceModel)
            put("deviceId", deviceId)
        }
        return NetWorkUtil.instans().requestPostByAsynew("/ybl/clearKineticSwitch?", params,
            object : NetWorkUtil.ReqCallBack {
                override fun onSuccess(respone: String) {
                    val parseObject = JSONObject.parseObject(respone)
                    // getIntValue yields 0 when flag is absent, so only an explicit flag of 1
                    // shows the toast and every other reply stays silent.
                    val flag = parseObject.getIntValue("flag")

                    if (flag == 1) {
                        ToastUtil.show("清除配对成功")
                    }
                }

                override fun onFail(message: String) {
                    ToastUtil.show(message)
                }
            })
    }


    /**
     * Left empty, so messages delivered to this handler change nothing on this screen.
     */
    override fun callBackUiThread(msg: Message?) {

    }

}
