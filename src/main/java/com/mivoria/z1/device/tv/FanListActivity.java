/*
 * The brand list for adding a remote to a first-generation hub (the add screen opens it for a fan
 * "003", a TV "004", a sweeper "005" or a set-top box "006", with "ziId" the hub and "nameTag" ""):
 * the brands of the type, filtered as typed, and a brand typed in through "自定义", as in
 * FanList1Activity. The picked brand is added as a sub-device of the hub (subset/add, model "0",
 * in the room the add screen chose, Constans.localAddAddressId, the brand as its deviceBrand); once
 * added, the adding flow is closed ("关闭") and the new device's page opens in learning, its
 * "fanStateTag", "tvStateTag" or "sweepStateTag" "0", with the new "id", the hub and the brand as
 * its name, so that the user teaches the hub the remote's keys; the list closes. A refusal shows
 * the cloud's text and the list stays. With a "nameTag" it renames a device as FanList1Activity
 * does.
 */
package com.mivoria.z1.device.tv;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AppIdUtil;
import com.mivoria.z1.version4.DeviceControlActivity;
import com.mivoria.z1.version5.DeviceControlByRoomActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class FanListActivity extends FanList1Activity {

    @Override
    protected void pickBrand(JSONObject brand, String brandName) {
        if (!TextUtils.isEmpty(extra("nameTag"))) {
            super.pickBrand(brand, brandName);
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceModel", "0");
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        map.put("addressId", Constans.localAddAddressId);
        JSONObject body = new JSONObject();
        body.put("deviceBrand", brandName);
        NetWorkUtil.instans().requestPostByAsyBody("subset/add?", map, body.toJSONString(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                if (json.getIntValue("flag") == 1 && json.getJSONObject("data") != null) {
                    post(21, new String[]{json.getJSONObject("data").getString("id"), brandName});
                } else {
                    post(120, json.getString("msg"));
                }
            }

            @Override
            public void onFail(String message) {
                post(120, message);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        if (msg.what != 21) {
            super.callBackUiThread(msg);
            return;
        }
        String[] added = (String[]) msg.obj;
        EventBus.getDefault().post(new EventBusEntity("关闭"));
        Intent intent = new Intent(this, AppIdUtil.isBaseZhiKong() ? DeviceControlByRoomActivity.class : DeviceControlActivity.class);
        switch (deviceType) {
            case "004":
            case "006":
                intent.putExtra("tvStateTag", "0");
                intent.putExtra("tvName", added[1]);
                break;
            case "005":
                intent.putExtra("sweepStateTag", "0");
                intent.putExtra("sweepName", added[1]);
                break;
            default:
                intent.putExtra("fanStateTag", "0");
                intent.putExtra("fanName", added[1]);
                break;
        }
        intent.putExtra("ziId", ziId);
        intent.putExtra("id", added[0]);
        startActivity(intent);
        finish();
    }
}
