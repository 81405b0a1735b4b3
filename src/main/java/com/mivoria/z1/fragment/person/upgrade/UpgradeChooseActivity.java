/*
 * Lists devices that can be upgraded, totals a single per-device price for the ones the user
 * ticks, and starts a WeChat payment for them. onResume resets the selection and fetches devices
 * for the stored houseId; code 284 rebuilds the expandable list and shows a zero total. Item
 * clicks add or remove a device key in mStringList and recompute totalAmount as price times count.
 * isGray enables the buy button only when the total is not "0" and WeChat pay is checked. Pressing
 * buy joins the keys with underscores and posts them, and code 282 turns the server's signed order
 * into a PayReq sent through the registered IWXAPI.
 */
package com.mivoria.z1.fragment.person.upgrade;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.common.CommonConstant;
import com.mivoria.z1.database.entity.AppPayEntity;
import com.mivoria.z1.database.entity.UpgradeDeviceEntity;
import com.mivoria.z1.device.DeviceExpandableListView;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.listener.OnExbandItemClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UpgradeChooseActivity extends BaseActivity {
    private UpgradeDeviceAdapter deviceAdapter;
    private DeviceExpandableListView mListView;
    private TitleView mTitleView;
    private CheckBox weChatPay;
    private CheckBox aliPay;
    private TextView totalMoney;
    private TextView toBuy;
    /**
     * Keys of ticked devices in click order; its size drives the total and its contents become the
     * macs parameter.
     */
    private List<String> mStringList = new ArrayList<>();
    /**
     * Kept as the exact text shown in totalMoney. The literal "0" is the only value treated as
     * nothing selected, which holds because any non-empty selection yields a double string such as
     * "30.0".
     */
    private String totalAmount = "0";
    private IWXAPI iwxapi;//微信支付实例
    /**
     * Static, so it is shared by all instances and keeps its last value when a fetch returns an
     * empty list.
     */
    private static double price;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_upgrade);
        initView();
        // The API must be registered with the app id before sendReq in the 282 case can hand a
        // request to WeChat.
        iwxapi = WXAPIFactory.createWXAPI(UniKongApp.appContext, DifferConstans.WX_APP_ID, false);
        iwxapi.registerApp(DifferConstans.WX_APP_ID);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing here keeps totalAmount and mStringList matching the freshly fetched list, which
        // 284 shows with the total at "0".
        totalAmount = "0";
        mStringList.clear();
        needUpgradeToOnlineDevices();

    }

    private void initView() {

        weChatPay = findViewById(R.id.cb_wechat_pay);
        aliPay = findViewById(R.id.cb_ali_pay);
        totalMoney = findViewById(R.id.tv_total_money);
        toBuy = findViewById(R.id.tv_to_buy);
        mTitleView = findViewById(R.id.title_choose_upgrade);
        mTitleView.setHead(R.string.choose_upgrade_device);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {

            @Override
            public void onFunction() {
            }

            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunctionText() {
            }
        });
        mListView = (DeviceExpandableListView) findViewById(R.id.expandablelist);

        weChatPay.setOnClickListener(this);
        // aliPay has no case in onClick, so its clicks change only its own checked state.
        aliPay.setOnClickListener(this);
        toBuy.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_wechat_pay:
                // For one app id constant the WeChat option is refused and unchecked; otherwise
                // the buy button state is recomputed.
                if (DifferConstans.APPID_S_VOICE.equals(CommonConstant.APPTYPE_STANDARD)) {
                    ToastUtil.show("微信支付正在开发中。");
                    weChatPay.setChecked(false);
                } else {
                    isGray();
                }
                break;

            case R.id.tv_to_buy:

                // Checks run in order: an empty total first, then the payment method. appPay
                // repeats the empty-selection check on mStringList.
                if (totalMoney.getText().toString().trim().equals("0")) {
                    ToastUtil.show("请选择需要升级的设备");
                    return;
                } else if (!weChatPay.isChecked()) {
                    ToastUtil.show("请选择支付方式");
                    return;
                } else {
                    appPay();
                }
                break;
        }
    }

    private void isGray() {
        // Both conditions are read from the views, so the text in totalMoney and the checkbox
        // state must already be updated when this runs.
        if (totalMoney.getText().toString().trim().equals("0") ||
                !weChatPay.isChecked()) {
            toBuy.setEnabled(false);
            toBuy.setBackground(getDrawable(R.drawable.btn_round_360_gray));
        } else {
            toBuy.setEnabled(true);
            toBuy.setBackground(getDrawable(R.drawable.btn_round_360_bg));
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 284:
                // totalAmount was reset to "0" in onResume, so the display and the disabled button
                // match an empty selection.
                totalMoney.setText(totalAmount);
                toBuy.setEnabled(false);
                toBuy.setBackground(getDrawable(R.drawable.btn_round_360_gray));
                UpgradeDeviceEntity deviceEntity = (UpgradeDeviceEntity) msg.obj;
                // A null data list leaves the previous adapter in place.
                if (deviceEntity.getData() != null) {
                    setViewData(deviceEntity);
                }
                break;


            case 285:
                ToastUtil.show((String) msg.obj);
                break;
            case 282:
                AppPayEntity payEntity = (AppPayEntity) msg.obj;
                // Every payment field comes from the server response; the client only adds the
                // fixed packageValue and sends the request.
                String appid = payEntity.getData().getAppid();
                //微信支付商户号
                String partnerid = payEntity.getData().getPartnerid();
                //预支付码
                String prepayid = payEntity.getData().getPrepayid();
                //随机串，防重发
                String noncestr = payEntity.getData().getNoncestr();
                //时间戳，防重发
                String timestamp = payEntity.getData().getTimestamp();
                //签名
                String sign = payEntity.getData().getSign();
                final PayReq req = new PayReq();
                req.appId = appid;
                req.partnerId = partnerid;
                req.prepayId = prepayid;
                //微信这里应该是使用固定值Sign=WXPay才能支付成功
                req.packageValue = "Sign=WXPay";
                req.nonceStr = noncestr;
                req.timeStamp = timestamp;
                req.sign = sign;
                iwxapi.sendReq(req);

                break;
            case 283:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }


    // 设置数据
    private void setViewData(UpgradeDeviceEntity entity) {
        // A new adapter replaces any earlier one on each successful fetch.
        deviceAdapter = new UpgradeDeviceAdapter(getBaseContext(), entity.getData());
        if (entity.getData().size() > 0) {
            // The first device's price is used for every device; for example, price 10.0 with
            // three ticked gives "30.0".
            price = Double.parseDouble(entity.getData().get(0).getPrice());
        }
        mListView.setAdapter(deviceAdapter);
        // Every group is expanded so all devices are visible without tapping a header.
        for (int i = 0; i < deviceAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
        deviceAdapter.setmOnExpandItemClickListener(new OnExbandItemClickListener() {
            @Override
            public void onClick(View v, int groupPosition, int childPosition, int type, int gId, String disStatus) {
                // gId 0 removes the first occurrence of the key and gId 1 appends it; other values
                // change nothing but still refresh the buy button.
                switch (gId) {
                    case 0:
                        mStringList.remove(disStatus);
                        if (mStringList.size() == 0) {
                            totalAmount = "0";
                        } else {
                            // Trace: price 10.0 and two keys gives 10.0 * 2 = 20.0, shown as
                            // "20.0".
                            totalAmount = String.valueOf(price * mStringList.size());
                        }
                        totalMoney.setText(totalAmount);
                        break;
                    case 1:
                        mStringList.add(disStatus);
                        if (mStringList.size() == 0) {
                            totalAmount = "0";
                        } else {
                            totalAmount = String.valueOf(price * mStringList.size());
                        }
                        totalMoney.setText(totalAmount);
                        break;
                }
                isGray();
            }
        });

    }

    private void appPay() {
        StringBuilder builder = new StringBuilder();
        if (mStringList.size() == 0) {
            ToastUtil.show("请选择需要升级的设备");
            return;
        } else {
            // Joins keys with underscores and no trailing separator: ["A", "B", "C"] becomes
            // "A_B_C", and a single key stays as it is.
            for (int i = 0; i < mStringList.size(); i++) {
                if (i < mStringList.size() - 1) {
                    builder.append(mStringList.get(i)).append("_");
                } else {
                    builder.append(mStringList.get(i));
                }
            }
        }

        final String macs = String.valueOf(builder);
        // totalAmount is sent as the displayed string; goodsType and payMode are fixed values.
        NetWorkUtil.instans().requestPostByAsynew("pay/appPay?", new HashMap<String, String>() {{
            put("totalAmount", totalAmount);
            put("macs", macs);
            put("goodsType", "1");
            put("payMode", "2");

        }}, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("appPay", "onSuccess()" + respone);
                AppPayEntity payEntity = JSON.parseObject(respone, AppPayEntity.class);
                if (1 == payEntity.getFlag()) {
                    // obtainMessage only sets the code; the message is passed straight to
                    // callBackUiThread, not posted to the handler.
                    Message message = getHandler().obtainMessage(282);
                    message.obj = payEntity;
                    callBackUiThread(message);
                } else {
                    Message message = getHandler().obtainMessage(283);
                    message.obj = payEntity.getMsg();
                    callBackUiThread(message);
                }

            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(283);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * 获取需要升级的设备
     */
    private void needUpgradeToOnlineDevices() {
        NetWorkUtil.instans().requestPostByAsynewApi("pay/needUpgradeToOnlineDevices?", new HashMap<String, String>() {{
            // An absent houseId is sent as an empty string.
            put("houseId", SharedpreferencesUtil.get("houseId", ""));
        }}, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("needUpgrade", "onSuccess()" + respone);
                UpgradeDeviceEntity deviceEntity = JSON.parseObject(respone, UpgradeDeviceEntity.class);
                if (1 == deviceEntity.getFlag()) {
                    Message message = getHandler().obtainMessage(284);
                    message.obj = deviceEntity;
                    callBackUiThread(message);
                } else {
                    // Server errors and transport failures both end in 285, which shows their
                    // message as a toast.
                    Message message = getHandler().obtainMessage(285);
                    message.obj = deviceEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(285);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }


}
