/*
 * Shows a paged list of device log records for one log type and search text, fetched from the
 * device/log/page endpoint. getInstance stores the type and search before the view is created,
 * onCreateView builds the list and requests page 1, and the list's load-more listener requests the
 * following pages. Each response is wrapped in a Message and handed to callBackUiThread, which
 * either appends records through onSuccess or shows a toast. The page counter and the isLoadMore
 * flag are shared between these paths so that only one next-page request runs at a time.
 */
package com.mivoria.z1.devicelog

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.mivoria.z1.R
import com.mivoria.z1.fragment.BaseFragment
import com.mivoria.z1.mine.mydevice.DeviceLogEntity
import com.mivoria.z1.mine.mydevice.DeviceLogEntity.DataBean.RecordsBean
import com.mivoria.z1.mine.mydevice.LogAdapter
import com.mivoria.z1.net.NetWorkUtil
import com.mivoria.z1.utils.DensityUtil
import com.mivoria.z1.utils.LogUtils
import com.mivoria.z1.utils.SharedpreferencesUtil
import com.mivoria.z1.utils.ToastUtil
import com.mivoria.z1.version5.weidget.RecyclerViewNoBugLinearLayoutManager
import com.mivoria.z1.view.LoadMoreRecyclerView
import com.mivoria.z1.view.loading.LoadingDialog

class LogStateFragment : BaseFragment() {
    private var rootView: View? = null
    private var mLogRecycler: LoadMoreRecyclerView? = null
    private var mLogAdapter: LogAdapter? = null
    private var mNoRecord: RelativeLayout? = null

    // 分页
    private var page = 1
    /**
     * Set when a next-page request starts and cleared in onSuccess or when that request fails,
     * so further scroll triggers are ignored while it is running.
     */
    private var isLoadMore = false
    private var DATA_TYPE = 0
    private var mDatas: List<RecordsBean>? = null
    /**
     * Filled by getInstance and sent with every request; an empty value also makes onCreateView
     * show the loading dialog.
     */
    private var logType: String = ""
    private var search: String = ""

    private var mLoadingDialog: LoadingDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_state_log, container, false)
        initView(rootView!!)
        initListener()
        DATA_TYPE = 1000001
        // 日志类型为空时显示加载框
        if(logType.isEmpty()){
            initLoadDialog()
        }
        // 请求数据
        page = 1
        // loadListViewData sends nothing when DensityUtil reports no network connection.
        loadListViewData(page)
        return rootView
    }

    private fun initLoadDialog() {
        mLoadingDialog = LoadingDialog(context)
        mLoadingDialog!!.show()
    }

    private fun loadListViewData(page: Int){
        if (DensityUtil.isNetworkConnected(context)) {
            getListMessage(page)
        } else {
            closeLoading()
        }
    }

    private fun initView(view: View) {
        mLogRecycler =view.findViewById<View>(R.id.log_recyclerview) as LoadMoreRecyclerView
        val mLinearLayoutManager = RecyclerViewNoBugLinearLayoutManager(
            context
        )
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        mLogRecycler!!.setLayoutManager(mLinearLayoutManager)
        mDatas = ArrayList<DeviceLogEntity.DataBean.RecordsBean>()
        mLogAdapter = LogAdapter()
        mNoRecord = view.findViewById<View>(R.id.ll_no_record) as RelativeLayout
        mLogRecycler!!.setAdapter(mLogAdapter)
        // The listener increments page before requesting it, so the first trigger after page 1
        // asks for page 2; this path does not check the network first.
        mLogRecycler!!.setOnLoadDataListener {
            if (!isLoadMore) {
            isLoadMore = true
            page++
            DATA_TYPE = 1000002
            getListMessage(page)
        }
        }
    }

    private fun initListener() {
    }

    companion object {
        @JvmStatic
        fun getInstance(logType: String, search: String): LogStateFragment {
            val fragment = LogStateFragment()
            fragment.logType = logType
            fragment.search = search
            return fragment
        }
    }

    fun closeLoading(){
        if (mLoadingDialog != null&&mLoadingDialog!!.isShowing) {
            mLoadingDialog!!.dismiss()
        }
    }
    /**
     * Receives what getListMessage's callback builds: what 49 carries the record list in obj and
     * the total count in arg1, and what 50 carries an error text in obj.
     */
    fun callBackUiThread(msg: Message) {
        when (msg.what) {
            49 -> {
                this.closeLoading()
                // 状态列表数据
                val total = msg.arg1
                val logList: List<RecordsBean> = msg.obj as List<RecordsBean>
                // 判断有没有数据了--有数据且总数在当前分页前一页显示
                if(logList.size == 0 || page > (total/ 10 + 1)){
                    Toast.makeText(context, if(page > 1) "我是有底线的" else "搜索结果为空", Toast.LENGTH_LONG).show();
                }else{
                    onSuccess(logList as MutableList<RecordsBean>)
                }
            }
            // The message text is shown, the loading dialog is closed and a failed next page is
            // rolled back so it can be requested again.
            50 -> {
                this.closeLoading()
                if (isLoadMore) {
                    page--
                    isLoadMore = false
                }
                ToastUtil.show(msg.obj as String)
            }
        }
    }
    private fun getListMessage(page: Int) {
        val map: HashMap<String, String> = HashMap()
        // houseId comes from shared preferences and ziId from the host activity's intent extras,
        // so ziId is empty if the activity or the extra is absent.
        val houseId = SharedpreferencesUtil.get("houseId", "") //从共享偏好参数中取
        map["houseId"] = houseId
        map["page"] = "" + page
        map["ziId"] = activity?.intent?.extras?.get("ziId")?.toString().orEmpty()
        map["logType"] = logType
        map["search"] = search
        // Each request asks for 20 records per page.
        map["limit"] = "20"
        NetWorkUtil.instans().requestGetByAsy("device/log/page?", map,
            object : NetWorkUtil.ReqCallBack {
                override fun onSuccess(respone: String) {
                    LogUtils.i("getListState", "onSuccess: ${page}${respone}")
                    val lockStateData = JSON.parseObject(respone, DeviceLogEntity::class.java)
                    // A flag of 1 counts as success; any other value passes the server's msg on as
                    // an error.
                    if (1 == lockStateData.flag) {
                        val message = Message.obtain()
                        message.what = 49
                        // 返回状态列表数据
                        message.obj = lockStateData.data.records
                        message.arg1 = lockStateData.data.total
                        callBackUiThread(message)
                    } else {
                        val message = Message.obtain()
                        message.what = 50
                        message.obj = lockStateData.msg
                        callBackUiThread(message)
                    }
                }
                override fun onFail(message: String) {
                    val msg = Message.obtain()
                    msg.what = 50
                    msg.obj = message
                    callBackUiThread(msg)
                }
            })
    }
    /**
     * Appends records to the adapter rather than replacing them, then clears isLoadMore so the
     * next scroll can load another page.
     */
    private fun onSuccess(logEntities: MutableList<RecordsBean>) {
        mLogAdapter?.addData(logEntities)
        isLoadMore = false
        DATA_TYPE = -1
    }
}
