/*
 * Lets the user pick a deadline and a use count for a temporary lock key, asks the server for that
 * key, and hands the result back to the activity that opened this screen. The two pickers write
 * their choices into onceTimeTv and timeSetTv, and getDeviceSnapKey reads only those two texts, so
 * both pickers must be used before the complete button sends anything. The network callback turns
 * the reply into a Message with what 301 or 302 and passes it to callBackUiThread. On 301 that
 * method packs the key, expiry and count into a result intent, posts an EventBus event and
 * finishes.
 */
package com.mivoria.z1.gateway;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.mivoria.z1.R;
import com.mivoria.z1.activity.BaseActivity;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.entity5.LockKeyEntity;
import com.mivoria.z1.listener.OnTitleItemClickListener;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.DateTimeUitl;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.ToastUtil;
import com.mivoria.z1.view.TitleView;
import com.mivoria.z1.view.loading.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TemporaryKeySetActivity extends BaseActivity {
    private RelativeLayout repeatTimeRl,timeSetRl;//重复时间、时间设置
    private TextView onceTimeTv,timeSetTv;//截止时间、使用次数
    private Button completeBt;
    private TitleView mTitleView;
    /**
     * Replaced in initView by the deviceId extra of the launching intent and sent unchanged with
     * every key request.
     */
    private String deviceId="";
    private LoadingDialog mLoadingDialog;//加载框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tempoary_key_set);
        initView();
    }

    private void initView() {
        // The launching intent must carry a deviceId extra; without it, or without any extras
        // bundle, this line throws before any view is bound.
        deviceId=getIntent().getExtras().get("deviceId").toString();
        repeatTimeRl=(RelativeLayout)findViewById(R.id.rl_repeat_time);
        onceTimeTv=(TextView)findViewById(R.id.tv_once_time);
        timeSetRl=(RelativeLayout)findViewById(R.id.rl_time_set);
        timeSetTv=(TextView)findViewById(R.id.tv_time_set);
        completeBt=(Button)findViewById(R.id.bt_complete);

        // The activity itself handles clicks for all three views, and onClick tells them apart by
        // view id.
        repeatTimeRl.setOnClickListener(this);
        timeSetRl.setOnClickListener(this);
        completeBt.setOnClickListener(this);

        mTitleView = (TitleView) findViewById(R.id.title_temporary_key);
        mTitleView.clearBackGroud();
        mTitleView.setHead("设置临时密钥");
        mTitleView.setHeadColor(Color.BLACK);
        mTitleView.setBackFuntion(R.drawable.icon_nav_back_black);
        mTitleView.setTitleListener(new OnTitleItemClickListener() {
            @Override
            public void onBack() {
                finish();
            }
            @Override
            public void onFunction() {

            }
            @Override
            public void onFunctionText() {}
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_complete:
                getDeviceSnapKey();
                break;
            case R.id.rl_repeat_time:
                setTime(onceTimeTv);
                break;
            case R.id.rl_time_set:
                setTime1(timeSetTv);
                break;
        }
    }

    /**
     * 初始化加载状态
     */
    private void initLoadDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.show();
    }


    // 获取临时密钥
    private synchronized void getDeviceSnapKey() {
        // Both texts start empty and only the pickers fill them, so an empty text means that
        // picker was never used; a toast is shown and no request is sent.
        if (onceTimeTv.getText().toString().isEmpty()){
            ToastUtil.show("请设置截止时间");
            return;
        }else if (timeSetTv.getText().toString().isEmpty()){
            ToastUtil.show("请设置使用次数");
            return;
        }
        // The dialog stays up until callBackUiThread dismisses it on either 301 or 302.
        initLoadDialog();
        NetWorkUtil util = NetWorkUtil.instans();
        HashMap<String, String> map = new HashMap<>();
        // houseId comes from shared preferences rather than from the intent, so this screen
        // depends on it having been stored earlier.
        map.put("houseId", SharedpreferencesUtil.get("houseId", ""));
        // The deadline is sent as the formatted text the picker wrote, not as a raw timestamp.
        map.put("expirationDate",onceTimeTv.getText().toString());//截止时间
        map.put("deviceId",deviceId);
        // Every count entry ends in the single character 次, so dropping the last character leaves
        // only the digits: "3次" is sent as "3".
        map.put("number",timeSetTv.getText().toString().substring(0,timeSetTv.getText().toString().length()-1));
        util.requestGetByAsy("thirdDevice/getDeviceSnapKey?", map, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.INSTANCE.i("getDeviceSnapKey","onSuccess()");
                LockKeyEntity lockKeyEntity = JSON.parseObject(result, LockKeyEntity.class);
                // A flag of 1 forwards the whole entity as 301; any other flag forwards only the
                // server message as 302, the same code a transport failure uses.
                if (1==lockKeyEntity.getFlag()){
                    android.os.Message message = android.os.Message.obtain();
                    message.what = 301;
                    message.obj=lockKeyEntity;
                    callBackUiThread(message);
                }else {
                    android.os.Message message = android.os.Message.obtain();
                    message.what = 302;
                    message.obj=lockKeyEntity.getMsg();
                    callBackUiThread(message);
                }
            }

            @Override
            public void onFail(String value) {
                android.os.Message message = android.os.Message.obtain();
                message.what = 302;
                message.obj=value;
                callBackUiThread(message);
            }
        });
    }

    //设置截止时间
    private void setTime(final TextView textView) {
        // The picker reports only an index, and onOptionsSelect maps it back through this list, so
        // each entry's text must end in a two-character unit that the parsing below can strip.
        List<String> options1Items = new ArrayList<>();
        options1Items.clear();
        options1Items.add(getString(R.string.time_5m));
        options1Items.add(getString(R.string.time_10m));
        options1Items.add(getString(R.string.time_15m));
        options1Items.add(getString(R.string.time_30m));
        options1Items.add("45分钟");
        options1Items.add("1小时");
        options1Items.add("2小时");
        options1Items.add("3小时");
        options1Items.add("5小时");
        options1Items.add("8小时");
        options1Items.add("12小时");
        options1Items.add("24小时");

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1);
                textView.setVisibility(View.VISIBLE);
                //延时时间
                long timeDelay = 0;
                //当前时间的 时间戳
                long time = System.currentTimeMillis() / 1000;
                // Dropping the last two characters leaves the number, so "45分钟" gives 45 and
                // "12小时" gives 12; an entry without a numeric prefix would throw here.
                long amount = Integer.parseInt(tx.substring(0, tx.length() - 2));
                //分
                if (tx.contains("分钟")) {
                    timeDelay = 1 * 60;
                    // time is in seconds since the epoch, so the offset is in seconds too: "45分钟"
                    // adds 45 × 60 = 2700 and "2小时" adds 2 × 3600 = 7200.
                    time += amount * timeDelay;
                }
                //小时
                else if (tx.contains("小时")) {
                    timeDelay = 60 * 60;
                    time += amount * timeDelay;
                }
                // The absolute deadline, now plus the chosen offset, is shown to the user and
                // later sent as expirationDate.
                String formatTime = DateTimeUitl.toTimeFullString(time);
                textView.setText(formatTime);
            }
        })
                .setTextColorCenter(Color.BLACK)
                .build();

        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }

    private void setTime1(final TextView textView) {

        // The same list is used to map the selected index back to its text, so the order here is
        // the order the picker shows.
        List<String> options1Items = new ArrayList<>();
        options1Items.clear();
        options1Items.add("1次");
        options1Items.add("2次");
        options1Items.add("3次");
        options1Items.add("4次");
        options1Items.add("5次");
        options1Items.add("6次");
        options1Items.add("7次");
        options1Items.add("8次");
        options1Items.add("9次");
        options1Items.add("10次");

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1);
                textView.setVisibility(View.VISIBLE);
                // The suffix is kept in the shown text; getDeviceSnapKey and callBackUiThread both
                // strip it before using the number.
                textView.setText(tx);
            }
        })
                .setTextColorCenter(Color.BLACK)
                .build();

        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }
    @Override
    public void callBackUiThread(android.os.Message msg) {
        switch (msg.what){
            case 301://获取临时密钥
                // The dialog is dismissed before finishing so it is not left attached to a closing
                // activity.
                if (mLoadingDialog!=null){
                    mLoadingDialog.dismiss();
                }
                LockKeyEntity lockKeyEntity = (LockKeyEntity) msg.obj;
                Intent intent=new Intent(this,TemporaryKeyActivity.class);
                // On flag 1, getData() must be non-null, because the key and its expiry are read
                // from it without a check.
                intent.putExtra("snapKey",lockKeyEntity.getData().getSnapKey());
                intent.putExtra("expireDate",lockKeyEntity.getData().getExpireDate());
                // securityCode carries the same digits-only count that was sent as the number
                // parameter.
                intent.putExtra("securityCode",timeSetTv.getText().toString().substring(0,timeSetTv.getText().toString().length()-1));
                // Result code 1009 and these extras reach whichever activity started this one for
                // a result.
                setResult(1009,intent);

                // The "关闭" event goes to every EventBus subscriber before this screen finishes.
                EventBus.getDefault().post(new EventBusEntity("关闭"));
                finish();
                break;
            // For 302 the dialog is dismissed and the message in msg.obj is shown as a toast.
            case 302://获取临时密钥失败
                if (mLoadingDialog!=null){
                    mLoadingDialog.dismiss();
                }
                if (msg.obj!=null){
                    ToastUtil.show(msg.obj.toString());
                }
                break;
        }
    }
}
