/*
 * Shows the detail screen for one sofa device and sends its commands to the server. The device
 * bean comes from the fragment arguments, or from the host activity when the arguments lack it.
 * That bean feeds the title, the position and state fields bound into the layout, and every
 * request. Seven bound buttons each post one operation string to subset/control. The title's
 * function icon opens a bottom menu that leads to delete, rename, move or alias. A rename updates
 * the title when the server replies. A move comes back through onActivityResult, which updates the
 * bound position field.
 */
package com.mivoria.z1.version4.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableField
import com.alibaba.fastjson.JSON
import com.mivoria.z1.R
import com.mivoria.z1.database.entity.SimpleEntty
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4.DataBean.DevicesBean
import com.mivoria.z1.databinding.FragmentSofaDeviceDetailBinding
import com.mivoria.z1.exts.getCompatColor
import com.mivoria.z1.fragment.BaseFragment
import com.mivoria.z1.listener.OnTitleItemClickListener
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog
import com.mivoria.z1.mine.aboutversion.customview.DeviceBottomDialog
import com.mivoria.z1.net.NetWorkUtil
import com.mivoria.z1.net.NetWorkUtil.ReqCallBack
import com.mivoria.z1.utils.AddressNameUtil
import com.mivoria.z1.utils.ToastUtil
import com.mivoria.z1.utils.VirtualHouseUtils
import com.mivoria.z1.version5.DeviceControlByRoomActivity
import com.mivoria.z1.version5.DeviceOtherNameActivity
import com.mivoria.z1.version5.ModifyRoomActivity
import com.mivoria.z1.view.loading.LoadingDialog
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SofaDeviceFragment : BaseFragment() {
    private lateinit var binding: FragmentSofaDeviceDetailBinding
    /**
     * Stays null when neither the arguments nor the host supply a bean; every request then sends
     * null ids.
     */
    private var deviceBean: DevicesBean? = null
    /**
     * Created on first use in showLoadingDialog and shared by the delete and control requests;
     * subsetModify never shows it.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Index used to ask the host activity for a bean when the arguments carry none.
     */
    private var curPos = 0
    /**
     * Observable fields are handed to the binding, so calling set on them updates the bound views
     * without touching the views directly.
     */
    private val devicePosition = ObservableField<String>()
    private val aiState = ObservableField<String>()

    companion object {
        // Puts the bean and index in the arguments bundle, which the framework restores if the
        // fragment is recreated.
        fun getInstance(deviceBean: DevicesBean, curPos: Int): SofaDeviceFragment {
            val lightFragment = SofaDeviceFragment()
            val bundle = Bundle()
            bundle.putSerializable("deviceBean", deviceBean)
            bundle.putInt("curPos", curPos)
            lightFragment.arguments = bundle
            return lightFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Uses attachToRoot false because the fragment manager attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sofa_device_detail, container, false)
        // Must run after binding is assigned, because initView writes into it.
        initView()
        return binding.root
    }

    private fun initView() {
        var bean: Serializable? = arguments?.getSerializable("deviceBean")
        curPos = arguments?.getInt("curPos") ?: 0
        // For example, with no bean in the arguments, a DeviceControlByRoomActivity host and
        // curPos 2, the bean becomes getDeviceBean(2).
        if (bean == null && activity is DeviceControlByRoomActivity) {
            bean = (activity as DeviceControlByRoomActivity).getDeviceBean(curPos)
        }
        if (bean != null) deviceBean = bean as DevicesBean?
        binding.tvDeviceCollect.setDevicesBean(deviceBean)
        // Falls back to a fixed title when the bean or its name is null.
        binding.titleSafeDetail.setHead(deviceBean?.deviceName ?: "智能沙发")
        // Uses the themed color only while attached; otherwise it uses plain black.
        binding.titleSafeDetail.setHeadColor(if (context != null) requireContext().getCompatColor(R.color.black) else Color.BLACK)
        binding.titleSafeDetail.setBackFuntion(R.drawable.icon_nav_back_black)
        binding.titleSafeDetail.setHeadFuntion(R.drawable.icon_device_more)
        binding.titleSafeDetail.setTitleListener(object : OnTitleItemClickListener {
            override fun onBack() {
                if (activity != null) activity!!.finish()
            }

            override fun onFunctionText() {}
            override fun onFunction() {
                showMenuDialog()
            }
        })
        binding.devicePosition = devicePosition
        binding.aiState = aiState
        // Each button maps to one operation string, sent unchanged as the oper parameter.
        binding.clickWork = { controlSofa("office") }
        binding.clickRead = { controlSofa("read") }
        binding.clickEntertainment = { controlSofa("movie") }
        binding.clickArder = { controlSofa("relaxation") }
        binding.clickRest = { controlSofa("rest") }
        binding.clickOpen = { controlSofa("power") }
        binding.clickClose = { controlSofa("poweroff") }
        // A null bean passes a null addressId to the lookup.
        devicePosition.set(AddressNameUtil.getAddressName(if (deviceBean != null) deviceBean!!.addressId else null))

        aiState.set(AddressNameUtil.getAiNameAndState(if (deviceBean != null) deviceBean!!.ziId else null))
    }

    private fun showMenuDialog() {
        // The dialog reports a type code: 1 deletes, 3 moves, 5 renames, 7 sets an alias; any
        // other code does nothing.
        val dialog: DeviceBottomDialog = DeviceBottomDialog(context) { type: Int ->
            when (type) {
                1 -> deleteDeviceControl() // 删除设备
                3 -> modifyDevicePosition() // 修改位置
                5 -> modifyDeviceName() // 修改名称
                7 -> modifyDeviceAlias() // 修改别名
            } }.setTop("修改设备位置").setContent().setSureBtnTxt("删除智能沙发").setLearn()
        // Places the dialog at the bottom of the screen and stretches it to full width before
        // showing it.
        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = lp
        dialog.show()
    }

    /**
     * 修改设备别名
     */
    private fun modifyDeviceAlias() {
        // Started without a result, so alias changes made there never refresh this screen.
        val intent = Intent(context, DeviceOtherNameActivity::class.java)
        intent.putExtra("lightType", deviceBean?.lightType)
        intent.putExtra("ziId", deviceBean?.ziId)
        intent.putExtra("deviceType", deviceBean?.deviceType)
        intent.putExtra("deviceModel", deviceBean?.deviceModel)
        intent.putExtra("addressId", deviceBean?.addressId)
        intent.putExtra("deviceId", deviceBean?.deviceId)
        startActivity(intent)
    }

    /**
     * 修改设备名称
     */
    private fun modifyDeviceName() {
        // Virtual devices cannot be renamed; the user only gets the tips.
        if (AddressNameUtil.isVirtual(deviceBean?.ziId)) {
            VirtualHouseUtils.showTips()
            return
        }
        val dialog: ConfirmNameDialog = ConfirmNameDialog(context) { type, positionName ->
            when (type) {
                1 -> {
                    // The trim predicate drops spaces and control characters, so a blank name
                    // closes the dialog without a request.
                    if (positionName.trim { it <= ' ' }.isEmpty()) return@ConfirmNameDialog
                    subsetModify(positionName)
                }
            }
        }
        dialog.setMaxEms(12)
        // Prefills the dialog with the name currently shown in the title.
        dialog.setOldName(binding.titleSafeDetail.getHead())
        dialog.setContent("修改设备名称")
        dialog.setCancleBtn(R.string.cancel)
        dialog.setSureBtn(R.string.sure)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * 更改设备位置
     */
    private fun modifyDevicePosition() {
        val intent = Intent(activity, ModifyRoomActivity::class.java)
        intent.putExtra("ziId", deviceBean?.ziId)
        intent.putExtra("deviceType", deviceBean?.deviceType)
        intent.putExtra("deviceModel", deviceBean?.deviceModel)
        intent.putExtra("addressId", deviceBean?.addressId)
        intent.putExtra("deviceId", deviceBean?.deviceId)
        // Request code 1009 is the one onActivityResult checks for the new position.
        startActivityForResult(intent, 1009)
    }

    /**
     * 删除设备
     */
    private fun deleteDeviceControl() {
        // The same virtual-device guard as for renaming blocks deletion.
        if (AddressNameUtil.isVirtual(deviceBean?.ziId)) {
            VirtualHouseUtils.showTips()
            return
        }
        val dialog = ConfirmDialog(context) { type: Int ->
            when (type) {
                // Only the confirm code 1 deletes; cancel does nothing.
                1 -> subsetDelete()
            }
        }
        dialog.setContent(R.string.sure_delete_device)
        dialog.setCancleBtn(R.string.cancel)
        dialog.setSureBtn(R.string.sure)
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun subsetDelete() {
        showLoadingDialog()
        val requstUrl = "subset/delete?"
        val params: MutableMap<String, Any?> = HashMap()
        params["deviceId"] = deviceBean?.deviceId
        params["deviceModel"] = deviceBean?.deviceModel
        // Sends a fixed device type here instead of the bean's own deviceType.
        params["deviceType"] = "058"
        params["ziId"] = deviceBean?.ziId
        NetWorkUtil.instans().requestPostByAsyBody(requstUrl, params, "{}", object : ReqCallBack {
            override fun onSuccess(respone: String) {
                // The loader is dismissed before parsing, so it closes whatever the flag turns out
                // to be.
                if (loadingDialog != null && loadingDialog!!.isShowing) if (loadingDialog != null) loadingDialog!!.dismiss()
                val entry = JSON.parseObject(respone, SimpleEntty::class.java)
                // Any flag other than 1 ends silently, with no toast.
                if (1 == entry.flag) {
                    ToastUtil.show(R.string.Delete_successful)
                    // The host is notified inside a coroutine on the Default dispatcher, and
                    // activity is read there, after the callback has returned.
                    GlobalScope.launch(Dispatchers.Default) {
                        if (activity is DeviceControlByRoomActivity) {
                            (activity as DeviceControlByRoomActivity).subsetDeleteOnSuccess(this@SofaDeviceFragment)
                        }
                    }
                }
            }

            override fun onFail(message: String) {
                if (loadingDialog != null && loadingDialog!!.isShowing) if (loadingDialog != null) loadingDialog!!.dismiss()
                ToastUtil.show(message)
            }
        })
    }

    /**
     * Shows the loader, then posts one operation for the current device.
     */
    private fun controlSofa(control: String) {
        showLoadingDialog()
        val requstUrl = "subset/control?"
        val params: MutableMap<String, Any?> = HashMap()
        params["deviceId"] = deviceBean?.deviceId
        params["deviceModel"] = deviceBean?.deviceModel
        params["deviceType"] = deviceBean?.deviceType
        params["oper"] = control
        params["ziId"] = deviceBean?.ziId
        // Both flags go to the server as boolean values along with the operation.
        params["sync"] = true
        params["waitReturn"] = true
        NetWorkUtil.instans().requestPostByAsyBody(requstUrl, params, "{}", object : ReqCallBack {
            override fun onSuccess(respone: String) {
                // The reply body is not parsed, so a rejected command only closes the loader.
                if (loadingDialog != null && loadingDialog!!.isShowing) if (loadingDialog != null) loadingDialog!!.dismiss()
            }

            override fun onFail(message: String) {
                if (loadingDialog != null && loadingDialog!!.isShowing) if (loadingDialog != null) loadingDialog!!.dismiss()
                ToastUtil.show(message)
            }
        })
    }

    /**
     * Sends the new name without a loader and updates the title only when the server's flag is 1.
     */
    private fun subsetModify(name: String) {
        val util = NetWorkUtil.instans()
        val params: MutableMap<String, Any?> = HashMap()
        params["deviceId"] = deviceBean?.deviceId
        params["deviceModel"] = deviceBean?.deviceModel
        params["deviceType"] = deviceBean?.deviceType
        params["ziId"] = deviceBean?.ziId
        // An empty name is left out of the parameters; the dialog path has already dropped blank
        // names.
        if (!TextUtils.isEmpty(name)) {
            params["name"] = name
        }
        util!!.requestPostByAsyBody("subset/modify?", params, "{}", object : NetWorkUtil.ReqCallBack {
            override fun onSuccess(s: String) {
                val entry = JSON.parseObject(s, BaseVersion5Entity::class.java)
                if (1 == entry.flag) {
                    // Keeps the in-memory bean in step with the new title.
                    if (deviceBean != null) deviceBean!!.deviceName = name
                    binding.titleSafeDetail.setHead(name)
                } else {
                    ToastUtil.show(entry.msg)
                }
            }

            override fun onFail(s: String) {
                ToastUtil.show(s)
            }
        })
    }

    /**
     * Builds the dialog once with the current context and shows the same instance on later calls.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
        }
        if (loadingDialog != null) loadingDialog!!.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; any reply to 1009 that carries data is read.
        if (requestCode == 1009 && data != null) {
            // The new position is whatever the extra's toString gives.
            if (data.extras?.get("devicePosition") != null) {
                devicePosition.set(data.extras?.get("devicePosition").toString())
            }
        }
    }

}
