/*
 * The live picture of a device of the camera platform that is in a house's device list (a camera,
 * type "020", or a lock with a camera, "023" model 1 or "051"). The device list opens it with the
 * device ("deviceDetail", the platform's device with its channels and checkedChannel), its
 * "addressId", the cloud's record "id", "deviceId" and "deviceType". It shows the device's name
 * and whether it is online; the platform stand-in sends no video, so the picture area says so.
 * The title's button opens the device's detail screen (DeviceDetailLCActivity) with the same
 * extras; a lock also has its unlock records (UnlockRecordActivity).
 */
package com.lorreno.demo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.openapi.entity.DeviceDetailListData;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.gateway.UnlockRecordActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.view.TitleView;

public class DeviceOnlineMediaPlayActivity extends BaseActivity {
    private DeviceDetailListData.ResponseData.DeviceListBean device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_play);
        device = (DeviceDetailListData.ResponseData.DeviceListBean) getIntent().getSerializableExtra("deviceDetail");
        String type = getIntent().getStringExtra("deviceType");

        TitleView titleView = findViewById(R.id.title_media_play);
        titleView.setHead(name());
        titleView.setHeadFuntion(R.drawable.icon_device_more);
        titleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {
                Intent intent = new Intent(DeviceOnlineMediaPlayActivity.this, DeviceDetailLCActivity.class);
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
            }

            @Override
            public void onFunctionText() {
            }
        });
        boolean online = device != null && !"offline".equals(status());
        ((TextView) findViewById(R.id.tv_video_state)).setText(online ? R.string.media_no_picture : R.string.media_offline);
        ((TextView) findViewById(R.id.tv_media_mode)).setText(R.string.media_live);
        View unlockRecord = findViewById(R.id.bt_unlock_record);
        unlockRecord.setVisibility("023".equals(type) || "051".equals(type) ? View.VISIBLE : View.GONE);
        unlockRecord.setOnClickListener(this);
    }

    /** The shown channel's name, or the device's when it has no channels. */
    private String name() {
        if (device == null) {
            return "";
        }
        if (device.getChannelList() != null && device.getChannelList().size() > device.checkedChannel
                && !TextUtils.isEmpty(device.getChannelList().get(device.checkedChannel).channelName)) {
            return device.getChannelList().get(device.checkedChannel).channelName;
        }
        return device.name;
    }

    private String status() {
        if (device.getChannelList() != null && device.getChannelList().size() > device.checkedChannel) {
            return device.getChannelList().get(device.checkedChannel).status;
        }
        return device.status;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bt_unlock_record && device != null) {
            Intent intent = new Intent(this, UnlockRecordActivity.class);
            intent.putExtra("deviceId", device.deviceId);
            startActivity(intent);
        }
    }

    @Override
    public void callBackUiThread(Message msg) {
    }
}
