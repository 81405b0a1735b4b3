/*
 * Shows the name, model and code of one camera channel, and lets the user copy the code or rename
 * the device. A rename goes from the dialog to the thirdDevice/modifyDevice request. On success,
 * callBackUiThread updates the view and the ChannelInfo, then posts the new name over EventBus,
 * which CameraDetailActivity uses to refresh its own name field.
 */
package com.lorreno.demo.mivoria;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorreno.demo.business.Business;
import com.lorreno.demo.business.entity.ChannelInfo;
import com.mivoria.z1.R;
import com.mivoria.z1.UniKongApp;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class CameraNameDetailActivity extends BaseActivity {
    private TextView tv_device_name, tv_device_type, tv_device_code, tv_device_code_copy;
    private TitleView mTitleView;
    private ImageView ImageView01_name_edit;
    private String mChannelUUID;
    /**
     * Looked up from Business by the "UUID" extra. initView reads it directly, so an unknown UUID
     * fails at the first getter.
     */
    private ChannelInfo channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_name);
        initView();
    }

    private void initView() {
        mChannelUUID = getIntent().getStringExtra("UUID");
        channel = Business.getInstance().getChannel(mChannelUUID);

        mTitleView = (TitleView) findViewById(R.id.title_camera_name);
        mTitleView.setHead("设备详情");  // 标题
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onFunction() {

            }

            @Override
            public void onFunctionText() {

            }
        });

        tv_device_name = findViewById(R.id.tv_device_name);
        tv_device_type = findViewById(R.id.tv_device_type);
        tv_device_code = findViewById(R.id.tv_device_code);
        tv_device_code_copy = findViewById(R.id.tv_device_code_copy);

        ImageView01_name_edit = (ImageView) findViewById(R.id.ImageView01_name_edit);

        tv_device_name.setText(channel.getName());
        tv_device_type.setText(channel.getDeviceModel());
        tv_device_code.setText(channel.getDeviceCode());

        tv_device_code_copy.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // The clipboard is reached through UniKongApp.getActivity() rather than this
                // activity. The text copied is the code exactly as shown in tv_device_code.
                ClipboardManager cm = (ClipboardManager) UniKongApp.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(tv_device_code.getText());
                cm.getText();
                Toast.makeText(CameraNameDetailActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
            }
        });

        ImageView01_name_edit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                RenameNameDialog dialog = new RenameNameDialog(CameraNameDetailActivity.this, new Callback1() {
                    @Override
                    public void callback(int position, final String positioName) {
                        if (position == 1) {
                            // Position 1 is the save button. A name that is empty after trimming
                            // is dropped without a message, while a name with surrounding spaces
                            // is sent untrimmed.
                            if (TextUtils.isEmpty(positioName.trim())) {
                                return;
                            }
                            modifyDevice(positioName);
                        }
                    }
                });
                dialog.setOldName(channel.getName());
                dialog.setContent("修改摄像机名称");
                dialog.setCancleBtn(R.string.cancel);
                dialog.setSureBtn(R.string.save);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Sends the device code, the stored houseId and the new name. Only flag 1 leads to message
     * 169, which carries the name. A failure becomes 170, which callBackUiThread reports with a
     * toast, and any other flag is dropped.
     */
    private void modifyDevice(final String name) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> parms = new HashMap<>();
        parms.put("deviceId", channel.getDeviceCode());
        parms.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        parms.put("deviceName", name);
        instans.requestPostByAsynewApi("thirdDevice/modifyDevice?", parms, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.i("updateBlindEntityName", "ShareDeviceActivity onSuccess()" + response);
                SimpleEntty entity = JSON.parseObject(response, SimpleEntty.class);
                //成功
                if (1 == entity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 169;
                    msg.obj = name;
                    callBackUiThread(msg);
                }
            }

            @Override
            public void onFail(String ex) {
                Message msg = getHandler().obtainMessage(170);
                msg.obj = ex;
                callBackUiThread(msg);
            }
        });
    }

    /**
     * On 169, the new name goes into the view and into channel's device name. Posting it as a
     * ChooseHomeEvent updates CameraDetailActivity unless the name equals one of that screen's
     * signal codes; the following "2" event is ignored there.
     */
    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case 169:
                String name = (String) msg.obj;
                tv_device_name.setText(name);
                channel.setDeviceName(name);
                EventBus.getDefault().post(new ChooseHomeEvent(name));
                EventBus.getDefault().post(new ChooseHomeEvent("2"));
                break;
            case 170:
                Toast.makeText(CameraNameDetailActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;

        }
    }
}
