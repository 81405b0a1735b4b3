/*
 * Runs the learning step of pairing. On creation it posts the four intent identifiers to the
 * pairing endpoint and starts a 25-second on-screen countdown. The reply is never read, so the
 * countdown and the completion text are the same whether pairing succeeds or fails. The back arrow
 * and the complete button both just finish the screen. The countdown runs in getScope's coroutine
 * scope off the main thread and switches to Main only to write the timer text.
 */
package com.mivoria.z1.ui.activity

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import com.mivoria.z1.R
import com.mivoria.z1.activity.BaseActivity
import com.mivoria.z1.databinding.ActivityPairingEnergySwitchStudyBinding
import com.mivoria.z1.exts.onSingleClick
import com.mivoria.z1.net.NetWorkUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * description：配对动能开关
 */
class PairingEnergySwitchStudyActivity : BaseActivity() {
    lateinit var binding: ActivityPairingEnergySwitchStudyBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(this),
            R.layout.activity_pairing_energy_switch_study,
            null,
            false
        )
        setContentView(binding.root)
        // initView runs before initData, so the countdown is already running when the pairing
        // request is sent.
        initView()
        initData()
    }

    private fun initData() {
        var ziId = intent.getStringExtra("ziId")
        var deviceType = intent.getStringExtra("deviceType")
        var deviceModel = intent.getStringExtra("deviceModel")
        var deviceId = intent.getStringExtra("deviceId")
        // Keys with null values are still put, since the extras are platform types.
        val params = HashMap<String, String>().apply {
            put("ziId", ziId)
            put("deviceType", deviceType)
            put("deviceModel", deviceModel)
            put("deviceId", deviceId)
        }
        NetWorkUtil.instans().requestPostByAsynew("ybl/pairingKineticSwitch?", params,
            object : NetWorkUtil.ReqCallBack {
                override fun onSuccess(respone: String) {
                }

                override fun onFail(message: String) {

                }
            })
    }

    private fun initView() {
        binding.titleView.setHead("配对动能开关")
        binding.btComplete.onSingleClick {
            finish()
        }
        binding.titleView. backView?.onSingleClick {
            finish()
        }
        startTimer()
    }

    override fun callBackUiThread(msg: Message?) {
    }

    // Counts down 25 seconds in the background, updating the UI on the main thread each second
    private fun startTimer() {
        getScope().launch(Dispatchers.Default) {
            // Each pass shows the current value and then waits a second. The text reads 25s down
            // to 1s, and the done text appears about 25 seconds after launch.
            var count = 25
            while (count > 0) {
                // View writes must happen on the main thread, so each update hops to Main while
                // the loop and its delay stay on Default.
                withContext(Dispatchers.Main) {
                    binding.tvTimer.text = "学习中... ${count}s"
                }
                delay(1000)
                count--
            }
            withContext(Dispatchers.Main) {
                binding.tvTimer.text = "已学习完成！"
            }
        }
    }


}
