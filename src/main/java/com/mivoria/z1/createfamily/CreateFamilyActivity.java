/*
 * Creates a place: its name (1 to 20 characters) and its kind, then its floors and rooms. Opened
 * from the house manager and, when an account has no house yet, from the home page, with "from"
 * naming the caller. A house with floors goes on to ChooseFloorTypeActivity with the name as
 * "houseName" (the floor range, then ChooseFloorRoomActivity saves the house with its floors and
 * rooms and posts EventBusEntity "关闭", which closes this screen too). A flat or an office is
 * saved at once with house/addHouse (houseCategory 1, a home, or 3 and type code "10" for an office); the
 * new house then gets its rooms in ChooseRoomTypeActivity and this screen closes.
 */
package com.mivoria.z1.createfamily;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.createfamily.floor.ChooseFloorTypeActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity4.ChooseHomeEvent;
import com.mivoria.z1.database.entity.entity4.HomeDetailEntity;
import com.mivoria.z1.listener.NoDoubleClickListener;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.HashMap;

//创建家庭
public class CreateFamilyActivity extends BaseActivity {
    /** houseCategory of an office, and its type code. */
    private static final int OFFICE = 3;
    private static final String OFFICE_TYPE_CODE = "10";

    private EditText nameEt;
    private RadioGroup typeRg;
    private LoadingDialog mLoadingDialog;

    /** The floors-and-rooms screens saved the house ("关闭"): this step is done too. */
    public void onEventMainThread(EventBusEntity event) {
        if ("关闭".equals(event.getMsg())) {
            finish();
        }
    }

    /** The rooms of the new house were saved. */
    public void onEventMainThread(ChooseHomeEvent event) {
        if ("2".equals(event.getMsg())) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_family);
        TitleView titleView = findViewById(R.id.title_create_family);
        titleView.setHead(R.string.create_family_title);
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
        nameEt = findViewById(R.id.et_family_name);
        typeRg = findViewById(R.id.rg_family_type);
        findViewById(R.id.bt_next).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                next();
            }
        });
    }

    private void next() {
        String name = nameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(R.string.create_family_name_empty);
            return;
        }
        int type = typeRg.getCheckedRadioButtonId();
        if (type == R.id.rb_family_floors) {
            Intent intent = new Intent(this, ChooseFloorTypeActivity.class);
            intent.putExtra("houseName", name);
            startActivity(intent);
        } else {
            addHouse(name, type == R.id.rb_family_office);
        }
    }

    /** Saves the new house: flag 1 goes to 270 with it, a refusal to 271, a failure to 272. */
    private void addHouse(String name, boolean office) {
        JSONObject body = new JSONObject();
        body.put("name", name);
        body.put("houseCategory", office ? OFFICE : 1);
        if (office) {
            body.put("houseTypeCode", OFFICE_TYPE_CODE);
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
        NetWorkUtil.instans().requestPostByAsyBody("house/addHouse?", new HashMap<String, Object>(), body.toJSONString(), new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                HomeDetailEntity entity = JSON.parseObject(respone, HomeDetailEntity.class);
                Message msg = getHandler().obtainMessage(1 == entity.getFlag() ? 270 : 271);
                msg.obj = entity;
                msg.arg1 = office ? OFFICE : 1;
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(272);
                msg.obj = message;
                callBackUiThread(msg);
            }
        });
    }

    @Override
    public void callBackUiThread(Message msg) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        switch (msg.what) {
            case 270:
                HomeDetailEntity.DataBean house = ((HomeDetailEntity) msg.obj).getData();
                Intent intent = new Intent(this, ChooseRoomTypeActivity.class);
                intent.putExtra("houseId", house.getId());
                intent.putExtra("houseName", house.getName());
                intent.putExtra("houseCategory", msg.arg1);
                intent.putExtra("houseTypeCode", msg.arg1 == OFFICE ? OFFICE_TYPE_CODE : "");
                intent.putExtra("houseTypeName", msg.arg1 == OFFICE ? "办公区域" : "房间设置");
                startActivity(intent);
                finish();
                break;
            case 272:
                ToastUtil.show(TextUtils.isEmpty((String) msg.obj) ? getString(R.string.net_error) : (String) msg.obj);
                break;
            default:
                // 271: NetWorkUtil showed the refusal; the user may change the name and retry
                break;
        }
    }
}
