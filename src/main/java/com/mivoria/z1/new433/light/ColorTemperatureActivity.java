/*
 * Loads a device's stored light modes from the server, shows three of them (warm, white,
 * warm_white) as brightness and color-temperature sliders, and posts the edited list back on save.
 * subsetGetDetail fetches the list and hands the parsed entity to callBackUiThread with code 198,
 * which rebuilds bodyData and sets each slider and label. Releasing a slider writes its progress
 * into bodyData by mode name. The title's function button calls subsetmodeSave, which serializes
 * bodyData as the request body and fetches again when the reply's flag is 1. bodyData is the state
 * shared by the load, the slider listeners and the save, so a slider released before it is filled
 * writes nothing.
 */
package com.mivoria.z1.new433.light;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.database.entity.entity5.ColorTemperatureEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen that edits the per-mode light settings of one device, identified by the deviceId,
 * deviceModel and deviceType intent extras.
 */
public class ColorTemperatureActivity extends BaseActivity {


    /**
     * Labels echo each slider's progress with a percent sign; the rows are warm, white and
     * warm_white ("ww").
     */
    private TextView warmBrightnessTv;
    private TextView warmColorTempTv;
    private TextView whiteBrightnessTv;
    private TextView whiteColorTempTv;
    private TextView wwBrightnessTv;
    private TextView wwColorTempTv;

    /**
     * Slider progress is the value sent to the server; for every mode, attrs index 0 holds
     * brightness and index 1 holds color temperature.
     */
    private SeekBar warmBrightnessSb;
    private SeekBar warmColorTempSb;
    private SeekBar whiteBrightnessSb;
    private SeekBar whiteColorTempSb;
    private SeekBar wwBrightnessSb;
    private SeekBar wwColorTempSb;

    /**
     * Raw entries from the last successful list response, kept in server order.
     */
    private List<ColorTemperatureEntity.DataBean> data = new ArrayList<>();
    /**
     * Entries rebuilt from data for the save body, one per recognized name, in the same order as
     * data; the slider listeners find them by name.
     */
    private List<ColorTemperatureEntity.DataBean> bodyData = new ArrayList<>();

    /**
     * Copied from the intent extras and sent as query parameters on both the list and save
     * requests.
     */
    private String deviceId, deviceModel, deviceType;

    /**
     * Created only on the save path; the load path never shows it, so the 198 branch has nothing
     * to dismiss.
     */
    private LoadingDialog mLoadingDialog;
    private TitleView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_temperature);
        // initView must run before initListener because the listeners are attached to the SeekBar
        // fields that initView assigns.
        initView();

        initListener();
    }

    private void initView() {

        // Each extra must be present, because Bundle.get returns null for a missing key and
        // toString on that null throws.
        deviceId = getIntent().getExtras().get("deviceId").toString();
        deviceModel = getIntent().getExtras().get("deviceModel").toString();
        deviceType = getIntent().getExtras().get("deviceType").toString();


        warmBrightnessTv = findViewById(R.id.tv_warm_brightness);
        warmColorTempTv = findViewById(R.id.tv_warm_colorTemp);
        whiteBrightnessTv = findViewById(R.id.tv_white_brightness);
        whiteColorTempTv = findViewById(R.id.tv_white_colorTemp);
        wwBrightnessTv = findViewById(R.id.tv_warm_white_brightness);
        wwColorTempTv = findViewById(R.id.tv_warm_white_colorTemp);

        warmBrightnessSb = findViewById(R.id.sb_warm_brightness);
        warmColorTempSb = findViewById(R.id.sb_warm_colorTemp);
        whiteBrightnessSb = findViewById(R.id.sb_white_brightness);
        whiteColorTempSb = findViewById(R.id.sb_white_colorTemp);
        wwBrightnessSb = findViewById(R.id.sb_warm_white_brightness);
        wwColorTempSb = findViewById(R.id.sb_warm_white_colorTemp);


        mTitleView = findViewById(R.id.title_response);
        // The head text roughly reads "configure device color temperature", and the function text
        // reads "save".
        mTitleView.setHead("配置设备色温");
        mTitleView.setHeadFuntionTxtAndSise16("保存");
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }

            // The function button is the only path that saves; the text callback does nothing.
            @Override
            public void onFunction() {
                ColorTemperatureActivity.this.subsetmodeSave();
            }

            @Override
            public void onFunctionText() {

            }
        });

        // The first fetch starts only after the device fields are set, because its request
        // parameters read them.
        subsetGetDetail();
    }


    /**
     * Each slider updates its label on every change but writes to bodyData only when the touch
     * ends, so a drag costs one write. Each row writes to the bodyData entry named after its mode.
     */
    private void initListener() {

        warmBrightnessSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBaard, int progress, boolean fromUser) {
                // For example, progress 40 shows "40%".
                warmBrightnessTv.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stores progress as a decimal string, so 65 becomes "65". Nothing is written until
                // a successful list load has added the warm entry.
                setModeValue("warm", 0, seekBar.getProgress());
            }


        });

        warmColorTempSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                warmColorTempTv.setText(progress + "%");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // attrs index 1 is color temperature, in the same entry that the warm brightness
                // slider writes.
                setModeValue("warm", 1, seekBar.getProgress());
            }


        });
        whiteBrightnessSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                whiteBrightnessTv.setText(progress + "%");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // This targets the entry named white, wherever the server lists it.
                setModeValue("white", 0, seekBar.getProgress());
            }


        });
        whiteColorTempSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                whiteColorTempTv.setText(progress + "%");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setModeValue("white", 1, seekBar.getProgress());
            }


        });
        wwBrightnessSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                wwBrightnessTv.setText(progress + "%");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setModeValue("warm_white", 0, seekBar.getProgress());
            }

        });
        wwColorTempSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                wwColorTempTv.setText(progress + "%");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes to the warm_white entry.
                setModeValue("warm_white", 1, seekBar.getProgress());
            }


        });
    }

    private void setModeValue(String name, int attr, int progress) {
        for (ColorTemperatureEntity.DataBean bean : bodyData) {
            if (name.equals(bean.getName())) {
                bean.getAttrs().get(attr).setValue(progress + "");
                return;
            }
        }
    }

    /**
     * Each save builds a new dialog and shows it at once; codes 241 and 170 dismiss it.
     */
    private void initLoadDialog() {
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    /**
     * Routes network results by code: 241 means the save succeeded, 170 that the save failed, 198
     * that the list loaded and 199 that the list failed. The message text carried in obj for
     * failure codes is not read here.
     */
    @Override
    public void callBackUiThread(Message message) {
        switch (message.what) {

            case 241://保存成功

                if (mLoadingDialog != null && mLoadingDialog.isShowing()) { // 隐藏加载框
                    mLoadingDialog.dismiss();
                }

                ToastUtil.show("保存成功");

                // Reloads after a save, so the sliders and bodyData reflect what the server now
                // stores.
                subsetGetDetail();

                break;
            case 170:

                if (mLoadingDialog != null && mLoadingDialog.isShowing()) { // 隐藏加载框
                    mLoadingDialog.dismiss();
                }

                break;
            case 198:

                ColorTemperatureEntity entity = (ColorTemperatureEntity) message.obj;

                // A null or empty list leaves the previous data, bodyData and slider positions
                // untouched.
                if (null != entity.getData() && entity.getData().size() != 0) {

                    // Both lists are cleared before refilling, so a reload doesn't append a second
                    // copy of every mode.
                    bodyData.clear();
                    this.data.clear();

                    this.data.addAll(entity.getData());

                    // Entries with other names are skipped, so they are neither shown nor included
                    // in the next save body.
                    for (int i = 0; i < this.data.size(); i++) {
                        // Switching on a String throws NullPointerException if getName() returns
                        // null.
                        switch (this.data.get(i).getName()) {

                            // Each recognized entry is copied into a fresh DataBean carrying only
                            // name, attrs and id. The id is set only when it is non-null.
                            case "warm_white":

                                ColorTemperatureEntity.DataBean wwHead = new ColorTemperatureEntity.DataBean();
                                wwHead.setName(this.data.get(i).getName());
                                wwHead.setAttrs(this.data.get(i).getAttrs());

                                if (this.data.get(i).getId() != null) {
                                    wwHead.setId(this.data.get(i).getId());

                                }
                                bodyData.add(wwHead);

                                // attrs must hold at least two items whose values parse as
                                // integers. A value such as "50" sets the slider to 50 and the
                                // label to "50%", while a non-numeric value makes parseInt throw
                                // NumberFormatException.
                                String wwBrightness = this.data.get(i).getAttrs().get(0).getValue();
                                wwBrightnessTv.setText(wwBrightness + "%");
                                wwBrightnessSb.setProgress(Integer.parseInt(wwBrightness));

                                String wwColorTemp = this.data.get(i).getAttrs().get(1).getValue();
                                wwColorTempTv.setText(wwColorTemp + "%");
                                wwColorTempSb.setProgress(Integer.parseInt(wwColorTemp));
                                break;

                            // cold is kept in bodyData so it is saved back, but it has no slider.
                            case "cold":

                                ColorTemperatureEntity.DataBean coldHead = new ColorTemperatureEntity.DataBean();
                                coldHead.setName(this.data.get(i).getName());
                                coldHead.setAttrs(this.data.get(i).getAttrs());

                                if (this.data.get(i).getId() != null) {

                                    coldHead.setId(this.data.get(i).getId());
                                }

                                bodyData.add(coldHead);

                                break;
                                
                            case "warm":

                                ColorTemperatureEntity.DataBean wHead = new ColorTemperatureEntity.DataBean();
                                wHead.setName(this.data.get(i).getName());
                                wHead.setAttrs(this.data.get(i).getAttrs());

                                if (this.data.get(i).getId() != null) {
                                    wHead.setId(this.data.get(i).getId());

                                }
                                bodyData.add(wHead);

                                // Same parsing rule as warm_white, applied to the warm row's label
                                // and sliders.
                                String warmBrightness = this.data.get(i).getAttrs().get(0).getValue();
                                warmBrightnessTv.setText(warmBrightness + "%");
                                warmBrightnessSb.setProgress(Integer.parseInt(warmBrightness));

                                String warmColorTemp = this.data.get(i).getAttrs().get(1).getValue();
                                warmColorTempTv.setText(warmColorTemp + "%");
                                warmColorTempSb.setProgress(Integer.parseInt(warmColorTemp));

                                break;

                            case "white":

                                ColorTemperatureEntity.DataBean whiteHead = new ColorTemperatureEntity.DataBean();
                                whiteHead.setName(this.data.get(i).getName());
                                whiteHead.setAttrs(this.data.get(i).getAttrs());

                                if (this.data.get(i).getId() != null) {
                                    whiteHead.setId(this.data.get(i).getId());

                                }
                                bodyData.add(whiteHead);

                                String whiteBrightness = this.data.get(i).getAttrs().get(0).getValue();
                                whiteBrightnessTv.setText(whiteBrightness + "%");
                                whiteBrightnessSb.setProgress(Integer.parseInt(whiteBrightness));

                                String whiteColorTemp = this.data.get(i).getAttrs().get(1).getValue();
                                whiteColorTempTv.setText(whiteColorTemp + "%");
                                whiteColorTempSb.setProgress(Integer.parseInt(whiteColorTemp));

                                break; 
                              

                        }
                    }
                }
                break;
            // A failed load only closes a dialog left over from a save; nothing else changes.
            case 199:
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) { // 隐藏加载框
                    mLoadingDialog.dismiss();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sends bodyData as the POST body with the device fields as parameters. A reply flag of 1
     * routes to 241; any other flag, or a transport failure, routes to 170.
     */
    private void subsetmodeSave() {

        initLoadDialog();

        // fastjson serializes the whole list as a JSON array, so three modes give a three-element
        // array in bodyData order.
        String json = JSONObject.toJSONString(bodyData);

        // The anonymous HashMap subclass fills its entries in an instance initializer, reading the
        // device fields at call time.
        NetWorkUtil.instans().requestPostByAsyBody("subsetmode/save?", new HashMap<String, Object>() {
            {
                put("deviceId", deviceId);
                put("deviceModel", deviceModel);
                put("deviceType", deviceType);
            }

        }, json, new NetWorkUtil.ReqCallBack() {
            public void onSuccess(String respone) {

                LogUtils.INSTANCE.i("subsetmodeSave", "ShareDeviceActivity onSuccess()" + respone);
                SimpleEntty reply = JSON.parseObject(respone, SimpleEntty.class);
                // Only flag 1 counts as success; every other value, including zero, is treated as
                // a failed save.
                if (1 == reply.getFlag()) {
                    Message msg = Message.obtain();
                    msg.what = 241;
                    msg.obj = reply.getMsg();
                    ColorTemperatureActivity.this.callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 170;
                    msg.obj = reply.getMsg();
                    ColorTemperatureActivity.this.callBackUiThread(msg);
                }
            }

            public void onFail(String failMsg) {
                Message msg = Message.obtain();
                msg.what = 170;
                msg.obj = failMsg;

                ColorTemperatureActivity.this.callBackUiThread(msg);
            }
        });
    }

    /**
     * Fetches the stored modes with the same three parameters. Flag 1 passes the whole parsed
     * entity to 198; otherwise the reply's message or the failure text goes to 199.
     */
    private void subsetGetDetail() {

        NetWorkUtil.instans().requestGetByAsy("subsetmode/list?", new HashMap<String, String>() {

            {
                put("deviceId", deviceId);
                put("deviceModel", deviceModel);
                put("deviceType", deviceType);
            }

        }, new NetWorkUtil.ReqCallBack() {
            public void onSuccess(String respone) {

                ColorTemperatureEntity reply = JSON.parseObject(respone, ColorTemperatureEntity.class);
                // Any flag other than 1 skips rebuilding, so the sliders keep their last loaded
                // values.
                if (1 == reply.getFlag()) {

                    Message msg = Message.obtain();
                    msg.what = 198;
                    msg.obj = reply;
                    ColorTemperatureActivity.this.callBackUiThread(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 199;
                    msg.obj = reply.getMsg();
                    ColorTemperatureActivity.this.callBackUiThread(msg);
                }
            }

            // A transport failure uses the same code as a rejected reply, so the screen doesn't
            // distinguish the two.
            public void onFail(String failMsg) {
                Message msg = Message.obtain();
                msg.what = 199;
                msg.obj = failMsg;
                ColorTemperatureActivity.this.callBackUiThread(msg);
            }
        });
    }
}
