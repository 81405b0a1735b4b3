/*
 * Sends device commands to the server and reports problems only as toasts, so a successful
 * response (flag 1) gives no feedback. execSend issues a GET with a command and a ziId, while
 * subsetControl posts a control operation for one device with an empty JSON body. Toasts are
 * posted through MainHandler, a handler bound to the main looper, so they run on the main thread
 * whichever thread delivers the network callback. ExecSendUtil itself is a lazily created single
 * instance with no fields.
 */
package com.mivoria.z1.version5;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity5.AllDeviceEntity;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ShakeUtil;
import com.mivoria.z1.utils.ToastUtil;

import java.util.HashMap;

public class ExecSendUtil {
    /**
     * The first call creates the instance and later calls return the same object; since it holds
     * no fields, callers share nothing else through it.
     */
    public static ExecSendUtil getInstance() {
        if (instance == null) {
            instance = new ExecSendUtil();
        }
        return instance;
    }

    private static ExecSendUtil instance;

    /**
     * The private constructor binds the handler to the main looper. The volatile field with the
     * double check inside the lock lets only one instance be created even when first calls race.
     */
    public static class MainHandler extends Handler {
        private static volatile MainHandler mInstance;

        private MainHandler() {
            super(Looper.getMainLooper());
        }

        public static MainHandler getInstance() {
            if (mInstance == null) {
                synchronized (MainHandler.class) {
                    if (mInstance == null) {
                        mInstance = new MainHandler();
                    }
                }
            }
            return mInstance;
        }
    }

    /**
     * Private variant that takes the ids directly and a Context, used for Toast.makeText instead
     * of ToastUtil; it sends the same fields as the public method except isVirtual.
     */
    private void subsetControl(final Context context, String content, String ziId,
                               String deviceId, String deviceModel, String deviceType) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        map.put("oper", content);
        instans.requestPostByAsyBody("subset/control?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 != simpleEntty.getFlag()) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, simpleEntty.getMsg(), Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }

            @Override
            public void onFail(String message) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                    }
                });
            }
        });

    }

    /**
     * The command goes out as "cmd" and the mac argument as "ziId". A response flag other than 1
     * toasts the server message, and a network failure toasts the error text.
     */
    public void execSend(String content, String mac) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("cmd", content);
        map.put("ziId", mac);
        instans.requestGetByAsy("exec/send?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 != simpleEntty.getFlag()) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(simpleEntty.getMsg());

                        }
                    });
                }
            }

            @Override
            public void onFail(String message) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(message);
                    }
                });
            }
        });
    }

    /**
     * Vibrates through ShakeUtil before sending, then posts the device's id, model, type and
     * isVirtual flag with the operation. The map is Object-valued so the boolean isVirtual can sit
     * beside the strings. A response flag other than 1 toasts the server message on the main
     * thread.
     */
    public void subsetControl(String content, String mac, AllDeviceEntity.DataBean.DeviceBean deviceBean) {
        ShakeUtil.setShake();
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", deviceBean.getId());
        map.put("deviceModel", deviceBean.getDeviceModel());
        map.put("deviceType", deviceBean.getDeviceType());
        map.put("isVirtual", deviceBean.isVirtual());
        map.put("ziId", mac);
        map.put("oper", content);
        instans.requestPostByAsyBody("subset/control?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetControl", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty simpleEntty = JSON.parseObject(respone, SimpleEntty.class);
                if (1 != simpleEntty.getFlag()) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(simpleEntty.getMsg());

                        }
                    });
                }
            }

            @Override
            public void onFail(String message) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(message);
                    }
                });
            }
        });
    }
}
