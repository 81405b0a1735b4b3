/*
 * The two cloud requests of the curtain-learning screens (first setup and adding again): sending a
 * learnt code to the curtain and adding the curtain. Answers go to the screen's callBackUiThread.
 */
package com.mivoria.z1.new433.curtain;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entitya2.BlindTestEntity;
import com.mivoria.z1.net.NetWorkUtil;

import java.util.HashMap;

final class CurtainRequests {

    private CurtainRequests() {
    }

    /** The gateway sends the learnt code (oper) to the curtain; a refusal is shown (80). */
    static void test(BaseActivity screen, String ziId, String code) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceType", "009");
        map.put("oper", code);
        NetWorkUtil.instans().requestPostByAsyBody("subset/test?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                if (json.getIntValue("flag") != 1) {
                    onFail(json.getString("msg"));
                }
            }

            @Override
            public void onFail(String error) {
                Message message = Message.obtain();
                message.what = 80;
                message.obj = error;
                screen.callBackUiThread(message);
            }
        });
    }

    /**
     * Adds the curtain behind the gateway with its brand and learnt codes, in the room; the
     * device as added (data) comes back as the obj of 165, a refusal as the text of 166.
     */
    static void add(BaseActivity screen, String ziId, String type, String subtype, String addressId,
                    String brand, String openCode, String closeCode, String stopCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ziId", ziId);
        map.put("deviceType", type);
        map.put("subtype", subtype);
        map.put("addressId", addressId);
        JSONObject body = new JSONObject();
        body.put("deviceBrand", brand);
        body.put("openCode", openCode);
        body.put("closeCode", closeCode);
        body.put("stopCode", stopCode);
        NetWorkUtil.instans().requestPostByAsyBody("subset/add?", map, body.toJSONString(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                BlindTestEntity entity = JSON.parseObject(respone, BlindTestEntity.class);
                if (entity.getFlag() != 1) {
                    onFail(entity.getMsg());
                    return;
                }
                entity.setObj(JSON.parseObject(respone).getObject("data", BlindTestEntity.ObjBean.class));
                Message message = Message.obtain();
                message.what = 165;
                message.obj = entity;
                screen.callBackUiThread(message);
            }

            @Override
            public void onFail(String error) {
                Message message = Message.obtain();
                message.what = 166;
                message.obj = error;
                screen.callBackUiThread(message);
            }
        });
    }
}
