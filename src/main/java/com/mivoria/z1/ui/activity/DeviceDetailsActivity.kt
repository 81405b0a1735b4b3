/*
 * Shows the list of devices returned for one device. On creation the activity inflates a
 * data-bound layout, sets up the title bar and the list, and then sends one asynchronous GET to
 * "subset/light/default/listMultiway?" with four identifiers read from the launching intent. The
 * response JSON is parsed into DefaultListmultiwayEntity, and its data list is handed to the
 * nested adapter, which replaces its rows and redraws. Each row is bound by a large switch on the
 * row's deviceType code. Some codes refine the choice by subType, by deviceModel, or by the
 * AppIdUtil app checks, and the result is an icon and usually a label. The lazily created adapter
 * is the single object shared by the view and the network callback.
 */
package com.mivoria.z1.ui.activity

import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.mivoria.z1.R
import com.mivoria.z1.activity.BaseActivity
import com.mivoria.z1.database.entity.DefaultListmultiwayEntity
import com.mivoria.z1.databinding.ActivityDeviceDetailsBinding
import com.mivoria.z1.exts.onSingleClick
import com.mivoria.z1.net.Constans
import com.mivoria.z1.net.NetWorkUtil
import com.mivoria.z1.utils.AddressNameUtil
import com.mivoria.z1.utils.AppIdUtil

/**
 * Screen that loads one request's worth of device rows and displays them read-only; the only
 * interaction is the back control in the title bar.
 */
class DeviceDetailsActivity: BaseActivity() {
    /**
     * Assigned in onCreate before anything else reads it; because it is lateinit, touching it
     * before that throws.
     */
    private lateinit var binding: ActivityDeviceDetailsBinding
    /**
     * Built on first access, which happens in initView. The same instance later receives the
     * response, so the adapter attached to the list and the one the callback fills are one object.
     */
    private val adapter by lazy { DeviceListAdapter() }
    /**
     * The order is to inflate and set the content, then wire the title bar and adapter, then start
     * loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with a null parent and attachToParent false; the root is attached to the window
        // only by setContentView below.
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(this@DeviceDetailsActivity),
            R.layout.activity_device_details,
            null,
            false
        )
        // Uses the binding's root as the content, so the views reached through binding are the
        // ones on screen.
        setContentView(binding.root)
        // Attaches the adapter before the request is sent, so rows appear as soon as setData runs.
        initView()
        initData()
    }

    /**
     * Loading is a single request, made once per onCreate, with no paging or retry here.
     */
    private fun initData() {
        requestDeviceList()
    }

    /**
     * Builds the query parameters from intent extras and fetches asynchronously; results reach the
     * list only through the callback below.
     */
    private fun requestDeviceList() {
        // The map keys are the parameter names sent to the endpoint: deviceId, deviceModel,
        // deviceType and ziId. Each value is read from the intent extra of the same name.
        val map=HashMap<String,String>()
        map["deviceId"]=intent.getStringExtra("deviceId")
        map["deviceModel"]=intent.getStringExtra("deviceModel")
        map["deviceType"]=intent.getStringExtra("deviceType")
        map["ziId"]=intent.getStringExtra("ziId")
        // The path already ends with a question mark. How the map is turned into query text is
        // decided inside NetWorkUtil.
        NetWorkUtil.instans().requestGetByAsy(
           "subset/light/default/listMultiway?", map,
            object : NetWorkUtil.ReqCallBack {
                // Receives the raw response body as text; it is logged, parsed, and its list
                // pushed to the adapter.
                override fun onSuccess(msg: String) {
                    // Logs the whole response body at debug level.
                    Log.d("打印", "onSuccess: $msg")
                    // fastjson fills DefaultListmultiwayEntity from the JSON by field name; its
                    // data field is the list of rows shown.
                    val entity = JSONObject.parseObject(msg, DefaultListmultiwayEntity::class.java)
                    // Replaces whatever the adapter held and triggers a full redraw of the list.
                    adapter.setData(entity.data)
                }
                override fun onFail(msg: String) {
                }
            })

    }

    /**
     * Sets the title text, makes the back control close the screen, and attaches the list adapter.
     */
    private fun initView() {
        binding.titleView.setHead("设备详细信息")
        // backView is nullable; the safe call skips wiring the listener when the title view has
        // none.
        binding.titleView.backView?.onSingleClick { finish() }
        // Reading adapter here is what creates the lazy instance.
        binding.deviceList.setAdapter(adapter)
    }

    override fun callBackUiThread(msg: Message?) {
    }

        /**
         * Holds the fetched rows. Each row shows its 1-based position, the address name, a type
         * label and an icon chosen from the row's codes.
         */
        private class DeviceListAdapter : RecyclerView.Adapter<DeviceListAdapter.ViewHolder>() {

            /**
             * Keeps no view references; onBindViewHolder looks each child view up by id on every
             * bind.
             */
            class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

            /**
             * Stays null until setData is called; getItemCount reports 0 while null, so no row is
             * bound before data arrives.
             */
            private var data: List<DefaultListmultiwayEntity.Data>? = null

            /**
             * Inflates item_device_details against the parent for layout params without attaching
             * it, which RecyclerView does itself.
             */
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_device_details, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                // position is always below getItemCount, which equals the size of data once data
                // is set, so the index is in range here.
                val detailsData = data!![position]
                holder.itemView.findViewById<ImageView>(R.id.icon).setImageDrawable(null)
                // Shows the row number counting from 1. For example, position 0 shows "1" and
                // position 4 shows "5".
                holder.itemView.findViewById<TextView>(R.id.tv_position).text = "${position + 1}"
                val chilDeviceType = holder.itemView.findViewById<TextView>(R.id.tv_child_device)
                val chilDevicePosition =
                    holder.itemView.findViewById<TextView>(R.id.tv_child_device_position)
                // Every row gets its address label from AddressNameUtil using addressId, whatever
                // its device type.
                chilDevicePosition.text = AddressNameUtil.getAddressName(detailsData.addressId)
                chilDeviceType.text = ""
                // Matches the deviceType code by exact string equality, so "3" would not match
                // "003". Each branch sets the icon, and most also set the type label. A code with
                // no branch leaves both views unchanged by this switch.
                when (detailsData.deviceType) {
                    "003" -> {
                        // Some branches take icons from Constans.Img by index. What each index
                        // holds is defined in Constans, not here.
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(Constans.Img[2])
                        chilDeviceType.setText(R.string.fan)

                    }
                    "004" -> {
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(Constans.Img[0])
                        chilDeviceType.setText(R.string.tv)
                    }

                    //空调
                    "001" -> {
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(Constans.Img[1])
                        chilDeviceType.setText(R.string.air)
                    }

                    "019" -> {
                        // "019" uses the device's own name from the response as its label, as
                        // "047" and "053" do below.
                        chilDeviceType.text = detailsData.deviceName
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(R.drawable.icon_airer)
                    }

                    "005" -> {
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(Constans.Img[3])
                        chilDeviceType.setText(R.string.sweep)
                    }
                    "006" -> {//机顶盒
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(R.drawable.icon_set_top_box)
                        // "006" uses a fixed literal label instead of a string resource.
                        chilDeviceType.text = "机顶盒"
                    }
                    "008" -> {
                        // For "008", when AppIdUtil.isWork() is true every subtype shows the
                        // generic light label and icon. The return ends the bind at once and skips
                        // the subType switch below.
                        if (AppIdUtil.isWork()){
                            chilDeviceType.setText(R.string.light)
                            holder.itemView.findViewById<ImageView>(R.id.icon)
                                .setImageResource(R.drawable.icon_light)
                            return
                        }
                        // Otherwise subType "0" to "7" each pick a light variant label and icon.
                        // Any other value takes the else case, which matches what the isWork
                        // shortcut shows.
                        when (detailsData.subType) {
                            "0" -> {
                                chilDeviceType.setText(R.string.light)
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.icon_light)
                            }
                            "1" -> {
                                chilDeviceType.setText(R.string.tong_deng)
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.icon_tubelamp)
                            }
                            "2" -> {
                                chilDeviceType.setText(R.string.deng_dai)
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.icon_lightbelt)
                            }
                            "3" -> {
                                chilDeviceType.setText(R.string.she_deng)
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.icon_lamp)
                            }
                            "4" -> {
                                chilDeviceType.setText(R.string.bi_deng)
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.icon_walllamp)
                            }
                            "5" -> {
                                chilDeviceType.setText(R.string.diao_deng)
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.icon_chandelier)

                            }
                            "6" -> {//廊道灯
                                chilDeviceType.setText(R.string.lang_deng)
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.icon_porchlamp)
                            }

                            "7" -> {//风机
                                chilDeviceType.setText(R.string.paiqi_shan)
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.icon_exhaust)


                            }else -> {
                                chilDeviceType.setText(R.string.light)
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.icon_light)
                            }
                        }
                    }
                    //窗帘
                    "009" -> {
                        // "009" has the same isWork shortcut: the curtain label and icon for all
                        // subtypes, ending the bind early.
                        if (AppIdUtil.isWork()){
                            chilDeviceType.setText(R.string.curtains)
                            holder.itemView.findViewById<ImageView>(R.id.icon)
                                .setImageResource(R.drawable.icon_curtains)
                            return
                        }
                        // Kotlin == compares string content, so only subType "1" selects the gauze
                        // icon and literal label. A null or any other subtype falls to the curtain
                        // case.
                        if (detailsData.subType == "1"){
                            chilDeviceType.text = "纱帘"
                            holder.itemView.findViewById<ImageView>(R.id.icon)
                                .setImageResource(R.drawable.icon_gauze)
                        }else{
                            chilDeviceType.setText(R.string.curtains)
                            holder.itemView.findViewById<ImageView>(R.id.icon)
                                .setImageResource(R.drawable.icon_curtains)
                        }
                    }
                    "010" -> {
                        // "010" shortcut: under isWork every socket row shows the socket label and
                        // icon_chazuo, and the bind ends here.
                        if (AppIdUtil.isWork()){
                            chilDeviceType.setText(R.string.chazuo)
                            holder.itemView.findViewById<ImageView>(R.id.icon)
                                .setImageResource(R.drawable.icon_chazuo)
                            return
                        }
                        // This is a two-level choice. subType picks the label, and for subType "0"
                        // deviceModel then picks the icon. For example, subType "0" with
                        // deviceModel "4" gives the socket label with the wifi socket icon, while
                        // deviceModel "3" has no case and gets icon_chazuo.
                        when(detailsData.subType){
                            "0" -> {
                                chilDeviceType.setText(R.string.chazuo)
                                when(detailsData.deviceModel){
                                    "0" -> {
                                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_device_plug_t1)
                                    }
                                    "1" -> {
                                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_device_wallsocket_t2)
                                    }
                                    "2" -> {
                                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_device_plug_t4)
                                    }
                                    "4" -> {
                                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_device_wifi_socket)
                                    }
                                    else -> {
                                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_chazuo)
                                    }
                                }
                            }
                            "1" -> {
                                chilDeviceType.setText(R.string.tai_deng)
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_desklamp)
                            }
                            "2" -> {
                                chilDeviceType.setText(R.string.chu_dian)
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_kitchenpower)

                            }
                            "3" -> {
                                chilDeviceType.setText(R.string.bi_cha)
                                // subType "3" always shows the bi_cha label; only the icon depends
                                // on AppIdUtil.isZhiKong().
                                if (AppIdUtil.isZhiKong()){
                                    holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_device_wallsocket_t2)
                                }else{
                                    holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_wallsocket)
                                }
                            }
                            "4" -> {
                                chilDeviceType.setText(R.string.reshui_hu)
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_kettle)
                            }
                            "5" -> {
                                chilDeviceType.setText(R.string.qunuan_qi)
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_heater)
                            }
                            "6" -> {//电文香
                                chilDeviceType.setText(R.string.dianwen_xiang)
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.pic_dwx_open_close)
                            }
                            "7" -> {
                                // subType "7" sets a literal label and the sterilizing lamp icon.
                                chilDeviceType.text="紫外消毒灯"
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_sterilizing_lamp)
                            }
                            else -> {
                                // An unknown subtype repeats the subType "0" handling, so it
                                // renders like a plain socket picked by deviceModel.
                                chilDeviceType.setText(R.string.chazuo)
                                when(detailsData.deviceModel){
                                    "0" -> {
                                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_device_plug_t1)
                                    }
                                    "1" -> {
                                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_device_wallsocket_t2)
                                    }
                                    "2" -> {
                                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_device_plug_t4)
                                    }
                                    "4" -> {
                                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_device_wifi_socket)
                                    }
                                    else -> {
                                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_chazuo)
                                    }
                                }
                            }
                        }
                    }

                    //窗户开关
                    "021" -> {
                        // "021" has a fixed icon and a literal label.
                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_window_opener)
                        chilDeviceType.text = "开窗器"
                    }

                    //门磁
                    "012" -> {
                        // "012" picks its icon by deviceModel: "0", "2", or any other value. The
                        // label is set after the icon and is the same for every model.
                        when (detailsData.deviceModel) {
                            "0" -> {
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_gatemagnetic)
                            }

                            "2" -> {
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_magnetism_jd)
                            }
                            else -> {
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.pic_magnetism_dh)
                            }
                        }

                        chilDeviceType.setText(R.string.door_warn)
                    }

                    //人体
                    "013" -> {
                        // "013" follows the same pattern as "012": the icon comes from deviceModel
                        // and one label is used for all models.
                        when (detailsData.deviceModel) {
                            "0" -> {
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_infrared)
                            }

                            "2" -> {
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_infrared_jd)
                            }
                            else -> {
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.pic_infrared_dh)
                            }
                        }
                        chilDeviceType.setText(R.string.red_warn)
                    }

                    "014" -> {//烟感

                        // "014", "015" and "016" set only the icon; the type label view is not
                        // written for these codes.
                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_smoke_jd)
                    }

                    "015" -> {//气感

                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_gas_jd)
                    }

                    "016" -> {//水浸
                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_water_jd)
                    }
                    //背景音乐
                    "017" -> {
                        // "017" uses a literal label and an icon taken from Constans.Img.
                        chilDeviceType.text = "背景音乐"
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(Constans.Img[13])
                    }
                    // 温度设置
                    "040", "049", "050"->{
                        // Three codes, "040", "049" and "050", share this one branch with the same
                        // label and icon.
                        chilDeviceType.text = "温度设置"
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(R.drawable.icon_device_temperature)
                    }
                    "023"->{//智能门锁
                        // "023" has its own icons for deviceModel "1" and "2"; any other model
                        // falls back to pic_lock_dh. The label is the same for all.
                        if (detailsData.deviceModel == "1"){
                            holder.itemView.findViewById<ImageView>(R.id.icon)
                                .setImageResource(R.drawable.icon_device_lock_v6)
                        }else if (detailsData.deviceModel == "2"){
                            holder.itemView.findViewById<ImageView>(R.id.icon)
                                .setImageResource(R.drawable.icon_lock_k2m)
                        }else{
                            holder.itemView.findViewById<ImageView>(R.id.icon)
                                .setImageResource(R.drawable.pic_lock_dh)
                        }
                        chilDeviceType.text = "智能门锁"
                    }
                    "024"->{//紧急按钮
                        // "024" sets only the icon, chosen between deviceModel "1" and everything
                        // else.
                        if (detailsData.deviceModel == "1"){
                            holder.itemView.findViewById<ImageView>(R.id.icon)
                                .setImageResource(R.drawable.icon_device_sos)
                        }else{
                            holder.itemView.findViewById<ImageView>(R.id.icon)
                                .setImageResource(R.drawable.pic_panic_button_dh)
                        }
                    }
                    "025"->{//幕帘式红外探测器
                        // "025" has a fixed icon and a literal label.
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(R.drawable.pic_curtain_dh)
                        chilDeviceType.text = "幕帘式红外探测器"
                    }
                    "026"->{//多功能控制器
                        // For "026", subType picks the icon: "3" and "9" share the garage picture,
                        // and "1" also depends on isWork. Unknown subtypes get the multifunctional
                        // icon.
                        when( detailsData.subType){
                            "0"->{
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.icon_curtains)
                            }
                            "1"->{
                                // Unlike the "008" and "009" shortcuts there is no return here, so
                                // the shared label below is still set.
                                if (AppIdUtil.isWork()){
                                    holder.itemView.findViewById<ImageView>(R.id.icon)
                                        .setImageResource(R.drawable.icon_curtains)
                                }else{
                                    holder.itemView.findViewById<ImageView>(R.id.icon)
                                        .setImageResource(R.drawable.icon_gauze)
                                }
                            }
                            "2"->{
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.icon_window_opener)
                            }
                            "3"->{
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.pic_garage)
                            }
                            "4"->{
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.pic_sunshade)
                            }
                            "5"->{
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.pic_autogate)
                            }
                            "6"->{
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.pic_elevator)
                            }
                            "7"->{
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.pic_curtain_elevator_open_close)
                            }
                            "8"->{
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.pic_spray)
                            }
                            "9"->{
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.pic_garage)
                            }
                            else->{
                                holder.itemView.findViewById<ImageView>(R.id.icon)
                                    .setImageResource(R.drawable.icon_multifunctional)
                            }
                        }

                        // Set after the subType switch, so every "026" row gets this label
                        // whatever its subtype.
                        chilDeviceType.text = "多功能控制器"
                    }
                    "027"->{//宝石精灵
                        // "027" has a fixed icon and a literal label.
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(R.drawable.icon_gemstone_elves)
                        chilDeviceType.text = "宝石精灵"

                    }
                    "028"->{//投影机
                        // "028" has a fixed icon and a literal label.
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(R.drawable.icon_device_projector)
                        chilDeviceType.text = "投影机"
                    }
                    "029"->{//净化器
                        // "029" has a fixed icon and a literal label.
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(R.drawable.icon_purifier)
                        chilDeviceType.text = "净化器"
                    }

                    "041"->{//多功能控制器
                        // "041" sets only the icon and leaves the label view unchanged.
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(R.drawable.icon_multifunctional)
                    }

                    "042"->{//485/12v
                        // "042" picks between two icons by deviceModel, with "1" against any other
                        // value; no label is set.
                        if (detailsData.deviceModel == "1"){
                            holder.itemView.findViewById<ImageView>(R.id.icon)
                                .setImageResource(R.drawable.icon_485_12v)
                        }else{
                            holder.itemView.findViewById<ImageView>(R.id.icon)
                                .setImageResource(R.drawable.icon_485)
                        }
                    }
                    "043" ->{
                        // "043", "044" and "045" each set a fixed icon only.
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(R.drawable.icon_device_shift_dh)
                    }
                    "044" ->{
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(R.drawable.icon_device_acousto_optic_dh)
                    }
                    "045" ->{
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(R.drawable.icon_device_remote_control_dh)
                    }

                    "047" ->{
                        // "047" labels the row with the device's own name.
                        chilDeviceType.text = detailsData.deviceName
                        holder.itemView.findViewById<ImageView>(R.id.icon)
                            .setImageResource(R.drawable.icon_rgb_lightbelt)
                    }
                    // 触发器
                    "048"->{
                        // For "048", subType "0" to "4" each pick an icon. There is no else case,
                        // so other subtypes leave the icon as this switch found it.
                        when(detailsData.subType){
                            "0"->{
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_trigger_gas)
                            }
                            "1"->{
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_trigger_smoke)
                            }
                            "2"->{
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_trigger_infrared)
                            }
                            "3"->{
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_trigger_magnetism)
                            }
                            "4"->{
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_trigger_sos)
                            }
                        }
                    }

                    "052"->{
                        // "052" sets a fixed icon only.
                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_valve_controller)
                    }
                    "053"->{
                        // "053" labels the row with the device's own name and uses a fixed icon.
                        chilDeviceType.text = detailsData.deviceName
                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_security_manipulator)
                    }
                    "056" ->{
                        // "056" first sets a default icon, and subType "1" or "8" then overwrites
                        // it. For example, subType "8" ends with icon_kt, while subType "3" keeps
                        // the default.
                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_chuangwei_tv)
                        when(detailsData.subType){
                            "1" ->{
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_tv)
                            }
                            "8" -> {
                                holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_kt)

                            }
                        }
                    }
                    "057"->{
                        // "057" shares the air label with "001" but uses the icon_ac drawable
                        // instead of a Constans.Img entry.
                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_ac)
                        chilDeviceType.setText(R.string.air)
                    }
                    "058"->{//智能沙发
                        // "058" has a fixed icon and a literal label.
                        holder.itemView.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_add_sofa)
                        chilDeviceType.text = "智能沙发"
                    }
                }
            }

            /**
             * Returns 0 before setData has been called and the list size afterwards. An empty list
             * also gives 0, so no rows are shown.
             */
            override fun getItemCount() = if (data == null) 0 else data!!.size

            /**
             * Stores the given list as the adapter's rows, replacing any earlier list entirely.
             */
            fun setData(data: List<DefaultListmultiwayEntity.Data>) {
                this.data = data
                // Redraws every row, because the whole list may have changed at once.
                notifyDataSetChanged()
            }
        }

}
