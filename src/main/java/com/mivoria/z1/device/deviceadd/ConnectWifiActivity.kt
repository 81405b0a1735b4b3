/*
 * Collects the Wi-Fi name and password for device setup, then hands them to the next configuration
 * screen. The SSID field is filled from the current connection through the `ssid` getter. That
 * getter is read on create, on resume, when location permission is granted and on every
 * connectivity broadcast. It also has side effects: it moves focus, may show a location-service
 * dialog, and hides the location prompt once a name is readable. onCreate must run initView before
 * initListener, because the listeners dereference the views with `!!`. The connectivity receiver
 * registered in initListener is unregistered in onDestroy.
 */
package com.mivoria.z1.device.deviceadd

import android.Manifest
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.Settings
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.hiflying.smartlink.ISmartLinker
import com.lorreno.demo.mivoria.ResetLechengActivity
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.mivoria.z1.R
import com.mivoria.z1.activity.BaseActivity
import com.mivoria.z1.database.entity.EventBusEntity
import com.mivoria.z1.listener.NoDoubleClickListener
import com.mivoria.z1.listener.OnTitleItemClickListener
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog
import com.mivoria.z1.utils.LogUtils
import com.mivoria.z1.utils.PermissionUtil
import com.mivoria.z1.utils.SharedpreferencesUtil
import com.mivoria.z1.view.TitleView

/**
 * @Desc 连接网络界面
 */
class ConnectWifiActivity : BaseActivity() {

    /**
     * Holds the SSID, which can also be edited by hand. Its trimmed text is forwarded to the next
     * screen and saved for prefilling next time.
     */
    protected var mSsidEditText: EditText? = null
    protected var mPasswordEditText: EditText? = null

    protected var mStartButton: Button? = null

    protected var mSnifferSmartLinker: ISmartLinker? = null
    /**
     * Dismissed by the connectivity receiver when Wi-Fi drops, if it is showing.
     */
    protected var mWaitingDialog: ProgressDialog? = null

    /**
     * Created and registered in initListener and unregistered in onDestroy. It is non-null by then
     * because onCreate always calls initListener.
     */
    private var mWifiChangedReceiver: BroadcastReceiver? = null
    /**
     * Kept so the `ssid` getter does not open a second location-service dialog while one is
     * already showing.
     */
    private var showOpenLocalServiceDialog: ConfirmDialog? = null

    /**
     * Stringified "from" extra; a missing extra becomes the text "null". It selects both the title
     * and the screen that the start button opens.
     */
    private var fromActivity: String? = null
    private  var showPassword: ImageView? = null
    private var topTextView: TextView? = null

    /**
     * Any event delivered here is logged and then closes this screen.
     */
    fun onEventMainThread(event: EventBusEntity) {
        val msg = event.msg
        LogUtils.e("nettyUtil", msg)
        finish()
    }

    /**
     * initView must come first, because initListener uses the view fields that it assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect_wifi)
        initView()
        initListener()


    }


    /**
     * On Android M and later, asks for fine location with request code 1 when it is not yet
     * granted. Both rationale branches make the same request.
     */
    fun showWifiConfig() {
        val greaterThanAndroidM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

        if (greaterThanAndroidM
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                LogUtils.d("Uriah", "Uriah + shouldShowRequestPermission true")
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)

            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)

            }
        }


    }

    override fun callBackUiThread(msg: Message) {
    }


    private var mTitleView: TitleView? = null
    private fun initView() {
        // Throws if the activity was started without extras.
        fromActivity = "${intent.extras!!.get("from")}"
        topTextView = findViewById<View>(R.id.tv_ap_top) as TextView
        showPassword = findViewById<View>(R.id.iv_show_pwd) as ImageView
        mSsidEditText = findViewById<View>(R.id.editText_hiflying_smartlinker_ssid) as EditText
        mPasswordEditText = findViewById<View>(R.id.editText_hiflying_smartlinker_password) as EditText
        mStartButton = findViewById<View>(R.id.button_hiflying_smartlinker_start) as Button
        // Reading `ssid` here may open the location-service dialog or hide the location prompt
        // layout.
        mSsidEditText!!.setText(ssid)

        // Restores the saved password only when the saved SSID equals the current one. For
        // example, if "Home"/"pw1" was saved and the phone is on "Home", the password field gets
        // pw1; on "Office" it stays empty.
        if (SharedpreferencesUtil.get("ssid", "") != null && ssid == SharedpreferencesUtil.get("ssid", "")){
            mPasswordEditText!!.setText(SharedpreferencesUtil.get("pswd", "") as CharSequence?)
        }
        mTitleView = findViewById<View>(R.id.title_wifi_connect) as TitleView

        mTitleView!!.setTitleListener(object : OnTitleItemClickListener {
            override fun onBack() {
                finish()
            }
            override fun onFunctionText() {}
            override fun onFunction() {}
        })

        // These four sources get the add-device title and hide the top text; every other source
        // gets the connect-Wi-Fi title.
        if(fromActivity == "ScanCodeActivity" || fromActivity == "HandAddCodeActivity" ||
                (fromActivity == "022") || fromActivity == "SwitcherTwoActivity"){
            mTitleView!!.setHead(R.string.add_device)
            topTextView!!.visibility = View.GONE
        }else{
            mTitleView!!.setHead(R.string.connect_wifi)
        }

        // The empty listener makes the overlay background consume taps, so they do not fall
        // through to the form beneath it.
        findViewById<View>(R.id.view_cl_location_layout_bg).setOnClickListener { }
        findViewById<View>(R.id.tv_setting_cancel).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_setting_location).setOnClickListener {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }

        // The `ssid` getter returns "" without coarse location, so the field is refilled once the
        // permission is granted. A denial shows a dialog that points the user to the system
        // permission settings.
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(Manifest.permission.ACCESS_COARSE_LOCATION),
                object : CheckRequestPermissionsListener {
                    override fun onAllPermissionOk(allPermissions: Array<Permission>) {
                        mSsidEditText!!.setText(ssid)

                    }

                    override fun onPermissionDenied(refusedPermissions: Array<Permission>) {
                        PermissionUtil.showOpenPermissionDialog(this@ConnectWifiActivity, "您未允许获取定位权限，您可在系统”设置“-”权限“中开启", "")
                    }
                })
    }


    /**
     * Refreshes the SSID when the user returns, for example from location settings or after
     * switching networks.
     */
    override fun onResume() {
        super.onResume()
        mSsidEditText!!.setText(ssid)
    }

    private fun initListener() {
        mStartButton!!.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                val intent: Intent
                // Four branches: ScanCodeActivity or HandAddCodeActivity go to
                // ResetLechengActivity as "lecheng", and "022" goes there as "022" with extra
                // device fields. SwitcherTwoActivity goes to ConfigWifiActicity as "010". Anything
                // else goes to ConfigWifiActicity as AP or smart.
                if (fromActivity == "ScanCodeActivity" || fromActivity == "HandAddCodeActivity") {
                    intent = Intent(this@ConnectWifiActivity, ResetLechengActivity::class.java)
                    // The string template turns a missing deviceSN into the text "null".
                    intent.putExtra("deviceSN", "${getIntent().extras!!.get("deviceSN")}") //SN码
                    intent.putExtra("configWifiType", "lecheng")
                    if(getIntent().extras!!.get("floor") != null)   //楼层
                        intent.putExtra("floor","${getIntent().extras!!.get("floor")}")
                    if(getIntent().extras!!.get("deviceCode") != null)   //设备code
                        intent.putExtra("deviceCode","${getIntent().extras!!.get("deviceCode")}")
                } else if ("022" == fromActivity) {
                    intent = Intent(this@ConnectWifiActivity, ResetLechengActivity::class.java)
                    intent.putExtra("deviceSN", "${getIntent().extras!!.get("deviceSN")}") //SN码
                    intent.putExtra("configWifiType", "022")

                    if (getIntent().extras!!.get("floor") != null)   //楼层
                        intent.putExtra("floor", "${getIntent().extras!!.get("floor")}")
                    if (getIntent().extras!!.get("deviceAddress") != null)
                        intent.putExtra("deviceAddress", "${getIntent().extras!!.get("deviceAddress")}")
                    if (getIntent().extras!!.get("deviceCode") != null)   //设备code
                        intent.putExtra("deviceCode", "${getIntent().extras!!.get("deviceCode")}")
                    if (getIntent().extras!!.get("devType") != null)   //哪个设备
                        intent.putExtra("devType", "${getIntent().extras!!.get("devType")}")
                    if (getIntent().extras!!.get("deviceModel") != null)   //哪个设备
                        intent.putExtra("deviceModel", "${getIntent().extras!!.get("deviceModel")}")
                }else if (fromActivity == "SwitcherTwoActivity") {
                    intent = Intent(this@ConnectWifiActivity, ConfigWifiActicity::class.java)
                    intent.putExtra("configWifiType", "010")
                    if (getIntent().extras!!.get("floor") != null)   //楼层
                        intent.putExtra("floor", "${getIntent().extras!!.get("floor")}")
                    if (getIntent().extras!!.get("deviceAddress") != null)
                        intent.putExtra("deviceAddress", "${getIntent().extras!!.get("deviceAddress")}")
                    if (getIntent().extras!!.get("plugType") != null)
                        intent.putExtra("plugType", "${getIntent().extras!!.get("plugType")}")

                    // Copied without a null check, so a missing value arrives as "null", unlike
                    // the default branch, which skips it.
                    intent.putExtra("addressTypeCode", "${getIntent().extras!!.get("addressTypeCode")}")
                    intent.putExtra("icon", "")
                    intent.putExtra("apNet", getIntent().getBooleanExtra("apNet", false))
                } else {
                    intent = Intent(this@ConnectWifiActivity, ConfigWifiActicity::class.java)
                    //判断走Ap还是smart
                    val arrayList = getIntent().getStringArrayListExtra("netSetMethod")
                    // Only the first entry is examined. ["AP","SMART"] gives apType, while
                    // ["SMART"], an empty list or a missing extra all give smartType.
                    intent.putExtra("configWifiType", if (arrayList != null) {
                        if (arrayList.size > 0 && "AP" == arrayList[0]) "apType" else "smartType"
                    }else  "smartType")
                    intent.putExtra("apNet", getIntent().getBooleanExtra("apNet", false))
                    if (getIntent().extras!!.get("addressTypeCode") != null)   //传入区域编码
                        intent.putExtra("addressTypeCode", "${getIntent().extras!!.get("addressTypeCode")}")
                    // In this branch floor is always sent, as an empty string when it is absent.
                    if (getIntent().extras!!.get("floor") != null)  //楼层
                        intent.putExtra("floor", "${getIntent().extras!!.get("floor")}")
                    else intent.putExtra("floor", "")
                    if (getIntent().extras!!.get("deviceCode") != null)  //设备code
                        intent.putExtra("deviceCode", "${getIntent().extras!!.get("deviceCode")}")
                    if (getIntent().extras!!.get("titleRemark") != null)
                        intent.putExtra("titleRemark", "${getIntent().extras!!.get("titleRemark")}")
                }

                // trim with `it <= ' '` drops leading and trailing spaces and control characters.
                // The saved pair is what initView compares on the next visit.
                SharedpreferencesUtil.save("ssid", mSsidEditText!!.text.toString().trim { it <= ' ' })
                SharedpreferencesUtil.save("pswd", mPasswordEditText!!.text.toString().trim { it <= ' ' })
                intent.putExtra("ssid", mSsidEditText!!.text.toString().trim { it <= ' ' })
                intent.putExtra("password", mPasswordEditText!!.text.toString().trim { it <= ' ' })
                // houseId is forwarded by every branch and becomes "null" when it is absent.
                intent.putExtra("houseId", "${getIntent().extras!!.get("houseId")}") //房间号
                startActivity(intent)

                // Closing here means going back from the next screen skips this form.
                finish()
            }
        })

        // On each connectivity change, a missing or disconnected Wi-Fi network replaces the SSID
        // with a no-connectivity message and disables start. A live connection refills the SSID
        // and re-enables start.
        mWifiChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                val wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                if (wifi == null || !wifi.isConnected) {
                    mSsidEditText!!.setText(getString(R.string.hiflying_smartlinker_no_wifi_connectivity))
                    mSsidEditText!!.requestFocus()
                    mStartButton!!.isEnabled = false
                    if (mWaitingDialog != null && mWaitingDialog!!.isShowing) {
                        mWaitingDialog!!.dismiss()
                    }
                }else{
                    mSsidEditText!!.setText(ssid)
                    // With a known network name, input moves straight to the password.
                    if (mSsidEditText!!.text.toString().isNotEmpty()) mPasswordEditText!!.requestFocus()
                    mStartButton!!.isEnabled = true
                }
            }
        }
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(mWifiChangedReceiver, intentFilter)

        // Toggles the password between visible and masked. Only an input type exactly equal to the
        // visible variation counts as shown, so any other starting type is treated as masked and
        // the first tap reveals it.
        showPassword!!.setOnClickListener {
            if(mPasswordEditText!!.inputType != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
                mPasswordEditText!!.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                showPassword!!.setImageResource(R.drawable.icon_eye_cansee)
            }else {
                mPasswordEditText!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                showPassword!!.setImageResource(R.drawable.icon_eye_cannotsee)
            }
            // Changing the input type resets the cursor, so it is moved back to the end of any
            // existing text.
            val editable = mPasswordEditText!!.text.toString()
            if (!TextUtils.isEmpty(editable))
                mPasswordEditText!!.setSelection(editable.length)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in initListener.
        unregisterReceiver(mWifiChangedReceiver)
    }

    /**
     * Returns "" when coarse location is not granted, when no connection info exists, or when the
     * platform reports an unknown SSID. Otherwise it returns the name, with surrounding quotes
     * stripped.
     */
    private val ssid: String
        get() {
            val permissions = SoulPermission.getInstance()
                    .checkPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
            if (!permissions[0].isGranted) {
                mSsidEditText!!.requestFocus()
                return ""
            } else {
                val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                //获取当前连接的wifi
                val wifiInfo = wifiManager.connectionInfo
                if (wifiInfo != null) {
                    var ssid = wifiInfo.ssid
                    // The platform reports this placeholder instead of the real name when location
                    // access or the location service is unavailable. The dialog asks the user to
                    // turn location on.
                    if (ssid.contains("unknown ssid")) {
                        if (showOpenLocalServiceDialog != null && showOpenLocalServiceDialog!!.isShowing) {
                            return ""
                        }
                        showOpenLocalServiceDialog = PermissionUtil.showOpenLocalServiceDialog(this, "为了从系统设置中读取Wi-FI名称，需要访问您的位置信息", "")
                        mSsidEditText!!.requestFocus()
                        return ""
                    }else{
                        // A real name is readable, so the location prompt and its background
                        // overlay are hidden.
                        findViewById<View>(R.id.cl_location_layout).visibility = View.GONE
                        findViewById<View>(R.id.view_cl_location_layout_bg).visibility = View.GONE
                    }
                    mPasswordEditText!!.requestFocus()
                    // Wi-Fi names arrive wrapped in double quotes: "\"Home\"" becomes Home. The
                    // length check leaves a bare pair of quotes unchanged instead of turning it
                    // into an empty name.
                    return if (ssid.length > 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        ssid.substring(1, ssid.length - 1)
                    } else ssid
                } else {
                    mSsidEditText!!.requestFocus()
                    return ""
                }
            }
        }

    companion object {

        private const val TAG = "CustomizedActivity"
    }

}
