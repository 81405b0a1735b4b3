/*
 * Shows one scene panel device as a grid of keys, lets the user trigger a key, and keeps the
 * highlighted key in step with the server and with pushed panel events. A factory hands in the
 * device record, and every network call reads its ids from that record. Key lists and the
 * last-pressed key are fetched when the view is built, and a tap sends a control request. The
 * adapter's lastClickPos is the one piece of shared state: control replies, last-status replies
 * and EventBus events all move it through updateKey. A bottom menu leads to delete, rename, room
 * change, alias and detail screens, and returning from the detail screen reloads the keys.
 */
package com.mivoria.z1.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.fastjson.JSON
import com.mivoria.z1.R
import com.mivoria.z1.adapter.ScenePanelKeyListAdapter
import com.mivoria.z1.database.entity.SimpleEntty
import com.mivoria.z1.database.entity.YblEntity
import com.mivoria.z1.database.entity.entity4.DeviceStateEntity
import com.mivoria.z1.database.entity.entity4.YblPanelControlEvent
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity
import com.mivoria.z1.database.entity.entity5.Key5Entity
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4
import com.mivoria.z1.databinding.FragmentScenePanelBinding
import com.mivoria.z1.fragment.BaseFragment
import com.mivoria.z1.listener.OnTitleItemClickListener
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog
import com.mivoria.z1.net.NetWorkUtil
import com.mivoria.z1.utils.AddressNameUtil
import com.mivoria.z1.utils.LogUtils
import com.mivoria.z1.utils.ShakeUtil
import com.mivoria.z1.utils.ToastUtil
import com.mivoria.z1.version5.DeviceOtherNameActivity
import com.mivoria.z1.version5.ModifyRoomActivity
import com.mivoria.z1.view.loading.LoadingDialog
import com.mivoria.z1.ybl.panel.YblPanelDetailActivity
import de.greenrobot.event.EventBus

class ScenePanelFragment : BaseFragment() {

    companion object {
        /**
         * The device record and position are set as plain fields before the fragment is attached,
         * and also kept in the arguments, so a recreated page gets devicesBean back before
         * onCreateView runs initData and initView.
         */
        fun getInstance(devicesBean: DeviceEntityV4.DataBean.DevicesBean,  pos: Int): ScenePanelFragment {
            val fragment = ScenePanelFragment()
            fragment.devicesBean = devicesBean
            fragment.pos = pos
            fragment.arguments = Bundle().apply {
                putInt("pos", pos)
                putSerializable("devicesBean", devicesBean)
            }
            return fragment
        }
    }

    private lateinit var dataBinding: FragmentScenePanelBinding
    private var devicesBean: DeviceEntityV4.DataBean.DevicesBean? = null
    private var loadingDialog: LoadingDialog? = null
    private var pos = 0

    private val adapter by lazy { ScenePanelKeyListAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            pos = it.getInt("pos", pos)
            if (devicesBean == null) {
                devicesBean =
                        it.getSerializable("devicesBean") as DeviceEntityV4.DataBean.DevicesBean?
            }
        }
        // Registration lives from onCreate to onDestroy, so panel events keep arriving while the
        // view is destroyed but the fragment is not, and updateKey then only touches the adapter.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus calls onEventMainThread on the main thread, so the adapter can be updated here
     * directly; events whose device id differs from this panel's id are dropped.
     */
    fun onEventMainThread(event: YblPanelControlEvent) {
        val msg = event.msg
        LogUtils.e("nettyUtil", "YblPanelFragment: " + msg + msg.length)
        val yblEntity = JSON.parseObject(msg, YblEntity::class.java)
        val deviceId = yblEntity.getDeviceId()
        if (devicesBean?.id == deviceId) {
            // The key number in the event is one-based, so for example key "2" makes the second
            // cell the highlighted one.
            updateKey(yblEntity.getKey().toInt())
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Data requests start before the views are set up, but both use the same lazily created
        // adapter, so replies that arrive later still land in the list shown here.
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_scene_panel, container, false)
        initData()
        initView()
        return dataBinding.root
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initData() {
        queryStudyValue()
        queryDeviceLastInfo()
    }

    private fun initView() {
        // Picks the panel picture from the key count, with a missing count treated as one key; a
        // six-key panel whose version is "2" gets its own picture.
        dataBinding.flPanelLayout.background = ContextCompat.getDrawable(requireContext(), when (devicesBean?.deviceCount ?: 1) {
            1 -> R.drawable.pic_control_scene
            2 -> R.drawable.pic_control_scene2
            3 -> R.drawable.pic_control_scene3
            4 -> R.drawable.pic_control_scene4_485
            6 -> {
                var backgroundRes = R.drawable.pic_control_scene6
                if ((devicesBean?.version ?: "") == "2") {
                    backgroundRes = R.mipmap.pic_control_scene6_new
                }
                backgroundRes
            }
            else -> R.drawable.pic_control_scene
        })
        dataBinding.tvDeviceCollect.setDevicesBean(devicesBean)
        dataBinding.tvAiState.text = AddressNameUtil.getAiNameAndState(devicesBean?.ziId)
        dataBinding.tvPanelPosition.text = AddressNameUtil.getAddressName(devicesBean?.addressId)
        dataBinding.titleView.run {
            setHead(devicesBean?.deviceName)
            clearBackGroud()
            setHeadFuntion(R.drawable.icon_device_more)
            setTitleListener(object : OnTitleItemClickListener {
                override fun onBack() {
                    finish()
                }

                override fun onFunction() {
                    showMenuDialog()
                }

                override fun onFunctionText() {}
            })
        }
        dataBinding.rvPanelKeyList.run {
            adapter = this@ScenePanelFragment.adapter
            // Panels with fewer than four keys use one column per key
            val deviceCount = devicesBean?.deviceCount ?: 0
            // Four keys give a 2x2 grid, a six-key panel of version "2" gets two columns (three
            // rows), and any other count, including an older six-key panel, gets three columns.
            layoutManager = GridLayoutManager(this@ScenePanelFragment.context, when {
                deviceCount < 4 -> deviceCount.coerceAtLeast(1)
                deviceCount == 4 -> 2
                deviceCount == 6 && (devicesBean?.version ?: "") == "2" -> 2
                else -> 3
            })
        }
        // A disabled key opens the detail screen instead of sending a command, and an enabled key
        // is turned from its zero-based adapter position into a one-based key number.
        adapter.onItemClickCallback { dataBean, position ->
            run {
                if (dataBean.isDisabled) {
                    toYbtolPanelDetailActivity()
                }else {
                    subsetControl(position + 1)
                }
            }
        }
    }

    private fun showMenuDialog() {
        // The number passed back names the chosen menu entry: 1 asks for delete confirmation, 3
        // opens the detail screen, 5 renames, 2 opens room change and 7 opens aliases.
        DeviceBottomDialog(context) {
            when (it) {
                1 -> {
                    val dialog = ConfirmDialog(context) {
                        if (1 == it) {
                            subsetDelete()
                        }
                    }
                    dialog.setContent(R.string.sure_delete_device)
                    dialog.setCancleBtn(R.string.cancel)
                    dialog.setSureBtn(R.string.sure)
                    dialog.setCancelable(false)
                    dialog.show()
                }
                3 -> {
                    toYbtolPanelDetailActivity()
                }
                5 -> {
                    // Renaming is refused for a virtual home with a toast before any dialog opens.
                    if (AddressNameUtil.isVirtual(devicesBean?.ziId)) {
                        ToastUtil.show("虚拟家庭不支持该操作")
                        return@DeviceBottomDialog
                    }
                    val dialog = ConfirmNameDialog(context) { type, name ->
                        if (1 == type) {
                            // Names that are empty after trimming spaces and control characters
                            // are ignored, so no modify request goes out for them.
                            if (!TextUtils.isEmpty(name.trim { it <= ' ' })) {
                                subsetModify(name)
                            }
                        }
                    }
                    dialog.setMaxEms(12)
                    // The current title is offered as the starting text, which stays current
                    // because a successful rename updates the title.
                    dialog.setOldName(dataBinding.titleView.getHead())
                    dialog.setContent("修改设备名称")
                    dialog.setCancleBtn(R.string.cancel)
                    dialog.setSureBtn(R.string.sure)
                    dialog.setCancelable(false)
                    dialog.show()
                }
                2 -> {
                    val intent = Intent(activity, ModifyRoomActivity::class.java)
                    intent.putExtra("addressId", devicesBean?.addressId)
                    intent.putExtra("deviceId", devicesBean?.id)
                    intent.putExtra("id", devicesBean?.id)
                    intent.putExtra("ziId", devicesBean?.ziId)
                    intent.putExtra("deviceAddress", devicesBean!!.addressId)
                    intent.putExtra("panelType", devicesBean?.deviceCount)
                    intent.putExtra("deviceModel", devicesBean?.deviceModel)
                    // Code 1009 is not handled in onActivityResult, so returning from the room
                    // screen does not reload anything here.
                    startActivityForResult(intent, 1009)
                }
                7 -> {
                    val intent = Intent(context, DeviceOtherNameActivity::class.java)
                    intent.putExtra("ziId", devicesBean?.ziId)
                    intent.putExtra("deviceType", devicesBean?.deviceType)
                    intent.putExtra("deviceModel", devicesBean?.deviceModel)
                    intent.putExtra("addressId", devicesBean?.addressId)
                    intent.putExtra("deviceId", devicesBean?.id)
                    startActivity(intent)
                }
            }
        }.run {
            setContent()
            setOtherNameGone()
            setTop("修改情景面板信息")
            setSureBtnTxt("删除情景面板"  )
            setLearn()
            setCancelable(false)
            val dialogWindow = window
            // The dialog is pinned to the bottom and stretched to full width by rewriting its
            // window attributes before it is shown.
            dialogWindow!!.setGravity(Gravity.BOTTOM)
            val lp = dialogWindow.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            dialogWindow.attributes = lp
            show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the detail screen, opened with code 1002, makes the key list reload, since keys may
        // have changed there.
        if (requestCode == 1002) {
            queryStudyValue()
        }
    }

    private fun toYbtolPanelDetailActivity() {
        val intent = Intent(context, YblPanelDetailActivity::class.java)
        intent.putExtra("id", devicesBean?.id)
        intent.putExtra("ziId", devicesBean?.ziId)
        intent.putExtra("deviceAddress", devicesBean?.addressId)
        intent.putExtra("panelType", devicesBean?.deviceCount)
        intent.putExtra("deviceModel", devicesBean?.deviceModel)
        // The "from" extra tells the detail screen which caller opened it.
        intent.putExtra("from", "YblPanelFragment")
        startActivityForResult(intent, 1002)
    }

    /**
     * 获取按键状态
     */
    private fun queryStudyValue() {
        val netWorkUtil = NetWorkUtil.instans()
        val map = HashMap<String, Any?>()
        map["deviceId"] = devicesBean?.id
        map["deviceModel"] = devicesBean?.deviceModel
        map["deviceType"] = "018"
        map["ziId"] = devicesBean?.ziId
        // On a reply with flag 1 the adapter gets the key list together with the panel version,
        // with a missing version passed as an empty string; failures are ignored and leave the
        // grid as it was.
        netWorkUtil.requestGetByAsy("subset/getControlKeys?", map, object : NetWorkUtil.ReqCallBack {
            override fun onSuccess(respone: String) {
                val key5Entity = JSON.parseObject(respone, Key5Entity::class.java)
                if (1 == key5Entity.flag) {
                    adapter.setData(key5Entity.data, devicesBean?.version ?: "")
                }
            }

            override fun onFail(message: String) {}
        })
    }

    /**
     * 查询上一次操作
     */
    private fun queryDeviceLastInfo() {
        val netWorkUtil = NetWorkUtil.instans()
        val map = HashMap<String, Any?>()
        map["deviceId"] = devicesBean?.id
        map["deviceType"] = "018"
        map["deviceModel"] = devicesBean?.deviceModel
        map["ziId"] = devicesBean?.ziId
        netWorkUtil.requestGetByAsy("subset/getLastStatus?", map, object : NetWorkUtil.ReqCallBack {
            override fun onSuccess(respone: String) {
                val deviceStateEntity = JSON.parseObject(respone, DeviceStateEntity::class.java)
                if (1 == deviceStateEntity.flag) {
                    // openFlag holds the last pressed key number; zero is skipped because
                    // updateKey(0) would set lastClickPos to -1.
                    val i = deviceStateEntity.data.openFlag.toInt()
                    if (i == 0) {
                        return
                    }
                    updateKey(i)
                }
            }

            override fun onFail(message: String) {}
        })
    }

    private fun subsetControl(i: Int) {
        // One loading dialog is created and reused for every tap, and it is shown only if it is
        // not already visible.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
        }
        if (!loadingDialog!!.isShowing) {
            loadingDialog!!.show()
        }
        ShakeUtil.setShake()
        val netWorkUtil = NetWorkUtil.instans()
        val map = HashMap<String, Any?>()
        map["deviceId"] = devicesBean?.id
        map["deviceModel"] = devicesBean?.deviceModel
        map["deviceType"] = "018"
        map["ziId"] = devicesBean?.ziId
        // The key number becomes the operation name, so tapping the third cell (position 2) sends
        // "key3".
        map["oper"] = "key$i"
        map["isVirtual"] = devicesBean?.isVirtual
        netWorkUtil.requestPostByAsyBody("subset/control?", map, "{}", object : NetWorkUtil.ReqCallBack {
            override fun onSuccess(respone: String) {
                LogUtils.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone)
                // The dialog is closed before the reply is parsed, so it closes even when the flag
                // is not 1.
                loadingDialog!!.dismiss()
                val simpleEntty = JSON.parseObject(respone, SimpleEntty::class.java)
                if (1 == simpleEntty.flag) {
                    // The highlight moves only when the server accepts the command.
                    updateKey(i)
                }
            }

            override fun onFail(message: String) {
                loadingDialog?.dismiss()
                ToastUtil.show(message)
            }
        })
    }

    private fun updateKey(i: Int) {
        // Both the previously lit cell and the new one are refreshed. For example, with
        // lastClickPos 0 and i = 3, lastClickPos becomes 2 and cells 0 and 2 are redrawn; a
        // repeated key refreshes the same cell twice.
        val pos = adapter.lastClickPos
        adapter.lastClickPos = i.plus(-1)
        adapter.notifyItemChanged(pos)
        adapter.notifyItemChanged(adapter.lastClickPos)
    }

    private fun subsetDelete() {
        val netWorkUtil = NetWorkUtil.instans()
        val map = HashMap<String, Any?>()
        map["deviceId"] = devicesBean?.id
        map["deviceModel"] = devicesBean?.deviceModel
        map["deviceType"] = devicesBean?.deviceType
        map["ziId"] = devicesBean?.ziId
        // A reply with flag 1 shows the delete toast and closes the screen after 1000 ms.
        netWorkUtil.requestPostByAsyBody("subset/delete?", map, "{}", object : NetWorkUtil.ReqCallBack {
            override fun onSuccess(respone: String) {
                LogUtils.i("subsetDelete", "ShareDeviceActivity onSuccess()" + respone)
                val simpleEntty = JSON.parseObject(respone, SimpleEntty::class.java)
                if (1 == simpleEntty.flag) {
                    ToastUtil.show("删除成功")
                    delayFinish(1000)
                }
            }

            override fun onFail(message: String) {}
        })
    }

    private fun subsetModify(s: String) {
        val netWorkUtil = NetWorkUtil.instans()
        val map = HashMap<String, Any?>()
        map["deviceId"] = devicesBean?.id
        map["deviceModel"] = devicesBean?.deviceModel
        map["deviceType"] = devicesBean?.deviceType
        map["ziId"] = devicesBean?.ziId
        // The name is only sent when it is non-empty, and the caller has already required a
        // non-blank trimmed name.
        if (!TextUtils.isEmpty(s)) {
            map["name"] = s
        }
        netWorkUtil.requestPostByAsyBody("subset/modify?", map, "{}", object : NetWorkUtil.ReqCallBack {
            override fun onSuccess(respone: String) {
                LogUtils.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone)
                val baseVersion5Entity = JSON.parseObject(respone, BaseVersion5Entity::class.java)
                if (1 == baseVersion5Entity.flag) {
                    // The new name is written to the device record and to the title, so the next
                    // rename dialog offers it as the old name.
                    devicesBean!!.deviceName = s
                    dataBinding.titleView.setHead(s)
                }
            }

            override fun onFail(message: String) {}
        })
    }
}
