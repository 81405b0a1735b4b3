/*
 * Shows and edits two aliases of one sub-device, a position alias and a device alias, stored on
 * the server. initView reads deviceId, deviceModel, deviceType and ziId from the intent extras and
 * wires the two rows, the clear button and the confirm button. It then calls subsetGetDetail to
 * load the current aliases. Tapping a row opens a rename dialog, and a non-blank name goes to
 * updateModelTime, which posts only the alias field for that row. Every network result becomes a
 * Message passed to callBackUiThread, which updates the two text views or shows a toast, so the
 * codes set in the requests must match the cases handled there.
 */
package com.mivoria.z1.version5;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.entity5.NewSceneEntity;
import com.mivoria.z1.database.entity.entitya2.AddModelEntity;
import com.mivoria.z1.database.entity.entitya2.SafeVoiceEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.mine.aboutversion.feature.Callback;
import com.mivoria.z1.mine.aboutversion.feature.Callback1;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceOtherNameActivity extends BaseActivity {
    private TextView tv_position_alias, tv_device_alias;
    private Button clearButton;
    private RelativeLayout nameRl, positionRl;
    private TitleView mtTitleView;
    private Button bt_sure;
    private List<NewSceneEntity.DataBean> mDatas = new ArrayList<>();
    private String deviceId = "";
    private String deviceModel = "";
    private String deviceType = "";
    private String ziId = "";
    private TextView setTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_other_name);
        initView();
    }

    private void initView() {
        // Precondition: all four extras must be present, because get(...).toString() throws on a
        // missing key; the values are then sent unchanged with both requests.
        deviceId = getIntent().getExtras().get("deviceId").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        deviceType = getIntent().getExtras().get("deviceType").toString();
        ziId = getIntent().getExtras().get("ziId").toString();
        tv_position_alias = findViewById(R.id.tv_position_alias);
        tv_device_alias = findViewById(R.id.tv_device_alias);
        setTv = findViewById(R.id.tv_set_device);
        clearButton = findViewById(R.id.bt_start_config);
        bt_sure = findViewById(R.id.bt_sure);

        nameRl = findViewById(R.id.rl_name);
        positionRl = findViewById(R.id.rl_position);

        // The activity itself is the click listener for both rows; onClick below tells them apart
        // by view id.
        nameRl.setOnClickListener(this);
        positionRl.setOnClickListener(this);

        clearButton = findViewById(R.id.bt_start_config);
        mtTitleView = findViewById(R.id.title_other_name);
        mtTitleView.setHead("设置设备别名");

        mtTitleView.setTitleListener(new OnTitleItemClickListener() {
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
        // Clearing asks for confirmation first; only callback position 1 runs clearAll, and any
        // other position leaves the aliases untouched.
        clearButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                ConfirmDialog confirmDialog = new ConfirmDialog(DeviceOtherNameActivity.this, new Callback() {
                    @Override
                    public void callback(int position) {
                        if (position == 1) {
                            clearAll();
                        }
                    }
                });
                confirmDialog.setContent("是否清除设备别名？");
                confirmDialog.setCancleBtn(R.string.cancel);
                confirmDialog.setSureBtn(R.string.sure);
                confirmDialog.setCancelable(false);
                confirmDialog.show();
            }
        });

        // Confirm only closes the screen, because each alias change has already been sent to the
        // server when it was saved in the dialog.
        bt_sure.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });


        subsetGetDetail();
    }

    /**
     * Flag -1 makes updateModelTime send both alias fields as empty strings, so both aliases are
     * cleared in one request.
     */
    private void clearAll() {
        updateModelTime(-1, "");
    }

    /**
     * The device row maps to flag 1 and the position row to flag 0; the current text is passed so
     * the dialog can show the old name.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.rl_name) {
            setData(1, tv_device_alias.getText().toString());

        } else if (i == R.id.rl_position) {
            setData(0, tv_position_alias.getText().toString());
        }
    }

    /**
     * The name is checked only after trimming, so a blank or all-space name is rejected with a
     * toast and no request is sent. A name with spaces around text is still sent untrimmed: "  ab
     * " goes out as "  ab ". Input is limited to 8 ems.
     */
    private void setData(int flag, String oldName) {
        RenameNameDialog renameNameDialog = new RenameNameDialog(DeviceOtherNameActivity.this, new Callback1() {
            @Override
            public void callback(int position, String name) {
                if (position == 1) {
                    if (TextUtils.isEmpty(name.trim())) {
                        ToastUtil.show("别名不能为空");
                    } else {
                        updateModelTime(flag, name);
                    }
                }
            }
        });
        renameNameDialog.setMaxEms(8);
        renameNameDialog.setHintName("");
        renameNameDialog.setOldName(oldName);
        renameNameDialog.setContent("设置设备别名");
        renameNameDialog.setCancleBtn(R.string.cancel);
        renameNameDialog.setSureBtn(R.string.save);
        renameNameDialog.setCancelable(false);
        renameNameDialog.show();
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            // Success of updateModelTime, with arg1 carrying the flag that was sent. An empty
            // alias can only come from clearAll, because setData rejects blank names, so both
            // views are cleared and the method returns. Otherwise flag 0 updates the position view
            // and any other flag updates the device view.
            case 0x00A1:
                String aliasStr = (String) msg.obj;
                int flag = msg.arg1;
                if (aliasStr.isEmpty()) {
                    tv_device_alias.setText("");
                    tv_position_alias.setText("");
                    return;
                }
                if (flag == 0) {
                    tv_position_alias.setText(aliasStr);
                } else {
                    tv_device_alias.setText(aliasStr);

                }
                break;
            // Loaded details: the header text changes only when a target is present, while both
            // alias views are always overwritten with the server's values.
            case 0x00C6:
                SafeVoiceEntity simpleEntty = (SafeVoiceEntity) msg.obj;
                if (simpleEntty.getData().getTarget() != null) {
                    setTv.setText(simpleEntty.getData().getTarget().getDeviceName() + "别名设置");

                }
                tv_device_alias.setText(simpleEntty.getData().getDeviceAlias());
                tv_position_alias.setText(simpleEntty.getData().getPositionAlias());

                break;
            // Failures from both requests share one toast showing the server message or the
            // network error text.
            case 0x00A2:
            case 0x00C7:
                ToastUtil.show((String) msg.obj);
                break;
        }
    }

    /**
     * Flag -1 puts both keys, 0 only addressAlias, and any other value only deviceAlias. For
     * example, flag 0 with "Kitchen" sends addressAlias=Kitchen plus the device ids. ziId is added
     * only when non-empty, unlike subsetGetDetail, which always sends it.
     */
    private void updateModelTime(int flag, String aliasStr) {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        if (flag == -1) {
            map.put("addressAlias", aliasStr);
            map.put("deviceAlias", aliasStr);
        } else if (flag == 0) {
            map.put("addressAlias", aliasStr);
        } else {
            map.put("deviceAlias", aliasStr);
        }

        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        if (!ziId.isEmpty()) {
            map.put("ziId", ziId);
        }

        // A response flag of 1 reports the alias that was sent, not a value returned by the
        // server, as 0x00A1; any other flag or a failure reports 0x00A2 with text.
        instans.requestPostByAsynewApi("subset/setDeviceAlias?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("updateModelTime", "ShareDeviceActivity onSuccess()" + respone);
                AddModelEntity addModelEntity = JSON.parseObject(respone, AddModelEntity.class);
                if (1 == addModelEntity.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 0x00A1;
                    msg.obj = aliasStr;
                    msg.arg1 = flag;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0x00A2;
                    msg.obj = addModelEntity.getMsg();
                    callBackUiThread(msg);

                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 0x00A2;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });

    }


    /**
     * Fetches the current aliases once on start; a response flag of 1 passes the whole entity as
     * 0x00C6, and anything else passes the message text as 0x00C7.
     */
    private void subsetGetDetail() {
        NetWorkUtil instans = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", deviceId);
        map.put("deviceModel", deviceModel);
        map.put("deviceType", deviceType);
        map.put("ziId", ziId);
        instans.requestGetByAsy("subset/getDetail?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SafeVoiceEntity simpleEntty = JSON.parseObject(respone, SafeVoiceEntity.class);
                if (1 == simpleEntty.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 0x00C6;
                    msg.obj = simpleEntty;
                    callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0x00C7;
                    msg.obj = simpleEntty.getMsg();
                    callBackUiThread(msg);

                }
            }

            @Override
            public void onFail(String message) {
                Message msg = Message.obtain();
                msg.what = 0x00C7;
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }
}
