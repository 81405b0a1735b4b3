/*
 * The other name of one scene mode: a second name that voice control answers to besides the
 * mode's own. The mode's page opens it with the mode's "modelId" and "houseId" (and "model",
 * "isAdd", "timeId", which this screen does not need). It shows the alias the cloud holds; the
 * row opens a naming dialog whose name is saved at once, the clear button (after a confirmation)
 * saves an empty alias, and the confirm button closes the screen. Nothing is handed back.
 */
package com.mivoria.z1.version5.scene;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.mine.aboutversion.customview.RenameNameDialog;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;

import java.util.HashMap;

public class ModelOtherNameActivity extends BaseActivity {
    /**
     * The three message codes carry each reply() outcome into callBackUiThread. LOADED and SAVED
     * share one display path, and only SAVED adds the success toast.
     */
    private static final int LOADED = 1;
    private static final int SAVED = 2;
    private static final int FAILED = 3;

    private TextView otherNameTv;
    private String modelId;
    private String houseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_other_name);
        // The ids are read as plain Objects, so a String or a number extra works through toString.
        // A missing extra becomes "", so the request maps never hold a null value.
        Object id = getIntent().getExtras().get("modelId");
        Object house = getIntent().getExtras().get("houseId");
        modelId = id == null ? "" : id.toString();
        houseId = house == null ? "" : house.toString();

        TitleView titleView = findViewById(R.id.title_model_other_name);
        titleView.setHead(R.string.model_other_name_title);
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
        otherNameTv = findViewById(R.id.tv_other_name);
        // The activity itself listens to all three views, and onClick tells them apart by view id
        // after BaseActivity's own handling.
        findViewById(R.id.rl_other_name).setOnClickListener(this);
        findViewById(R.id.bt_clear_other_name).setOnClickListener(this);
        findViewById(R.id.bt_sure).setOnClickListener(this);
        loadAlias();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.rl_other_name) {
            // Position 1 is the dialog's save button, and any other position does nothing. A blank
            // or whitespace-only name is refused with a toast, so an empty alias can only be set
            // by the clear button. The name is trimmed before saving, so "  客厅 " is sent as "客厅".
            RenameNameDialog dialog = new RenameNameDialog(this, (position, name) -> {
                if (position != 1) {
                    return;
                }
                if (TextUtils.isEmpty(name == null ? "" : name.trim())) {
                    ToastUtil.show("别名不能为空");
                    return;
                }
                saveAlias(name.trim());
            });
            dialog.setMaxEms(12);
            // The dialog starts from the alias currently shown, which is the cloud's last answer,
            // and accepts at most 12 ems.
            dialog.setOldName(otherNameTv.getText().toString());
            dialog.setContent(R.string.model_other_name_title);
            dialog.setCancleBtn(R.string.cancel);
            dialog.setSureBtn(R.string.save);
            dialog.setCancelable(false);
            dialog.show();
        } else if (id == R.id.bt_clear_other_name) {
            // Only the confirm position (1) clears, by saving an empty alias through the same path
            // as a rename.
            ConfirmDialog dialog = new ConfirmDialog(this, position -> {
                if (position == 1) {
                    saveAlias("");
                }
            });
            dialog.setContent("是否清除场景别名？");
            dialog.setCancleBtn(R.string.cancel);
            dialog.setSureBtn(R.string.sure);
            dialog.setCancelable(false);
            dialog.show();
        } else if (id == R.id.bt_sure) {
            finish();
        }
    }

    /**
     * Both requests share this callback, and the caller picks the code a success reports. The
     * reply counts as a success only when it parses and its flag is 1. For example,
     * {"flag":1,"data":{"alias":"灯"}} arrives as `success` with the data object, while
     * {"flag":0,"msg":"x"} arrives as FAILED with "x". If the body parses to null, FAILED carries
     * "".
     */
    private NetWorkUtil.ReqCallBack reply(int success) {
        return new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                JSONObject json = JSON.parseObject(respone);
                boolean ok = json != null && json.getIntValue("flag") == 1;
                Message msg = getHandler().obtainMessage(ok ? success : FAILED);
                msg.obj = ok ? json.getJSONObject("data") : (json == null ? "" : json.getString("msg"));
                callBackUiThread(msg);
            }

            @Override
            public void onFail(String message) {
                Message msg = getHandler().obtainMessage(FAILED);
                msg.obj = message;
                callBackUiThread(msg);
            }
        };
    }

    private void loadAlias() {
        HashMap<String, String> map = new HashMap<>();
        map.put("modelId", modelId);
        map.put("houseId", houseId);
        NetWorkUtil.instans().requestGetByAsy("scene/houseScene/modelAlias?", map, reply(LOADED));
    }

    private void saveAlias(String alias) {
        HashMap<String, String> map = new HashMap<>();
        map.put("modelId", modelId);
        map.put("houseId", houseId);
        map.put("alias", alias);
        // The save reports SAVED, so the row is refreshed from the alias the cloud sends back, not
        // from the value typed here.
        NetWorkUtil.instans().requestPostByAsynewApi("scene/houseScene/setModelAlias?", map, reply(SAVED));
    }

    @Override
    public void callBackUiThread(Message msg) {
        switch (msg.what) {
            case LOADED:
            case SAVED:
                JSONObject data = (JSONObject) msg.obj;
                // If the reply has no data object, the row shows empty rather than keeping the old
                // alias.
                otherNameTv.setText(data == null ? "" : data.getString("alias"));
                if (msg.what == SAVED) {
                    ToastUtil.show("设置成功");
                }
                break;
            case FAILED:
                ToastUtil.show((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
