/*
 * Lets the user rename a sub-device. show opens a non-cancelable ConfirmNameDialog prefilled with
 * the title view's heading. A confirm callback (type 1) with a non-blank name sends the device's
 * id, model, type, ziId and the new name as a POST to "subset/modify?". The response is logged and
 * parsed into a BaseVersion5Entity.
 */
package com.mivoria.z1.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.database.entity.entity5.BaseVersion5Entity;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

public class ConfirmNameDialogUtil {

    public static void show(Context context, final TitleView mTitleView, final DeviceEntityV4.DataBean.DevicesBean devicesBean) {
        ConfirmNameDialog confirmDialog = new ConfirmNameDialog(context, new Callback1() {
            @Override
            public void callback(int type, String positioName) {

                // Callback types other than 1 send nothing, and names made only of spaces are
                // ignored.
                if (type == 1) {
                    // 确认修改子设备名称
                    if (TextUtils.isEmpty(positioName.trim())) {
                        return;
                    }
                    // The name is sent untrimmed, so " Hall " keeps its spaces.
                    subsetModify(devicesBean,positioName);
                }
            }
        });

        confirmDialog.setMaxEms(12);
        confirmDialog.setOldName(mTitleView.getHead());
        confirmDialog.setContent("修改设备名称");
        confirmDialog.setCancleBtn(R.string.cancel);
        confirmDialog.setSureBtn(R.string.sure);
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    private static void subsetModify(DeviceEntityV4.DataBean.DevicesBean devicesBean, String positioName) {
        NetWorkUtil netWorkUtil = NetWorkUtil.instans();
        HashMap<String, Object> map = new HashMap<>();
        // The request body identifies the device by these four fields from the bean; the name is
        // added only when it is not empty.
        map.put("deviceId", devicesBean.getId());
        map.put("deviceModel", devicesBean.getDeviceModel());
        map.put("deviceType", devicesBean.getDeviceType());
        map.put("ziId", devicesBean.getZiId());
        if (!TextUtils.isEmpty(positioName)) {
            map.put("name", positioName);
        }
        netWorkUtil.requestPostByAsyBody("subset/modify?", map, "{}", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("subsetModify", "ShareDeviceActivity onSuccess()" + respone);
                JSON.parseObject(respone, BaseVersion5Entity.class).getFlag();
            }

            @Override
            public void onFail(String respone) {

            }
        });

    }
}
