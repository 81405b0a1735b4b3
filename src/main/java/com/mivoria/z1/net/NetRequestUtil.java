/*
 * Fetches a device's latest status with an asynchronous GET to "subset/getLastStatus?" using
 * deviceId and deviceType, parses the JSON reply into DeviceStateEntity, and reports the outcome
 * as a Message passed to callBackUiThread. A flag of 1 produces what 242 with the entity; any
 * other flag or a transport failure produces what 243 with a text.
 */
package com.mivoria.z1.net;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity4.DeviceStateEntity;
import com.mivoria.z1.utils.LogUtils;

import java.util.HashMap;

public class NetRequestUtil extends BaseActivity {

    private void queryDeviceLastInfo(String deviceId, String deviceType) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> parm = new HashMap<>();
        parm.put("deviceId", deviceId);
        parm.put("deviceType", deviceType);
        instans.requestGetByAsy("subset/getLastStatus?", parm, new NetWorkUtil.ReqCallBack() {

            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("queryDeviceLastInfo", "ShareDeviceActivity onSuccess()" + respone);
                DeviceStateEntity deviceStateEntity = JSON.parseObject(respone, DeviceStateEntity.class);
                // Only a flag of exactly 1 counts as success; any other flag takes the same 243
                // path as a network error, carrying the server's msg instead of the error text.
                if (1 == deviceStateEntity.getFlag()) {
                    // Message.obtain takes a recycled Message from the shared pool rather than
                    // allocating one each time.
                    Message msg = Message.obtain();
                    msg.what = 242;
                    msg.obj = deviceStateEntity;
                    // arg1 carries a string resource id, not a number from the reply.
                    msg.arg1 = R.string.position;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 243;
                    msg.obj = deviceStateEntity.getMsg();
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String error) {
                Message msg = Message.obtain();
                msg.what = 243;
                msg.obj = error;
                callBackUiThread(msg);
            }
        });
    }


    @Override
    public void callBackUiThread(Message msg) {

    }
}
