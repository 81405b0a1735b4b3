/*
 * Adds a safety sub-device whose code was scanned (a 26-character code with its checksum) to the
 * hub it was scanned for: the user names it and picks the room it is in, the room the adding flow
 * chose (deviceAddress) being picked at first. The device is added with subset/add, its code in
 * the JSON body; on success the adding flow is closed (EventBusEntity "关闭") and
 * AddLCSafeCompleteActivity shows the code and room, a refusal shows the cloud's text. Extras
 * (from ScanCodeActivity): result_type (1), result_string (the code), ziId (the hub),
 * deviceAddress, addType ("1", added by scanning).
 */
package com.mivoria.z1.devicea2.safedevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.gateway.AddLCSafeCompleteActivity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.AddressNameUtil;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class SafeDevicePositionActivity extends BaseActivity {
    private String code;
    private String addressId;
    private EditText nameEdit;
    private Button addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_device_position);
        code = getIntent().getStringExtra("result_string");
        addressId = getIntent().getStringExtra("deviceAddress");
        TitleView titleView = findViewById(R.id.title_safe_position);
        titleView.setHead(R.string.add_device);
        titleView.setTitleListener(new OnTitleItemClickListener() {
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
        ((TextView) findViewById(R.id.tv_safe_code)).setText(getString(R.string.safe_position_code, code));
        nameEdit = findViewById(R.id.et_safe_name);
        RadioGroup positions = findViewById(R.id.rg_safe_position);
        List<String> ids = AddressNameUtil.getRoomTypeIds();
        for (int i = 0; i < ids.size(); i++) {
            RadioButton button = new RadioButton(this);
            button.setId(View.generateViewId());
            button.setTag(ids.get(i));
            button.setText(AddressNameUtil.getAddressName(ids.get(i)));
            positions.addView(button);
            if (ids.get(i).equals(addressId)) {
                button.setChecked(true);
            }
        }
        positions.setOnCheckedChangeListener((group, checkedId) ->
                addressId = (String) group.findViewById(checkedId).getTag());
        addButton = findViewById(R.id.bt_safe_add);
        addButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(R.string.safe_position_no_name);
                    return;
                }
                if (!ids.contains(addressId)) {
                    ToastUtil.show(R.string.safe_position_no_room);
                    return;
                }
                addButton.setEnabled(false);
                subsetAdd(name);
            }
        });
    }

    /** JSON-body POST subset/add: the device of the code joins the hub in the room. */
    private void subsetAdd(String name) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ziId", getIntent().getStringExtra("ziId"));
        map.put("addressId", addressId);
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        map.put("name", name);
        map.put("addType", getIntent().getStringExtra("addType"));
        String body = "{\"code\":\"" + code + "\"}";
        NetWorkUtil.instans().requestPostByAsyBody("subset/add?", map, body, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                SimpleEntty entity = JSON.parseObject(respone, SimpleEntty.class);
                if (entity.getFlag() == 1) {
                    getHandler().obtainMessage(1).sendToTarget();
                } else {
                    getHandler().obtainMessage(2, entity.getMsg()).sendToTarget();
                }
            }

            @Override
            public void onFail(String message) {
                getHandler().obtainMessage(2, message).sendToTarget();
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        if (msg.what == 1) {
            EventBus.getDefault().post(new EventBusEntity("关闭"));
            Intent intent = new Intent(this, AddLCSafeCompleteActivity.class);
            intent.putExtra("deviceCode", code);
            intent.putExtra("addressId", addressId);
            startActivity(intent);
            finish();
        } else if (msg.what == 2) {
            addButton.setEnabled(true);
            ToastUtil.show((String) msg.obj);
        }
    }
}
