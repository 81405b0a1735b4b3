/*
 * Shows the chat history between the user and the devices of the currently selected house, and
 * appends live voice-control and chat pushes as they arrive. A house change, either from a
 * ChooseHomeEvent or from the title popup, runs queryHouses and then getUserDevices4SimpleInfo.
 * That call builds deviceSimple and deviceNumListRight with a blank "all devices" entry at index
 * 0, then getMsgList fetches pages that handleMsgData turns into ChatMessageBean rows.
 * showPosition indexes both device lists, and msgPage, pageSize and isLoading control paging.
 * Messages that arrive live are both added to the adapter and inserted through ChatDbManager.
 */
package com.mivoria.z1.chat

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.mivoria.z1.R
import com.mivoria.z1.activity.AsxAddDeviceListActivity
import com.mivoria.z1.chat.adapter.ChatRecyclerAdapter
import com.mivoria.z1.chat.db.ChatDbManager
import com.mivoria.z1.chat.db.ChatMessageBean
import com.mivoria.z1.chat.widget.MediaManager
import com.mivoria.z1.database.entity.NettyEntity
import com.mivoria.z1.database.entity.entity4.AppControlEvent
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent
import com.mivoria.z1.database.entity.entity4.DeviceSimpleEntity
import com.mivoria.z1.database.entity.entity4.HomeListEntity
import com.mivoria.z1.database.entity.entity4.PhoneChatInfoEntity
import com.mivoria.z1.database.entity.entity4.VoiceChatEntity
import com.mivoria.z1.databinding.FragmentNewChatBinding
import com.mivoria.z1.device.deviceadd.ConnectWifiActivity
import com.mivoria.z1.device.deviceadd.NoWifiConnectActicity
import com.mivoria.z1.exts.onSingleClick
import com.mivoria.z1.exts.scrollTopOrBottomListener
import com.mivoria.z1.fragment.BaseFragment
import com.mivoria.z1.homemanage.HomeManageActivity
import com.mivoria.z1.listener.OnTitleItemClickListener
import com.mivoria.z1.net.Constans
import com.mivoria.z1.net.NetWorkUtil
import com.mivoria.z1.utils.AddressNameUtil
import com.mivoria.z1.utils.AppIdUtil
import com.mivoria.z1.utils.DateUtil
import com.mivoria.z1.utils.LogUtils
import com.mivoria.z1.utils.SharedpreferencesUtil
import com.mivoria.z1.utils.VirtualHouseUtils
import com.mivoria.z1.version4.MainActivity4
import com.mivoria.z1.view.listpopupwindow.RankingPopupWindow
import de.greenrobot.event.EventBus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewChatFragment : BaseFragment() {
    /**
     * Set when a history request starts and cleared in both callbacks of the latest request, so
     * getMsgList drops any scroll-triggered page request made while another is still in flight.
     */
    private var isLoading: Boolean = false
    private var lastGetTime: Long = 0
    /**
     * Devices of the current house. After a successful load, index 0 holds a blank placeholder
     * entry, so index i matches deviceNumListRight[i] and showPosition.
     */
    private var deviceSimple: ArrayList<DeviceSimpleEntity.DataBean>? = null
    lateinit var binding: FragmentNewChatBinding
    /**
     * Selected entry of the right-hand device list. 0 means the "all devices" view, which changes
     * how pushes are filtered and how history is queried.
     */
    var showPosition = 0
    /**
     * Last history page requested, counted from 1. Reset to 1 whenever the house or the selected
     * device changes.
     */
    var msgPage = 1
    /**
     * Total page count reported by the server in handleMsgData. Starting at 1 means no older page
     * can be requested before the first response arrives.
     */
    private var pageSize = 1

    private var mWindow: RankingPopupWindow? = null

    //弹窗点击监听
    private var listener: RankingPopupWindow.Listener? = null

    /**
     *  聊天列表适配器
     */
    private val msgAdapter: ChatRecyclerAdapter by lazy {
        // Created on first access with the fragment's context and no initial data. Rows are
        // supplied later through setData and addData.
        ChatRecyclerAdapter(context, null)
    }

    /**
     * 右边device集合
     */
    val deviceNumListRight = ArrayList<String>()

    /**
     * 数据库操作
     */
    private val chatDbManager: ChatDbManager by lazy {
        ChatDbManager()
    }

    /**
     *  监听设备推送的消息
     */
    fun onEventMainThread(event: AppControlEvent) {
        // Every push is parsed as NettyEntity and routed into one of three branches: the
        // all-devices view, a single selected device, or a chatMessage for the stored house.
        val voiceChatEntity: NettyEntity = JSON.parseObject(event.msg.toString(), NettyEntity::class.java)
        val macId = voiceChatEntity.macId
        // In the all-devices view, a voiceControll push is shown only if its macId belongs to one
        // of this house's loaded devices.
        if (showPosition==0&&voiceChatEntity.cmdType == "voiceControll") {
            var flag = false
            //判断为空的
            if (!deviceSimple.isNullOrEmpty()) {
                deviceSimple?.run {
                    val length = this.size
                    // The loop does not stop at the first match, but the result is the same. If
                    // deviceSimple is null or empty, flag stays false, so pushes that arrive
                    // before the device list loads are ignored.
                    for (index in 0 until length) {
                        if (this[index].ziId == macId) {
                            flag = true
                        }
                    }
                }
            }
            if (flag) {
                // The user's utterance is appended right away as a user bubble, and the device
                // reply follows through receriveMsgText after its delay, so the pair appears in
                // speaking order.
                val userContent = voiceChatEntity.voice
                val exceptionType = voiceChatEntity.exceptionType ?: ""
                sendMessage(userContent, exceptionType)
                val replyContent = voiceChatEntity.reply
                val deviceVersion = voiceChatEntity.deviceVersion
                var replyExceptionType = voiceChatEntity.exceptionType ?: ""
                receriveMsgText(replyContent, deviceVersion, replyExceptionType, voiceChatEntity.macId)
            }
        } else {
            val ziId = voiceChatEntity.macId
            // With a single device selected, only voiceControll pushes from that device's ziId are
            // shown. A null deviceSimple makes let return null, which fails the == true test.
            if (deviceSimple?.getOrNull(showPosition)?.let { ziId == it.ziId } == true && voiceChatEntity.cmdType == "voiceControll") {
                if (voiceChatEntity.exceptionType != null) {
                    val userContent = voiceChatEntity.voice
                    //展现数据
                    val exceptionType = voiceChatEntity.exceptionType
                    sendMessage(userContent, exceptionType)
                    val replyContent = voiceChatEntity.reply
                    var deviceVersion = voiceChatEntity.deviceVersion
                    var replyExceptionType = voiceChatEntity.exceptionType
                    receriveMsgText(replyContent, deviceVersion, replyExceptionType, voiceChatEntity.macId)
                }
            } else {
                // Any other chatMessage push is shown only when it belongs to the stored houseId
                // and the all-devices view is active. senderType 2 is drawn on the user side and
                // senderType 3 on the device side.
                if (voiceChatEntity.cmdType == "chatMessage") {
                    if (voiceChatEntity.context.houseId == SharedpreferencesUtil.get("houseId", "")) {

                        if (voiceChatEntity.exceptionType != null && showPosition == 0) {
                            if (voiceChatEntity.context.senderType == 2) {
                                //用户发出的消息
                                val userContent = voiceChatEntity.context.content
                                //展现数据
                                val exceptionType = voiceChatEntity.exceptionType
                                sendMessage(userContent, exceptionType)
                            } else if (voiceChatEntity.context.senderType == 3) {
                                //设备返回信息
                                val replyContent = voiceChatEntity.context.content
                                var deviceVersion = voiceChatEntity.deviceVersion
                                val exceptionType = voiceChatEntity.exceptionType
                                receriveMsgText(replyContent, deviceVersion, exceptionType, voiceChatEntity.context.ziId)
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     *  切换房间后监听
     */
    fun onEventMainThread(event: ChooseHomeEvent) {

        // Codes "1" and "2" both refresh the home name from the global house list and reload
        // devices from page 1. Any other code, including the "3" that queryHouses posts, does
        // nothing here.
        val string = event.msg
        LogUtils.e("nettyUtil", string)
        if (string == "1") {
            showPosition = 0
            binding.titleChat.setHomeNameTxt(Constans.getHomeListEntity().data.get(Constans.deviceNumListPosition).name)
            msgPage = 1
            getUserDevices4SimpleInfo()

        }
        else if (string == "2") {
            showPosition = 0
            binding.titleChat.setHomeNameTxt(Constans.getHomeListEntity().data.get(Constans.deviceNumListPosition).name)
            msgPage = 1
            getUserDevices4SimpleInfo()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers stay
        // active for the fragment's whole lifetime, not just the view's.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Audio playback through MediaManager is paused before release, together with the EventBus
        // unregistration, when the fragment is destroyed.
        MediaManager.pause()
        MediaManager.release()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // binding must be assigned before initView, because every click handler and callback in
        // this class goes through it.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_new_chat, container, false)
        initView()
        initData()
        return binding.root
    }

    private fun initData() {

    }

    private fun initView() {
        binding.ivNoDeviceAdd.onSingleClick {
            // A virtual home cannot add devices. Only the tips are shown.
            val virtualHome = VirtualHouseUtils.isVirtualHome()
            if (virtualHome) {
                VirtualHouseUtils.showTips()
                return@onSingleClick
            }
            // On the isBaseZhiKong variant, the device list screen opens with the houseId and the
            // current home's floorList, or an empty floorList when the house list or that field is
            // missing.
            if (AppIdUtil.isBaseZhiKong()) {
                val intent = Intent(activity, AsxAddDeviceListActivity::class.java)
                intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""))
                if (Constans.getHomeListEntity() != null && !TextUtils.isEmpty(Constans.getHomeListEntity().data[Constans.deviceNumListPosition].floorList)) {
                    intent.putExtra("floorList", Constans.getHomeListEntity().data[Constans.deviceNumListPosition].floorList)
                } else {
                    intent.putExtra("floorList", "")
                }
                activity?.startActivity(intent)
            } else {
                // Otherwise the flow depends on Wi-Fi: if Wi-Fi is enabled, ConnectWifiActivity
                // opens; if not, NoWifiConnectActicity opens. Both receive the houseId and the
                // same "from" tag.
                val wifiManager = activity?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
                //判断手机是否打开Wifi功能
                if (wifiManager.isWifiEnabled) {
                    //跳转到连接路由页面
                    val intent = Intent(activity, ConnectWifiActivity::class.java)
                    intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""))
                    intent.putExtra("from", "BaseChatFragment")
                    startActivity(intent)
                } else {
                    //若没有打开Wifi，跳转到打开Wifi页面
                    val intent = Intent(activity, NoWifiConnectActicity::class.java)
                    intent.putExtra("houseId", SharedpreferencesUtil.get("houseId", ""))
                    intent.putExtra("from", "BaseChatFragment")
                    startActivity(intent)
                }
            }
        }
        binding.rvChatList.layoutManager = LinearLayoutManager(context)
        binding.rvChatList.adapter = msgAdapter
        // Scrolling to the top loads the next older page while msgPage < pageSize. For example,
        // with pageSize 3 the scrolls request pages 2 and 3 and then stop.
        binding.rvChatList.scrollTopOrBottomListener({
            if (msgPage < pageSize && !isLoading) {
                msgPage = msgPage + 1
                getMsgList(msgPage, showPosition)
            }
        }, null)
        binding.titleChat.run {
            showLightBlueBackGroud()
            showGreyBackGroud()
            setHeadHomeVisible(R.drawable.icon_home_house1)
            setTitleListener(object : OnTitleItemClickListener {
                override fun onBack() {
                    // The title's back area opens the house popup (flag 0) with the current home
                    // name preselected.
                    initListItem(Constans.deviceNumList, 0, getHomeNameTxt() ?: "")
                }

                override fun onFunction() {
                    val headFuntionTxt = binding.titleChat.getHeadFuntionTxt()
                    if (TextUtils.isEmpty(headFuntionTxt)) return
                    // The title text always ends with the ">" added when it is set, so dropping
                    // the last character leaves a label that matches an entry of
                    // deviceNumListRight. For example, "全部>" becomes "全部".
                    val substring = headFuntionTxt.substring(0, headFuntionTxt.length - 1)
                    initListItem(deviceNumListRight, 1, substring)
                }

                override fun onFunctionText() {
                    val headFuntionTxt = binding.titleChat.getHeadFuntionTxt()
                    if (TextUtils.isEmpty(headFuntionTxt)) return
                    val substring = headFuntionTxt.substring(0, headFuntionTxt.length - 1)
                    initListItem(deviceNumListRight, 1, substring)
                }
            })
        }
    }

    /**
     * 弹出列表
     */
    private fun initListItem(list: List<String>, flag: Int, selectName: String) {

        // The listener must be rebuilt for this flag before the window is constructed, because it
        // is passed into the RankingPopupWindow constructor.
        setPopupWindowListener(flag)
        mWindow = null
        // A fresh window is built on every open, with the given list, the selected name and
        // binding.titleChat as its anchor.
        mWindow = RankingPopupWindow(activity, list, selectName, this.listener, binding.titleChat, flag)
    }

    /**
     * 监听弹窗
     */
    private fun setPopupWindowListener(flag: Int) {
        listener = null
        listener = object : RankingPopupWindow.Listener {
            override fun onItemClickListener(position: Int) {
                if (flag == 1) {
                    // Device list: picking a different device updates showPosition, the label in
                    // MainChatFragment and the title, then reloads history from page 1. Picking
                    // the current device does nothing.
                    if (showPosition != position) {
                        showPosition = position
                        MainChatFragment.deviceNumListRightNow = deviceNumListRight[showPosition]
                        binding.titleChat.setHeadFuntionTxtAndSise(MainChatFragment.deviceNumListRightNow + ">")
                        msgPage = 1
                        getMsgList(msgPage, showPosition)
                    }

                } else {
                    // House list: position 100 opens house management. Any other position switches
                    // to that house.
                    if (position == 100) {
                        val intent: Intent = Intent(context, HomeManageActivity::class.java)
                        startActivity(intent)
                    } else {
                        // Clearing isUseDefFlag makes queryHouses keep this chosen index instead
                        // of moving back to the house the server marks as default.
                        Constans.isUseDefFlag = false
                        Constans.deviceNumListPosition = position
                        showPosition = 0
                        msgPage = 1
                        binding.titleChat.setHomeNameTxt(Constans.deviceNumList[position])
                        MainActivity4.setDefaultHouse()
                        queryHouses()
                    }
                }
            }

            override fun onPopupWindowDismissListener() {
            }

        }
    }

    /**
     * 获取房间列表
     */
    fun queryHouses() {
        // A virtual home shows the empty-device state, clears the device labels and sends no
        // request.
        val virtualHome = VirtualHouseUtils.isVirtualHome()
        if (virtualHome) {
            binding.rvChatList.visibility = View.GONE
            binding.rlNoDevice.visibility = View.VISIBLE
            msgPage = 1
            binding.titleChat?.setHeadFuntionTxtAndSise("")
            deviceNumListRight.clear()
            return
        }
        val netWorkUtil = NetWorkUtil.instans()
        val hashMap = HashMap<String, String>()
        hashMap.put("autoCreate", "0")
        netWorkUtil.requestGetByAsy("house/userHouse/list?", hashMap, object : NetWorkUtil.ReqCallBack {
            override fun onSuccess(respone: String) {
                val homeListEntity: HomeListEntity = JSON.parseObject(respone, HomeListEntity::class.java)
                if (1 == homeListEntity.flag) {
                    // When VirtualHouseUtils reports that a virtual house is needed, its data is
                    // parsed, tagged with the stored user phone and added to the fetched house
                    // list.
                    VirtualHouseUtils.isCreateVirtualHome()?.let { needCreate ->
                        if (needCreate) {
                            VirtualHouseUtils.getVirtualHouseData(context) { virtualHouseDataJson ->
                                val homeData = JSON.parseObject(virtualHouseDataJson, HomeListEntity.DataBean::class.java)
                                homeData.userId = SharedpreferencesUtil.get("userphone", "")
                                homeListEntity.data.add(homeData)
                            }
                        }

                    }
                    Constans.setHomeListEntity(homeListEntity)
                    Constans.deviceNumList.clear()
                    if (Constans.getHomeListEntity().data != null) {
                        // Clamps a stale index. For example, position 4 with only 3 houses becomes
                        // 0.
                        if (Constans.deviceNumListPosition > Constans.getHomeListEntity().data.size - 1) {
                            Constans.deviceNumListPosition = 0
                        }
                        Constans.deviceNumList.clear()
                        for (i in 0 until Constans.getHomeListEntity().data.size) {
                            // While isUseDefFlag is true, the last house with defFlag 1 takes the
                            // position. After the user picks a house the flag is false, and the
                            // position from the popup is kept.
                            if (1 == Constans.getHomeListEntity().data.get(i).defFlag && Constans.isUseDefFlag)
                                Constans.deviceNumListPosition = i
                            Constans.deviceNumList.add(Constans.getHomeListEntity().data.get(i).name)
                        }
                        binding.titleChat.setHomeNameTxt(Constans.getHomeListEntity().data.get(Constans.deviceNumListPosition).name)
                    }
                    // The "3" code is ignored by this fragment's own handler, so devices are
                    // loaded only once, by the direct call below.
                    EventBus.getDefault().post(ChooseHomeEvent("3"))
                    getUserDevices4SimpleInfo()
                }
            }

            override fun onFail(message: String) {
                getUserDevices4SimpleInfo()
            }
        })

    }


    /**
     *  发送消息
     */
    protected fun sendMessage(message: String, exceptionType: String) {
        // The user message is built as type 1 (user side). getTbub also starts a database insert,
        // and the bean is shown and scrolled to immediately.
        val bean = getTbub("test", 1, message, null, null, null, null, null, 0f, 1, exceptionType)
        msgAdapter.addData(bean)
        binding.rvChatList.smoothScrollToPosition(msgAdapter.itemCount - 1)

    }


    /**
     *  接收消息
     */
    protected fun receriveMsgText(content: String, deviceVersion: String?, exceptionType: String, macId: String?) {
        // The 500 ms wait runs on Dispatchers.IO so the reply lands after the user bubble. The
        // bean is then built and added in the scope's own context, and the insert is sent back to
        // IO.
        scope.launch {
            withContext(Dispatchers.IO) {
                delay(500)
            }
            val bean = ChatMessageBean()
            bean.userName = "test"
            bean.time = MainChatFragment.returnTime()
            bean.userContent = content
            bean.deviceVersion = deviceVersion
            // exceptionType is converted with toInt only when it is non-empty. Otherwise the bean
            // keeps its default value.
            if (!TextUtils.isEmpty(exceptionType)) {
                bean.exceptionType = exceptionType.toInt()
            }
            // The reply is attributed to the device: both userName and userId take the macId,
            // which replaces the "test" name set above.
            bean.userName = macId
            bean.userId = macId
            bean.type = 0
            msgAdapter.addData(bean)
            binding.rvChatList.smoothScrollToPosition(msgAdapter.itemCount - 1)
            withContext(Dispatchers.IO) {
                chatDbManager.insert(bean)
            }

        }

    }

    /**
     * Copies its arguments into a new bean with the current time. userVoiceTime must not be null
     * because of the !!. The database insert runs on IO in the background, so the bean is returned
     * before it is stored.
     */
    fun getTbub(username: String?, type: Int, s: String?, imageIconUrl: String?, imageUrl: String?, imageLocal: String?, userVoicePath: String?, userVoiceUrl: String?, userVoiceTime: Float?, sendState: Int, exceptionType: String): ChatMessageBean {
        val bean = ChatMessageBean()
        bean.userName = username
        bean.time = MainChatFragment.returnTime()
        bean.type = type
        bean.userContent = s
        bean.imageIconUrl = imageIconUrl
        bean.imageUrl = imageUrl
        bean.userVoicePath = userVoicePath
        bean.userVoiceUrl = userVoiceUrl
        bean.userVoiceTime = userVoiceTime!!
        bean.sendState = sendState
        bean.imageLocal = imageLocal
        if (!TextUtils.isEmpty(exceptionType)) {
            bean.exceptionType = exceptionType.toInt()
        }
        scope.launch(Dispatchers.IO) {
            chatDbManager.insert(bean)
        }

        return bean
    }


    /**
     * get 精简版的设备列表信息
     */
    private fun getUserDevices4SimpleInfo() {
        //设置右上角文字
        val virtualHome = VirtualHouseUtils.isVirtualHome()
        // Same empty state as queryHouses for a virtual home.
        if (virtualHome) {
            binding.rvChatList.visibility = View.GONE
            binding.rlNoDevice.visibility = View.VISIBLE
            msgPage = 1
            binding.titleChat?.setHeadFuntionTxtAndSise("")
            deviceNumListRight.clear()
            return
        }
        val netWorkUtil = NetWorkUtil.instans()
        val hashMap = HashMap<String, String>()
        hashMap.put("houseId", SharedpreferencesUtil.get("houseId", ""))
        // Without a sessionId the method returns before any request is sent, and the current views
        // are left as they are.
        if (SharedpreferencesUtil.get("sessionId", "").isNullOrEmpty()) {
            return
        }
        netWorkUtil.requestPostByAsynew("zidevice/getUserDevices4SimpleInfo", hashMap, object : NetWorkUtil.ReqCallBack {
            override fun onSuccess(respone: String) {
                val deviceSimpleEntity: DeviceSimpleEntity = JSON.parseObject(respone, DeviceSimpleEntity::class.java)
                if (1 == deviceSimpleEntity.flag) {

                    deviceSimple = deviceSimpleEntity.data
                    // A successful response with no devices switches to the empty-device state and
                    // clears the device labels.
                    if (deviceSimple.isNullOrEmpty()) {
                        binding.rvChatList.visibility = View.GONE
                        binding.rlNoDevice.visibility = View.VISIBLE
                        msgPage = 1
                        binding.titleChat?.setHeadFuntionTxtAndSise("")
                        deviceNumListRight.clear()
                        return
                    }
                    binding.rvChatList.visibility = View.VISIBLE
                    binding.rlNoDevice.visibility = View.GONE
                    // The blank placeholder at index 0 stands for "all devices" and keeps indices
                    // aligned. For example, with two devices deviceSimple has 3 entries and
                    // deviceNumListRight becomes "全部", "A的X", "B的Y".
                    val deviceSimpleEntity_ = DeviceSimpleEntity.DataBean()
                    deviceSimpleEntity_.ziId = ""
                    deviceSimpleEntity_.addressId = ""
                    deviceSimpleEntity_.ziName = ""
                    deviceSimpleEntity_.deviceVersion = ""
                    deviceSimple?.add(0, deviceSimpleEntity_)
                    binding.titleChat?.setHeadFuntionTxtAndSise("全部>")
                    MainChatFragment.deviceNumListRightNow = "全部"

                    //获取历史聊天数据
                    getMsgList(msgPage, 0)
                    deviceNumListRight.clear()
                    deviceNumListRight.add("全部")
                    // Starts at 1 to skip the placeholder. Each label is the device's address
                    // name, "的", then the device name.
                    for (mark in 1 until deviceSimple?.size!!) {
                        val addressName = AddressNameUtil.getAddressName(deviceSimple!![mark].addressId)
                        deviceNumListRight.add(addressName + "的" + deviceSimple!![mark].ziName)
                    }
                }
            }


            override fun onFail(message: String) {
            }
        })
    }

    fun getMsgList(page: Int, position: Int) {
        // A request already in flight wins over an older-page request, and this call is dropped.
        // A page 1 reload replaces the request in flight, whose response is then ignored.
        if (isLoading && page != 1) return
        lastGetTime = System.currentTimeMillis()
        val requestTime = lastGetTime
        isLoading = true
        val netWorkUtil = NetWorkUtil.instans()
        val hashMap = HashMap<String, String>()
        if (SharedpreferencesUtil.get("houseId", "") != null) {
            hashMap.put("houseId", SharedpreferencesUtil.get("houseId", ""))
            // The all-devices view sends an empty ziId and scopeType. A single device sends its
            // ziId with scopeType "2".
            if (position == 0 || showPosition <= 0) {
                hashMap.put("ziId", "")
                hashMap.put("scopeType", "")
            } else {
                hashMap.put("ziId", deviceSimple?.get(position)?.ziId ?: "")
                hashMap.put("scopeType", "2")
            }
            // Pages count from 1, with 20 records per page.
            hashMap.put("page", "" + page)
            hashMap.put("limit", "20")
            netWorkUtil.requestGetByAsy("chat/message/list?", hashMap, object : NetWorkUtil.ReqCallBack {
                override fun onSuccess(respone: String) {
                    if (requestTime != lastGetTime) return
                    isLoading = false
                    val voiceChatEntity: VoiceChatEntity = JSON.parseObject(respone, VoiceChatEntity::class.java)
                    if (1 == voiceChatEntity.flag) {
                        handleMsgData(voiceChatEntity.data, page)
                    }
                }

                override fun onFail(message: String) {
                    if (requestTime != lastGetTime) return
                    isLoading = false
                }
            })
        }
    }

    /**
     * On success, stores the raw profile response under the key "<id>_<senderType>" and records
     * the current hour in "lastHour". handleMsgData reads both to decide when to fetch again.
     */
    private fun getPhoneChatInfo(userId: String, senderType: Int) {
        val netWorkUtil = NetWorkUtil.instans()
        val hashMap = HashMap<String, String>()
        hashMap.put("houseId", SharedpreferencesUtil.get("houseId", ""))
        hashMap.put("id", "" + userId)
        hashMap.put("senderType", "" + senderType)
        netWorkUtil.requestGetByAsy("chat/user/info?", hashMap, object : NetWorkUtil.ReqCallBack {
            override fun onSuccess(respone: String) {
                LogUtils.i("getPhoneChatInfo", "onSuccess()" + respone)
                val phoneChatInfoEntity: PhoneChatInfoEntity = JSON.parseObject(respone, PhoneChatInfoEntity::class.java)
                if (1 == phoneChatInfoEntity.flag) {
                    SharedpreferencesUtil.save(userId + "_" + senderType, respone)
                    SharedpreferencesUtil.save("lastHour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY).toString())
                }
            }

            override fun onFail(message: String) {

            }
        })
    }

    /**
     * 处理从网络加载到的数据
     */
    private fun handleMsgData(
        data: VoiceChatEntity.DataBean,
        page: Int
    ) {
        // Stores the server's page count, which the scroll listener compares against msgPage.
        pageSize = data.pages
        val mDatas: MutableList<ChatMessageBean> = ArrayList()
        if (data.records != null) {
            // Records are walked from last to first, so the last record in the response becomes
            // the first row.
            for (i in data.records.size - 1 downTo 0) {
                val recordsBean = data.records[i]
                when (recordsBean.senderType) {
                    // senderTypes 1, 3, 4, 5 and 6 become type 0 rows (device or other side) with
                    // avatar and name. senderType 2 becomes a type 1 user-side row without them.
                    // Any other value adds no row but still goes through the profile check below.
                    1, 3, 4, 5, 6 -> {
                        val bean = ChatMessageBean()
                        bean.type = 0
                        bean.time = DateUtil.timeStamp2Date(recordsBean.createDate.toString(), "")
                        bean.userContent = recordsBean.content
                        bean.exceptionType = recordsBean.messageType
                        bean.senderType = recordsBean.senderType
                        bean.imageIconUrl = recordsBean.avatar
                        bean.userName = recordsBean.name
                        // A device sender (3) is identified by ziId, and every other sender by
                        // userId.
                        if (recordsBean.senderType == 3) {
                            bean.userId = recordsBean.ziId
                        } else {
                            bean.userId = recordsBean.userId
                        }
                        mDatas.add(bean)
                    }
                    2 -> {
                        val bean = ChatMessageBean()
                        bean.type = 1
                        bean.time = DateUtil.timeStamp2Date(recordsBean.createDate.toString(), "").toString()
                        bean.userContent = recordsBean.content
                        bean.exceptionType = recordsBean.messageType
                        bean.senderType = recordsBean.senderType
                        if (recordsBean.senderType == 3) {
                            bean.userId = recordsBean.ziId
                        } else {
                            bean.userId = recordsBean.userId
                        }
                        mDatas.add(bean)
                    }
                }
                // A profile is fetched when none is cached for the sender or the hour has changed
                // since the last fetch. For example, lastHour "9" at hour 10 triggers one fetch
                // per qualifying record, and lastHour changes only when a fetch succeeds.
                val nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY).toString()
                val lastHour = SharedpreferencesUtil.get("lastHour", "")
                if (recordsBean.senderType == 3) {
                    if (TextUtils.isEmpty(SharedpreferencesUtil.get(recordsBean.ziId + "_" + recordsBean.senderType, ""
                        )) || TextUtils.isEmpty(lastHour) || nowHour != lastHour
                    ) { //no cached info, or the hour has changed since the last fetch
                        getPhoneChatInfo(recordsBean.ziId, recordsBean.senderType)
                    }
                } else {
                    if (!recordsBean.userId.isNullOrEmpty() && (TextUtils.isEmpty(SharedpreferencesUtil.get(recordsBean.userId + "_" + recordsBean.senderType, ""
                        )) || TextUtils.isEmpty(lastHour) || nowHour != lastHour) //no cached info, or the hour has changed since the last fetch
                    ) {
                        getPhoneChatInfo(recordsBean.userId, recordsBean.senderType)
                    }
                }
            }
        }
        // An empty first page shows a single placeholder row stamped with the current time, so the
        // list is never blank.
        if (msgPage == 1 && mDatas.size == 0) {
            val formatter = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
            val curDate = Date(System.currentTimeMillis()) //获取当前时间
            val str = formatter.format(curDate)
            val bean = ChatMessageBean()
            bean.time = str
            bean.type = 0
            bean.userContent = "您与设备还没有对话"
            bean.senderType = 1
            bean.exceptionType = 0
            bean.userName = ""
            mDatas.add(bean)
        }
        // Page 1 replaces the adapter contents, and later pages go through addData. Both paths
        // scroll to index mDatas.size - 1.
        if (page == 1) {
            msgAdapter.setData(mDatas)
            binding.rvChatList.scrollToPosition(mDatas.size - 1)
        } else {
            msgAdapter.addData(mDatas)
            binding.rvChatList.scrollToPosition(mDatas.size - 1)
        }
    }


}
